// Stand-in for the IM server's classic attendance web API (api/kaoqin, local runs and tests): the
// clock groups of a user (place, radius, on/off time), the day's clock records, clocking in and out
// (refused outside the group's radius; marked late or early from the group's times) and the note
// added afterwards, kept in memory per StandInState.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.server.WebApi.ApiError;

public final class AttendanceApi {

    /** An unknown clock group or record. */
    static final String ERR_UNKNOWN = "3101";
    /** The position is outside the group's radius. */
    static final String ERR_OUT_OF_RANGE = "3102";

    private static final Map<StandInState, AttendanceApi> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());

    /** A clock group: its place, radius in metres, on/off times "HH:mm" and members (empty = everyone). */
    public static final class ClockGroup {
        public String id;
        public String name;
        public String area;
        public double latitude;
        public double longitude;
        public int areaLimit = 50;
        public String timeBegin = "09:00";
        public String timeEnd = "18:00";
        public final List<String> members = new ArrayList<>();
    }

    /** A clock record: kq_type 1 = in, 2 = out; status 0 = normal, 1 = late, 2 = early. */
    public static final class Record {
        public String id;
        public String groupId;
        public String userId;
        public String userName;
        public String day;
        public int kqType;
        public int status;
        public long time;
        public double latitude;
        public double longitude;
        public String area;
        public String note = "";
    }

    public final List<ClockGroup> groups = new ArrayList<>();
    public final List<Record> records = new ArrayList<>();
    private int nextId = 1;

    /** The attendance data of this server state. */
    public static AttendanceApi of(StandInState state) {
        synchronized (BY_STATE) {
            return BY_STATE.computeIfAbsent(state, s -> new AttendanceApi());
        }
    }

    public synchronized ClockGroup addGroup(String name, String area, double latitude, double longitude, int areaLimit, String timeBegin, String timeEnd) {
        ClockGroup g = new ClockGroup();
        g.id = "kq" + nextId++;
        g.name = name;
        g.area = area;
        g.latitude = latitude;
        g.longitude = longitude;
        g.areaLimit = areaLimit;
        g.timeBegin = timeBegin;
        g.timeEnd = timeEnd;
        groups.add(g);
        return g;
    }

    synchronized ClockGroup group(String id) throws ApiError {
        for (ClockGroup g : groups) if (g.id.equals(id)) return g;
        throw new ApiError(ERR_UNKNOWN, "unknown clock group " + id);
    }

    synchronized List<Record> dayRecords(String groupId, String userId, String day) {
        List<Record> list = new ArrayList<>();
        for (Record r : records) {
            if (r.groupId.equals(groupId) && r.userId.equals(userId) && r.day.equals(day)) list.add(r);
        }
        return list;
    }

    /** Metres between two points on a sphere of the earth's radius. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Today's time of "HH:mm" relative to the given instant. */
    static long at(long now, String hhmm) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        String[] p = hhmm.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(p[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The first record of a day clocks in (late after time_begin), each later one clocks out (early before time_end). */
    public synchronized Record clock(ClockGroup g, String userId, String userName, double lat, double lng, String area, String note, long now) throws ApiError {
        if (distance(lat, lng, g.latitude, g.longitude) > g.areaLimit) {
            throw new ApiError(ERR_OUT_OF_RANGE, "out of the clock range of " + g.name);
        }
        Record r = new Record();
        r.id = "rec" + nextId++;
        r.groupId = g.id;
        r.userId = userId;
        r.userName = userName;
        r.day = new SimpleDateFormat("yyyyMMdd").format(new Date(now));
        r.kqType = dayRecords(g.id, userId, r.day).isEmpty() ? 1 : 2;
        if (r.kqType == 1) {
            r.status = now > at(now, g.timeBegin) + 59_999 ? 1 : 0;
        } else {
            r.status = now < at(now, g.timeEnd) ? 2 : 0;
        }
        r.time = now;
        r.latitude = lat;
        r.longitude = lng;
        r.area = area;
        r.note = note;
        records.add(r);
        return r;
    }

    static JsonObject groupJson(ClockGroup g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("area", g.area);
        o.addProperty("latitude", g.latitude);
        o.addProperty("longitude", g.longitude);
        o.addProperty("area_limit", g.areaLimit);
        o.addProperty("time_begin", g.timeBegin);
        o.addProperty("time_end", g.timeEnd);
        return o;
    }

    static JsonObject recordJson(Record r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("group_id", r.groupId);
        o.addProperty("user_id", r.userId);
        o.addProperty("user_name", r.userName);
        o.addProperty("kq_type", r.kqType);
        o.addProperty("status", r.status);
        o.addProperty("kq_time", r.time / 1000);
        o.addProperty("create_time", r.time / 1000);
        o.addProperty("latitude", r.latitude);
        o.addProperty("longitude", r.longitude);
        o.addProperty("area", r.area);
        o.addProperty("note", r.note);
        return o;
    }

    static void register(WebApi api, StandInState state) {
        AttendanceApi kq = of(state);

        // user_id -> [group]: the clock groups the user belongs to
        api.register("api/kaoqin/group_list.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (kq) {
                JsonArray list = new JsonArray();
                for (ClockGroup g : kq.groups) {
                    if (g.members.isEmpty() || g.members.contains(user)) list.add(groupJson(g));
                }
                return list;
            }
        });

        // group_id, start (yyyyMMdd), user_id -> {list:[record]}: the user's records of that day
        api.register("api/kaoqin/group_record_list.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (kq) {
                kq.group(call.param("group_id"));
                JsonArray list = new JsonArray();
                for (Record r : kq.dayRecords(call.param("group_id"), user, call.param("start"))) list.add(recordJson(r));
                JsonObject o = new JsonObject();
                o.add("list", list);
                return o;
            }
        });

        // group_id, user_id, user_name, longitude, latitude, area, note -> record
        api.register("api/kaoqin/record_add.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (kq) {
                ClockGroup g = kq.group(call.param("group_id"));
                Record r = kq.clock(g, user, call.param("user_name"), Double.parseDouble(call.param("latitude")),
                        Double.parseDouble(call.param("longitude")), call.param("area"), call.param("note"), System.currentTimeMillis());
                return recordJson(r);
            }
        });

        // id, note -> ok: the note written after a clock
        api.register("api/kaoqin/record_set.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (kq) {
                for (Record r : kq.records) {
                    if (r.id.equals(call.param("id")) && r.userId.equals(user)) {
                        r.note = call.param("note");
                        return recordJson(r);
                    }
                }
                throw new ApiError(ERR_UNKNOWN, "unknown record " + call.param("id"));
            }
        });
    }
}
