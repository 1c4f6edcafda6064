// Stand-in for the IM server's classic attendance web API (api/kaoqin, local runs and tests): the
// clock groups of a user (place, radius, on/off time), the day's clock records, clocking in and out
// (refused outside the group's radius; marked late or early from the group's times) and the note
// added afterwards; field signs (api/kaoqin and addon_kqx sign_save) and the sign reports
// (api/sign/users/{id}, api/sign/notifiers/{id}); shift check-in (addon_kqdk: the day's shift with its
// rules, punching a rule, marked late/early/out of range, and the sign form); new-mode punch (addon_kqx:
// the user's groups with places, a group's rules, punching a rule's on or off slot, marked late or
// early from the rule), kept in memory per StandInState.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

    /** A field sign: place, note, photos and the users it is reported to ([{id, name}]). */
    public static final class Sign {
        public String id;
        public String userId;
        public String userName;
        public int type;
        public String note;
        public String latitude;
        public String longitude;
        public String area;
        public JsonArray attachs = new JsonArray();
        public JsonArray users = new JsonArray();
        public long createTime;
    }

    /** A shift rule (kqdk): its punch window "HH:mm", the on/off time it is judged by and type 1 on, 2 off. */
    public static final class ShiftRule {
        public String name;
        public String beginTime;
        public String endTime;
        public String time;
        public int type;
    }

    /** A shift group (kqdk): its rules and the places one may punch from (lat, lng, radius in metres). */
    public static final class Shift {
        public String id;
        public String ruleId;
        public final List<ShiftRule> rules = new ArrayList<>();
        public final List<double[]> places = new ArrayList<>();
    }

    /** A shift punch: post_status 0 normal, 2 late, 3 early, 4 outside every place. */
    public static final class Post {
        public String groupId;
        public String userId;
        public String day;
        public int ruleIndex;
        public String ruleName;
        public int status;
        public long time;
        public String address;
        public String note;
    }

    /** A new-mode (kqx) group: one place (lat, lng, radius, address) and its rules (on/off "HH:mm", minutes allowed). */
    public static final class PunchGroup {
        public String id;
        public String name;
        public String shiftId;
        public final JsonArray gps = new JsonArray();
        public final JsonArray rules = new JsonArray();
    }

    /** A new-mode punch: kq_type 1 on, 2 off; status 0 normal, 1 late, 2 early. */
    public static final class Punch {
        public String id;
        public String groupId;
        public String userId;
        public int ruleIndex;
        public int kqType;
        public int status;
        public long time;
        public String from;
        public JsonObject info;
    }

    public final List<PunchGroup> punchGroups = new ArrayList<>();
    public final List<Punch> punches = new ArrayList<>();
    public final List<Sign> signs = new ArrayList<>();
    public final List<Shift> shifts = new ArrayList<>();
    public final List<Post> posts = new ArrayList<>();
    /** Shift sign forms sent: user + "_" + yyyyMMdd. */
    public final List<String> shiftSigns = new ArrayList<>();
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

    public synchronized PunchGroup addPunchGroup(String name, double latitude, double longitude, int radius, String address) {
        PunchGroup g = new PunchGroup();
        g.id = "kqx" + nextId++;
        g.shiftId = "shift" + nextId++;
        g.name = name;
        JsonObject place = new JsonObject();
        place.addProperty("lat", latitude);
        place.addProperty("lng", longitude);
        place.addProperty("value", radius);
        place.addProperty("address", address);
        g.gps.add(place);
        punchGroups.add(g);
        return g;
    }

    public synchronized void addPunchRule(PunchGroup g, String onTime, int onLate, int onLack, String offTime, int offEarly, int offLack) {
        JsonObject r = new JsonObject();
        r.addProperty("rule_index", g.rules.size());
        r.addProperty("status", 1);
        r.addProperty("on_time", onTime);
        r.addProperty("on_late", onLate);
        r.addProperty("on_lack", onLack);
        r.addProperty("off_time", offTime);
        r.addProperty("off_early", offEarly);
        r.addProperty("off_lack", offLack);
        g.rules.add(r);
    }

    synchronized PunchGroup punchGroup(String id) throws ApiError {
        for (PunchGroup g : punchGroups) if (g.id.equals(id)) return g;
        throw new ApiError(ERR_UNKNOWN, "unknown punch group " + id);
    }

    public synchronized Shift addShift(double latitude, double longitude, int radius) {
        Shift sh = new Shift();
        sh.id = "kqdk" + nextId++;
        sh.ruleId = "rule" + nextId++;
        sh.places.add(new double[]{latitude, longitude, radius});
        shifts.add(sh);
        return sh;
    }

    public synchronized ShiftRule addRule(Shift sh, String name, String beginTime, String endTime, String time, int type) {
        ShiftRule r = new ShiftRule();
        r.name = name;
        r.beginTime = beginTime;
        r.endTime = endTime;
        r.time = time;
        r.type = type;
        sh.rules.add(r);
        return r;
    }

    synchronized Shift shift(String id) throws ApiError {
        for (Shift sh : shifts) if (sh.id.equals(id)) return sh;
        throw new ApiError(ERR_UNKNOWN, "unknown shift group " + id);
    }

    /** A punch of one rule inside its window; late/early from the rule's time, 4 outside every place. */
    public synchronized Post post(Shift sh, int index, String userId, double lat, double lng, String address, String note, long now) throws ApiError {
        if (index < 0 || index >= sh.rules.size()) throw new ApiError(ERR_UNKNOWN, "unknown rule " + index);
        ShiftRule rule = sh.rules.get(index);
        if (now < at(now, rule.beginTime) || now > at(now, rule.endTime) + 59_999) {
            throw new ApiError(ERR_OUT_OF_RANGE, "outside the punch window of " + rule.name);
        }
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(now));
        for (Post p : posts) {
            if (p.groupId.equals(sh.id) && p.userId.equals(userId) && p.day.equals(day) && p.ruleIndex == index) {
                throw new ApiError(ERR_UNKNOWN, rule.name + " is already punched");
            }
        }
        Post p = new Post();
        p.groupId = sh.id;
        p.userId = userId;
        p.day = day;
        p.ruleIndex = index;
        p.ruleName = rule.name;
        p.time = now;
        p.address = address;
        p.note = note;
        boolean inPlace = false;
        for (double[] place : sh.places) inPlace |= distance(lat, lng, place[0], place[1]) <= place[2];
        if (!inPlace) p.status = 4;
        else if (rule.type == 1 && now > at(now, rule.time) + 59_999) p.status = 2;
        else if (rule.type == 2 && now < at(now, rule.time)) p.status = 3;
        posts.add(p);
        return p;
    }

    JsonObject shiftJson(Shift sh, String userId, String day) {
        JsonObject o = new JsonObject();
        o.addProperty("id", sh.id);
        o.addProperty("rule_id", sh.ruleId);
        JsonArray rules = new JsonArray();
        for (ShiftRule r : sh.rules) {
            JsonObject j = new JsonObject();
            j.addProperty("name", r.name);
            j.addProperty("begin_time", r.beginTime);
            j.addProperty("end_time", r.endTime);
            j.addProperty("time", r.time);
            j.addProperty("type", r.type);
            rules.add(j);
        }
        o.add("rule_list", rules);
        JsonArray places = new JsonArray();
        for (double[] place : sh.places) {
            JsonObject j = new JsonObject();
            j.addProperty("lat", place[0]);
            j.addProperty("lng", place[1]);
            j.addProperty("value", (int) place[2]);
            places.add(j);
        }
        o.add("gps_list", places);
        JsonArray postList = new JsonArray();
        for (Post p : posts) {
            if (p.groupId.equals(sh.id) && p.userId.equals(userId) && p.day.equals(day)) {
                JsonObject j = new JsonObject();
                j.addProperty("rule_index", p.ruleIndex);
                j.addProperty("rule_index_name", p.ruleName);
                j.addProperty("post_time", p.time / 1000);
                j.addProperty("post_status", p.status);
                j.addProperty("address", p.address);
                j.addProperty("note", p.note);
                postList.add(j);
            }
        }
        o.add("post_list", postList);
        o.addProperty("sign_count", Collections.frequency(shiftSigns, userId + "_" + day));
        return o;
    }

    static JsonObject signJson(Sign sg) {
        JsonObject o = new JsonObject();
        o.addProperty("id", sg.id);
        o.addProperty("type", sg.type);
        o.addProperty("note", sg.note);
        o.addProperty("latitude", sg.latitude);
        o.addProperty("longitude", sg.longitude);
        o.addProperty("area", sg.area);
        o.add("attachs", sg.attachs);
        o.add("users", sg.users);
        o.addProperty("user_id", sg.userId);
        o.addProperty("user_name", sg.userName);
        o.addProperty("create_time", sg.createTime / 1000);
        return o;
    }

    static JsonArray array(String json) {
        if (json == null || json.isEmpty()) return new JsonArray();
        JsonElement e = com.google.gson.JsonParser.parseString(json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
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

        // type, note, latitude, longitude, area, attachs, users -> sign: a field sign
        WebApi.Endpoint saveSign = call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (kq) {
                Sign sg = new Sign();
                sg.id = "sign" + kq.nextId++;
                sg.userId = user;
                StandInState.User u = state.user(user);
                sg.userName = u == null ? user : u.name;
                sg.type = call.param("type").isEmpty() ? 3 : Integer.parseInt(call.param("type"));
                sg.note = call.param("note");
                sg.latitude = call.param("latitude");
                sg.longitude = call.param("longitude");
                sg.area = call.param("area");
                sg.attachs = array(call.param("attachs"));
                sg.users = array(call.param("users"));
                sg.createTime = System.currentTimeMillis();
                kq.signs.add(sg);
                return signJson(sg);
            }
        };
        api.register("api/kaoqin/sign_save.html", saveSign);
        api.register("addon_kqx/api/sign_save.html", saveSign);

        // {user_id} -> {list}: the signs a user made, newest first
        api.register("api/sign/users/*", call -> {
            LoginChainApi.requireUser(state, call);
            String id = call.path.substring(call.path.lastIndexOf('/') + 1);
            synchronized (kq) {
                JsonArray list = new JsonArray();
                for (int i = kq.signs.size() - 1; i >= 0; i--) {
                    if (kq.signs.get(i).userId.equals(id)) list.add(signJson(kq.signs.get(i)));
                }
                JsonObject o = new JsonObject();
                o.add("list", list);
                return o;
            }
        });

        // {user_id} -> {list}: the signs reported to a user, newest first
        api.register("api/sign/notifiers/*", call -> {
            LoginChainApi.requireUser(state, call);
            String id = call.path.substring(call.path.lastIndexOf('/') + 1);
            synchronized (kq) {
                JsonArray list = new JsonArray();
                for (int i = kq.signs.size() - 1; i >= 0; i--) {
                    for (JsonElement e : kq.signs.get(i).users) {
                        if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                            list.add(signJson(kq.signs.get(i)));
                            break;
                        }
                    }
                }
                JsonObject o = new JsonObject();
                o.add("list", list);
                return o;
            }
        });

        // dt (yyyyMMdd) -> [shift group with rules, places, the user's punches and sign count]
        api.register("addon_kqdk/api/group_list_bydate.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (kq) {
                JsonArray list = new JsonArray();
                for (Shift sh : kq.shifts) list.add(kq.shiftJson(sh, user, call.param("dt")));
                return list;
            }
        });

        // group_id, rule_id, rule_index, rule_index_name, lng, lat, address, note -> ok
        api.register("addon_kqdk/api/post_save.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (kq) {
                Shift sh = kq.shift(call.param("group_id"));
                Post p = kq.post(sh, Integer.parseInt(call.param("rule_index")), user, Double.parseDouble(call.param("lat")),
                        Double.parseDouble(call.param("lng")), call.param("address"), call.param("note"), System.currentTimeMillis());
                JsonObject o = new JsonObject();
                o.addProperty("post_status", p.status);
                return o;
            }
        });

        // JSON lng, lat, address, attachs, note -> ok: the shift sign form
        api.register("addon_kqdk/api/sign_save.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            if (call.json == null || !call.json.isJsonObject()) throw new ApiError(ERR_UNKNOWN, "a JSON body is needed");
            synchronized (kq) {
                kq.shiftSigns.add(user + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
                return new JsonObject();
            }
        });

        // -> {list:[group]}: the new-mode groups with their places (GPS on, Wi-Fi off)
        api.register("addon_kqx/api/group_list_user.html", call -> {
            LoginChainApi.requireUser(state, call);
            synchronized (kq) {
                JsonArray list = new JsonArray();
                for (PunchGroup g : kq.punchGroups) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.id);
                    o.addProperty("name", g.name);
                    o.addProperty("is_public", 1);
                    o.addProperty("status", 1);
                    o.addProperty("members", "");
                    o.addProperty("gps_status", 1);
                    o.add("gps_list", g.gps);
                    o.add("wifi_list", new JsonArray());
                    o.addProperty("wifi_status", 0);
                    list.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("list", list);
                return o;
            }
        });

        // group_id -> {id, name, punch_rule:[rule with the user's on/off punch of today]}
        api.register("addon_kqx/api/punch_info.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (kq) {
                PunchGroup g = kq.punchGroup(call.param("group_id"));
                String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
                JsonArray rules = new JsonArray();
                for (JsonElement e : g.rules) {
                    JsonObject r = e.getAsJsonObject().deepCopy();
                    for (Punch p : kq.punches) {
                        if (p.groupId.equals(g.id) && p.userId.equals(user) && p.ruleIndex == r.get("rule_index").getAsInt()
                                && new SimpleDateFormat("yyyyMMdd").format(new Date(p.time)).equals(day)) {
                            r.addProperty(p.kqType == 1 ? "on_punch" : "off_punch", p.time / 1000);
                        }
                    }
                    rules.add(r);
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", g.shiftId);
                o.addProperty("name", g.name);
                o.add("punch_rule", rules);
                return o;
            }
        });

        // kq_type, group_id, shift_id, rule_index, kq_from, kq_info -> punch: late/early from the rule's time
        api.register("addon_kqx/api/punch_add.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (kq) {
                PunchGroup g = kq.punchGroup(call.param("group_id"));
                int index = Integer.parseInt(call.param("rule_index"));
                if (index < 0 || index >= g.rules.size()) throw new ApiError(ERR_UNKNOWN, "unknown rule " + index);
                JsonObject rule = g.rules.get(index).getAsJsonObject();
                Punch p = new Punch();
                p.id = "punch" + kq.nextId++;
                p.groupId = g.id;
                p.userId = user;
                p.ruleIndex = index;
                p.kqType = Integer.parseInt(call.param("kq_type"));
                p.time = System.currentTimeMillis();
                p.from = call.param("kq_from");
                p.info = com.google.gson.JsonParser.parseString(call.param("kq_info")).getAsJsonObject();
                if (p.kqType == 1) {
                    p.status = p.time > at(p.time, rule.get("on_time").getAsString()) + rule.get("on_late").getAsInt() * 60_000L + 59_999 ? 1 : 0;
                } else {
                    p.status = p.time < at(p.time, rule.get("off_time").getAsString()) - rule.get("off_early").getAsInt() * 60_000L ? 2 : 0;
                }
                kq.punches.add(p);
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("shift_id", g.shiftId);
                o.addProperty("rule_index", index);
                o.addProperty("kq_time", p.time / 1000);
                o.addProperty("status", p.status);
                return o;
            }
        });
    }
}
