// Stand-in for the IM server's cloud-calendar web API (api/zwschedule/*, JSON bodies): each user's
// own calendars (a default one made on first use), schedules stored as sent, and the day lists the
// day, week and month views ask for, with repeating schedules expanded on each day their rule gives.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import standin.server.WebApi.ApiError;
import standin.server.WebApi.Call;

public final class ScheduleApi {

    /** An unknown schedule or calendar gid, or a request the rules refuse. */
    static final String ERR_SCHEDULE = "3101";

    private static final Map<StandInState, ScheduleApi> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());

    /** Calendars as the client's QDScheduleCalendarEntity reads them. */
    public final List<JsonObject> calendars = new ArrayList<>();
    /** Schedules as sent by add/update, plus gid, create_uid and create_time. */
    public final List<JsonObject> schedules = new ArrayList<>();
    private int nextId = 1;

    private ScheduleApi() {
    }

    public static ScheduleApi of(StandInState state) {
        synchronized (BY_STATE) {
            return BY_STATE.computeIfAbsent(state, s -> new ScheduleApi());
        }
    }

    /** The user's own calendars, the default one made on first use. */
    synchronized List<JsonObject> ownCalendars(StandInState state, String account) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject c : calendars) if (c.get("create_uid").getAsString().equals(account)) own.add(c);
        if (own.isEmpty()) {
            JsonObject c = new JsonObject();
            c.addProperty("gid", "cal" + nextId++);
            StandInState.User u = state.user(account);
            c.addProperty("name", u == null ? account : u.name);
            c.addProperty("color", "#318AFD");
            c.addProperty("intro", "");
            c.addProperty("create_uid", account);
            c.addProperty("create_time", System.currentTimeMillis() / 1000);
            c.addProperty("is_public", 0);
            c.addProperty("is_default", 1);
            c.add("users", new JsonArray());
            calendars.add(c);
            own.add(c);
        }
        return own;
    }

    synchronized JsonObject schedule(String gid) throws ApiError {
        for (JsonObject s : schedules) if (s.get("gid").getAsString().equals(gid)) return s;
        throw new ApiError(ERR_SCHEDULE, "unknown schedule " + gid);
    }

    /** Seconds; values given in milliseconds are converted. */
    static long seconds(JsonElement e) {
        long v = e == null || e.isJsonNull() ? 0 : e.getAsLong();
        return v > 100_000_000_000L ? v / 1000 : v;
    }

    /** Whether schedule s, or one of its repeats, overlaps the day [dayStart, dayStart + 1 day). */
    static boolean occursOn(JsonObject s, Calendar day) {
        long dayStart = day.getTimeInMillis() / 1000;
        long dayEnd = dayStart + 86400;
        long start = seconds(s.get("start_time"));
        long end = Math.max(seconds(s.get("end_time")), start);
        if (start < dayEnd && end >= dayStart) return true;
        int type = s.has("repeat_type") ? s.get("repeat_type").getAsInt() : 0;
        if (type == 0 || start >= dayEnd) return false;
        long repeatEnd = seconds(s.get("repeat_end_time"));
        if (repeatEnd > 0 && dayStart > repeatEnd) return false;
        // types 1-4: every day/week/month/year; type 5: repeat_rate 1-4 of the same, every repeat_interval
        int rate = type == 5 && s.has("repeat_rate") ? s.get("repeat_rate").getAsInt() : type;
        int interval = type == 5 && s.has("repeat_interval") ? Math.max(1, s.get("repeat_interval").getAsInt()) : 1;
        int field = rate == 1 ? Calendar.DAY_OF_MONTH : rate == 2 ? Calendar.WEEK_OF_YEAR : rate == 3 ? Calendar.MONTH : Calendar.YEAR;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start * 1000);
        for (int n = interval; ; n += interval) {
            Calendar o = (Calendar) c.clone();
            o.add(field, n);
            long os = o.getTimeInMillis() / 1000;
            if (os >= dayEnd || (repeatEnd > 0 && os > repeatEnd)) return false;
            if (os + (end - start) >= dayStart) return true;
        }
    }

    static void register(WebApi api, StandInState state) {
        ScheduleApi sch = of(state);

        // -> {ownCalendar[], followCalendar[]}
        api.register("api/zwschedule/calendar/list", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (sch) {
                JsonObject data = new JsonObject();
                JsonArray own = new JsonArray();
                for (JsonObject c : sch.ownCalendars(state, account)) own.add(c);
                data.add("ownCalendar", own);
                data.add("followCalendar", new JsonArray());
                return data;
            }
        });

        // {calendar_ids, start_time, end_time} -> [{date "yyyy-MM-dd", value:[schedule]}] for each day
        api.register("api/zwschedule/listnew", call -> {
            LoginChainApi.requireUser(state, call);
            JsonObject body = call.json.getAsJsonObject();
            List<String> ids = new ArrayList<>();
            if (body.has("calendar_ids") && body.get("calendar_ids").isJsonArray())
                for (JsonElement e : body.getAsJsonArray("calendar_ids")) ids.add(e.getAsString());
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(seconds(body.get("start_time")) * 1000);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            long end = seconds(body.get("end_time"));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            JsonArray list = new JsonArray();
            synchronized (sch) {
                while (day.getTimeInMillis() / 1000 <= end && list.size() < 400) {
                    JsonArray value = new JsonArray();
                    for (JsonObject s : sch.schedules) {
                        if (ids.contains(s.get("calendar_id").getAsString()) && occursOn(s, day)) value.add(s);
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("date", f.format(day.getTime()));
                    o.add("value", value);
                    list.add(o);
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            return list;
        });

        // the create form's fields -> stored with a new gid; an empty subject or an end before the start is refused
        api.register("api/zwschedule/add", call -> {
            String account = LoginChainApi.requireUser(state, call);
            JsonObject s = call.json.getAsJsonObject().deepCopy();
            if (!s.has("subject") || s.get("subject").getAsString().trim().isEmpty())
                throw new ApiError(ERR_SCHEDULE, "empty subject");
            if (seconds(s.get("end_time")) < seconds(s.get("start_time")))
                throw new ApiError(ERR_SCHEDULE, "end before start");
            synchronized (sch) {
                String cal = s.has("calendar_id") ? s.get("calendar_id").getAsString() : "";
                boolean known = false;
                for (JsonObject c : sch.ownCalendars(state, account)) known |= c.get("gid").getAsString().equals(cal);
                if (!known) throw new ApiError(ERR_SCHEDULE, "unknown calendar " + cal);
                s.addProperty("gid", "sch" + sch.nextId++);
                s.addProperty("create_uid", account);
                s.addProperty("create_time", System.currentTimeMillis() / 1000);
                sch.schedules.add(s);
                return s;
            }
        });

        // {gid} -> the schedule with its calendar's name and colour and its creator's name
        api.register("api/zwschedule/detail", call -> {
            LoginChainApi.requireUser(state, call);
            synchronized (sch) {
                JsonObject s = sch.schedule(call.json.getAsJsonObject().get("gid").getAsString()).deepCopy();
                for (JsonObject c : sch.calendars) {
                    if (c.get("gid").getAsString().equals(s.get("calendar_id").getAsString())) {
                        s.addProperty("calendar_name", c.get("name").getAsString());
                        s.addProperty("calendar_color", c.get("color").getAsString());
                    }
                }
                StandInState.User u = state.user(s.get("create_uid").getAsString());
                s.addProperty("create_uname", u == null ? "" : u.name);
                return s;
            }
        });

        // {gid, type} -> the schedule is removed
        api.register("api/zwschedule/delete", call -> {
            LoginChainApi.requireUser(state, call);
            synchronized (sch) {
                sch.schedules.remove(sch.schedule(call.json.getAsJsonObject().get("gid").getAsString()));
                return new JsonObject();
            }
        });
    }
}
