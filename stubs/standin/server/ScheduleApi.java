// Stand-in for the IM server's cloud-calendar web API (api/zwschedule/*, JSON bodies): calendars (own, member, public and followed), each user's
// own calendars (a default one made on first use), schedules stored as sent, and the day lists the
// day, week and month views ask for, with repeating schedules expanded on each day their rule gives;
// the device-calendar sync (sync, syncupdate), search; and the older schedules (api/schedule/*.html)
// with their comments (api/comment list/delete), confirmations and reminders.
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
    /** account -> gids of the public calendars it follows. */
    public final Map<String, List<String>> follows = new java.util.HashMap<>();
    /** Schedules as sent by add/update, plus gid, create_uid and create_time. */
    public final List<JsonObject> schedules = new ArrayList<>();
    /** Older schedules (api/schedule/*.html) as QDSchedule reads them. */
    public final List<JsonObject> oldSchedules = new ArrayList<>();
    /** Reminders sent to unconfirmed recipients of older schedules: {id, users[], time}. */
    public final List<JsonObject> tips = new ArrayList<>();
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

    synchronized JsonObject calendar(String gid) throws ApiError {
        for (JsonObject c : calendars) if (c.get("gid").getAsString().equals(gid)) return c;
        throw new ApiError(ERR_SCHEDULE, "unknown calendar " + gid);
    }

    /** The member type of account in calendar c: 2 for its creator, -1 for none. */
    static int memberType(JsonObject c, String account) {
        if (c.get("create_uid").getAsString().equals(account)) return 2;
        for (JsonElement u : c.getAsJsonArray("users"))
            if (u.getAsJsonObject().get("id").getAsString().equals(account)) return u.getAsJsonObject().get("type").getAsInt();
        return -1;
    }

    /** A calendar's fields from a create/update form; users [{id, type}] get their names. */
    void fillCalendar(StandInState state, JsonObject c, JsonObject form) throws ApiError {
        String name = form.has("name") ? form.get("name").getAsString().trim() : "";
        if (name.isEmpty()) throw new ApiError(ERR_SCHEDULE, "empty calendar name");
        c.addProperty("name", name);
        c.addProperty("intro", form.has("intro") ? form.get("intro").getAsString() : "");
        if (form.has("color")) c.addProperty("color", form.get("color").getAsString());
        c.addProperty("is_public", form.has("is_public") ? form.get("is_public").getAsInt() : 0);
        JsonArray users = new JsonArray();
        if (form.has("users")) {
            for (JsonElement e : form.getAsJsonArray("users")) {
                JsonObject u = new JsonObject();
                String id = e.getAsJsonObject().get("id").getAsString();
                StandInState.User user = state.user(id);
                u.addProperty("id", id);
                u.addProperty("name", user == null ? id : user.name);
                u.addProperty("avatar", "");
                u.addProperty("type", e.getAsJsonObject().has("type") ? e.getAsJsonObject().get("type").getAsInt() : 0);
                users.add(u);
            }
        }
        c.add("users", users);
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
                sch.ownCalendars(state, account);
                JsonArray followed = new JsonArray();
                List<String> gids = sch.follows.getOrDefault(account, new ArrayList<>());
                for (JsonObject c : sch.calendars) {
                    if (memberType(c, account) >= 0) own.add(c);
                    else if (gids.contains(c.get("gid").getAsString())) followed.add(c);
                }
                data.add("ownCalendar", own);
                data.add("followCalendar", followed);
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
                sch.ownCalendars(state, account);
                if (memberType(sch.calendar(cal), account) < 1) throw new ApiError(ERR_SCHEDULE, "no right on calendar " + cal);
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
        // {gid, type, ...the create form} -> the stored schedule takes the form's fields
        api.register("api/zwschedule/update", call -> {
            String account = LoginChainApi.requireUser(state, call);
            JsonObject form = call.json.getAsJsonObject();
            if (!form.has("subject") || form.get("subject").getAsString().trim().isEmpty())
                throw new ApiError(ERR_SCHEDULE, "empty subject");
            if (seconds(form.get("end_time")) < seconds(form.get("start_time")))
                throw new ApiError(ERR_SCHEDULE, "end before start");
            synchronized (sch) {
                JsonObject s = sch.schedule(form.get("gid").getAsString());
                if (memberType(sch.calendar(form.get("calendar_id").getAsString()), account) < 1)
                    throw new ApiError(ERR_SCHEDULE, "no right on calendar");
                for (Map.Entry<String, JsonElement> e : form.entrySet())
                    if (!e.getKey().equals("gid") && !e.getKey().equals("type")) s.add(e.getKey(), e.getValue());
                s.addProperty("update_time", System.currentTimeMillis() / 1000);
                return new JsonObject();
            }
        });

        // {name, intro, color, is_public, users[{id, type}]} -> the new calendar
        api.register("api/zwschedule/calendar/add", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (sch) {
                sch.ownCalendars(state, account);
                JsonObject c = new JsonObject();
                c.addProperty("gid", "cal" + sch.nextId++);
                c.addProperty("color", "#318AFD");
                sch.fillCalendar(state, c, call.json.getAsJsonObject());
                c.addProperty("create_uid", account);
                c.addProperty("create_time", System.currentTimeMillis() / 1000);
                c.addProperty("is_default", 0);
                sch.calendars.add(c);
                return c;
            }
        });

        // {gid} -> the calendar
        api.register("api/zwschedule/calendar/detail", call -> {
            LoginChainApi.requireUser(state, call);
            synchronized (sch) {
                return sch.calendar(call.json.getAsJsonObject().get("gid").getAsString());
            }
        });

        // {gid, ...the create form} -> the changed calendar; its creator or a type-2 member only
        api.register("api/zwschedule/calendar/update", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (sch) {
                JsonObject c = sch.calendar(call.json.getAsJsonObject().get("gid").getAsString());
                if (memberType(c, account) != 2) throw new ApiError(ERR_SCHEDULE, "no right to manage the calendar");
                sch.fillCalendar(state, c, call.json.getAsJsonObject());
                return c;
            }
        });

        // {gid} -> the creator's own non-default calendar and its schedules are removed
        api.register("api/zwschedule/calendar/delete", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (sch) {
                JsonObject c = sch.calendar(call.json.getAsJsonObject().get("gid").getAsString());
                if (!c.get("create_uid").getAsString().equals(account) || c.get("is_default").getAsInt() == 1)
                    throw new ApiError(ERR_SCHEDULE, "the calendar cannot be deleted");
                sch.calendars.remove(c);
                sch.schedules.removeIf(s -> s.get("calendar_id").getAsString().equals(c.get("gid").getAsString()));
                return new JsonObject();
            }
        });

        // -> the public calendars of other users
        api.register("api/zwschedule/calendar/square", call -> {
            String account = LoginChainApi.requireUser(state, call);
            JsonArray list = new JsonArray();
            synchronized (sch) {
                for (JsonObject c : sch.calendars)
                    if (c.get("is_public").getAsInt() == 1 && memberType(c, account) < 0) list.add(c);
            }
            return list;
        });

        // {gid, type 1 follow / 0 unfollow}
        api.register("api/zwschedule/calendar/follow", call -> {
            String account = LoginChainApi.requireUser(state, call);
            JsonObject body = call.json.getAsJsonObject();
            synchronized (sch) {
                JsonObject c = sch.calendar(body.get("gid").getAsString());
                if (c.get("is_public").getAsInt() != 1) throw new ApiError(ERR_SCHEDULE, "not a public calendar");
                List<String> gids = sch.follows.computeIfAbsent(account, a -> new ArrayList<>());
                gids.remove(c.get("gid").getAsString());
                if (body.get("type").getAsInt() == 1) gids.add(c.get("gid").getAsString());
                return new JsonObject();
            }
        });

        // -> the caller's schedules marked is_sync that have no device event yet
        api.register("api/zwschedule/sync", call -> {
            String account = LoginChainApi.requireUser(state, call);
            JsonArray list = new JsonArray();
            synchronized (sch) {
                for (JsonObject s : sch.schedules)
                    if (s.get("create_uid").getAsString().equals(account) && s.has("is_sync")
                            && s.get("is_sync").getAsInt() == 1 && !s.has("system_id")) list.add(s);
            }
            return list;
        });

        // {systemSchedules:[{gid, system_id}]} -> each of the caller's schedules keeps its device event id
        api.register("api/zwschedule/syncupdate", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (sch) {
                for (JsonElement e : call.json.getAsJsonObject().getAsJsonArray("systemSchedules")) {
                    JsonObject s = sch.schedule(e.getAsJsonObject().get("gid").getAsString());
                    if (!s.get("create_uid").getAsString().equals(account)) throw new ApiError(ERR_SCHEDULE, "not the creator");
                    s.addProperty("system_id", e.getAsJsonObject().get("system_id").getAsLong());
                }
                return new JsonObject();
            }
        });

        // {key, org_id} -> the schedules the caller can see whose subject contains key
        api.register("api/zwschedule/search", call -> {
            String account = LoginChainApi.requireUser(state, call);
            String key = call.json.getAsJsonObject().get("key").getAsString().trim().toLowerCase(Locale.ROOT);
            JsonArray list = new JsonArray();
            synchronized (sch) {
                for (JsonObject s : sch.schedules)
                    if (!key.isEmpty() && s.get("subject").getAsString().toLowerCase(Locale.ROOT).contains(key) && sch.visible(s, account))
                        list.add(s);
            }
            return list;
        });

        // comments of one item (m_type 1: an older schedule), as api/comment/create.html stored them -> {list}
        api.register("api/comment/list.html", call -> {
            LoginChainApi.requireUser(state, call);
            JsonArray list = new JsonArray();
            List<JsonObject> comments = SelfApi.comments(state);
            synchronized (SelfApi.class) {
                for (JsonObject c : comments)
                    if (c.get("m_type").getAsString().equals(call.param("m_type")) && c.get("m_id").getAsString().equals(call.param("m_id")))
                        list.add(c);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        // {id}; only the comment's creator may delete it
        api.register("api/comment/delete.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            List<JsonObject> comments = SelfApi.comments(state);
            synchronized (SelfApi.class) {
                for (JsonObject c : comments) {
                    if (!c.get("id").getAsString().equals(call.param("id"))) continue;
                    if (!c.getAsJsonObject("creator").get("id").getAsString().equals(account))
                        throw new ApiError(ERR_SCHEDULE, "not the comment's creator");
                    comments.remove(c);
                    return new JsonObject();
                }
            }
            throw new ApiError(ERR_SCHEDULE, "unknown comment " + call.param("id"));
        });

        // {id, user_id, msgid, cid} -> the recipient user_id has confirmed the schedule
        api.register("api/schedule/confirm_schedule.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (sch) {
                for (JsonElement r : sch.oldSchedule(call.param("id")).getAsJsonArray("recv")) {
                    if (!r.getAsJsonObject().get("id").getAsString().equals(account)) continue;
                    r.getAsJsonObject().addProperty("is_confirm", 1);
                    r.getAsJsonObject().addProperty("confirm_time", System.currentTimeMillis() / 1000);
                    return new JsonObject();
                }
                throw new ApiError(ERR_SCHEDULE, "not a recipient");
            }
        });

        // JSON {id, users[]}: the creator reminds recipients who have not confirmed; each reminder is kept
        api.register("api/schedule/tip_schedule.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            JsonObject body = call.json.getAsJsonObject();
            synchronized (sch) {
                JsonObject o = sch.oldSchedule(body.get("id").getAsString());
                if (!o.get("create_uid").getAsString().equals(account)) throw new ApiError(ERR_SCHEDULE, "not the creator");
                JsonArray users = body.getAsJsonArray("users");
                if (users.size() == 0) throw new ApiError(ERR_SCHEDULE, "nobody to remind");
                for (JsonElement u : users) {
                    boolean unconfirmed = false;
                    for (JsonElement r : o.getAsJsonArray("recv"))
                        if (r.getAsJsonObject().get("id").getAsString().equals(u.getAsString()))
                            unconfirmed = r.getAsJsonObject().get("is_confirm").getAsInt() == 0;
                    if (!unconfirmed) throw new ApiError(ERR_SCHEDULE, u.getAsString() + " is no unconfirmed recipient");
                }
                JsonObject tip = new JsonObject();
                tip.addProperty("id", o.get("id").getAsString());
                tip.add("users", users);
                tip.addProperty("time", System.currentTimeMillis() / 1000);
                sch.tips.add(tip);
                return new JsonObject();
            }
        });

        // older schedules, form fields: name, intro, begin_time, end_time (s), is_fullday -> the schedule
        api.register("api/schedule/create.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (sch) {
                JsonObject o = new JsonObject();
                o.addProperty("id", "old" + sch.nextId++);
                o.addProperty("create_uid", account);
                o.add("creator", sch.person(state, account));
                o.add("recv", new JsonArray());
                o.addProperty("is_confirm", 0);
                o.addProperty("create_time", System.currentTimeMillis() / 1000);
                sch.fillOld(o, call);
                sch.oldSchedules.add(o);
                return o;
            }
        });

        // {id, ...the create fields}; only its creator may change it
        api.register("api/schedule/update.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (sch) {
                JsonObject o = sch.oldSchedule(call.form.get("id"));
                if (!o.get("create_uid").getAsString().equals(account)) throw new ApiError(ERR_SCHEDULE, "not the creator");
                sch.fillOld(o, call);
                return o;
            }
        });

        api.register("api/schedule/get.html", call -> {
            LoginChainApi.requireUser(state, call);
            synchronized (sch) {
                return sch.oldSchedule(call.form.get("id"));
            }
        });

        api.register("api/schedule/delete.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (sch) {
                JsonObject o = sch.oldSchedule(call.form.get("id"));
                if (!o.get("create_uid").getAsString().equals(account)) throw new ApiError(ERR_SCHEDULE, "not the creator");
                sch.oldSchedules.remove(o);
                return new JsonObject();
            }
        });
    }

    /** {id, name, avatar} of a user, as creators and recipients are given. */
    JsonObject person(StandInState state, String account) {
        StandInState.User u = state.user(account);
        JsonObject p = new JsonObject();
        p.addProperty("id", account);
        p.addProperty("name", u == null ? account : u.name);
        p.addProperty("avatar", "");
        return p;
    }

    /** Whether account may see schedule s: a member of its calendar, or a follower of it. */
    boolean visible(JsonObject s, String account) {
        for (JsonObject c : calendars) {
            if (!c.get("gid").getAsString().equals(s.get("calendar_id").getAsString())) continue;
            return memberType(c, account) >= 0 || follows.getOrDefault(account, new ArrayList<>()).contains(c.get("gid").getAsString());
        }
        return false;
    }

    synchronized JsonObject oldSchedule(String id) throws ApiError {
        for (JsonObject o : oldSchedules) if (o.get("id").getAsString().equals(id)) return o;
        throw new ApiError(ERR_SCHEDULE, "unknown schedule " + id);
    }

    void fillOld(JsonObject o, Call call) throws ApiError {
        String name = call.form.getOrDefault("name", "").trim();
        if (name.isEmpty()) throw new ApiError(ERR_SCHEDULE, "empty name");
        long begin = Long.parseLong(call.form.getOrDefault("begin_time", "0"));
        long end = Long.parseLong(call.form.getOrDefault("end_time", "0"));
        if (end < begin) throw new ApiError(ERR_SCHEDULE, "end before start");
        o.addProperty("name", name);
        o.addProperty("intro", call.form.getOrDefault("intro", ""));
        o.addProperty("begin_time", begin);
        o.addProperty("end_time", end);
        o.addProperty("is_fullday", Integer.parseInt(call.form.getOrDefault("is_fullday", "0")));
    }
}
