// Stand-in for the IM server's attendance record web API (local runs and tests), on the state of
// AttendanceApi: a user's clock records and field signs of a month per clock group (api/kaoqin/data_list),
// a user's new-mode punches, day counts and field signs of a month per punch group (addon_kqx/api/data_list),
// the field signs reported to a user on a day grouped by sender (api/kaoqin and addon_kqx
// sign_list_by_recv) and one field sign (api/kaoqin and addon_kqx sign_get).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.WebApi.ApiError;

final class AttendanceRecordsApi {

    private AttendanceRecordsApi() {
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
    }

    static JsonObject userJson(StandInState state, String id, String name) {
        StandInState.User u = state.user(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", u == null ? name : u.name);
        o.addProperty("avatar", u == null ? "" : u.avatar);
        return o;
    }

    /** {group:{id, name}}: the start of a group's entry in a month's list. */
    static JsonObject groupEntry(String id, String name) {
        JsonObject group = new JsonObject();
        group.addProperty("id", id);
        group.addProperty("name", name);
        JsonObject o = new JsonObject();
        o.add("group", group);
        return o;
    }

    /** {kq:groups, sign:[the user's signs of the month]} */
    static JsonObject monthJson(AttendanceApi kq, String user, String month, JsonArray groups) {
        JsonArray signs = new JsonArray();
        for (AttendanceApi.Sign sg : kq.signs) {
            if (sg.userId.equals(user) && day(sg.createTime).startsWith(month)) signs.add(AttendanceApi.signJson(sg));
        }
        JsonObject o = new JsonObject();
        o.add("kq", groups);
        o.add("sign", signs);
        return o;
    }

    static void register(WebApi api, StandInState state) {
        AttendanceApi kq = AttendanceApi.of(state);

        // user_id, month (yyyyMM) -> {kq:[{group:{id, name}, record:[record of the month]}], sign:[the user's signs of the month]}
        api.register("api/kaoqin/data_list.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            String month = call.param("month");
            synchronized (kq) {
                JsonArray groups = new JsonArray();
                for (AttendanceApi.ClockGroup g : kq.groups) {
                    JsonArray records = new JsonArray();
                    for (AttendanceApi.Record r : kq.records) {
                        if (r.groupId.equals(g.id) && r.userId.equals(user) && r.day.startsWith(month)) {
                            JsonObject o = AttendanceApi.recordJson(r);
                            o.addProperty("kq_dt", r.day);
                            o.addProperty("kq_status", r.status);
                            records.add(o);
                        }
                    }
                    JsonObject o = groupEntry(g.id, g.name);
                    o.add("record", records);
                    groups.add(o);
                }
                return monthJson(kq, user, month, groups);
            }
        });

        // month (yyyyMM) -> {kq:[{group:{id, name}, punch:[new-mode punch of the month], state:[per day: counts of
        // normal, late, early and lacking slots (unpunched past their lack time) of the group's rules]}], sign:[the user's signs of the month]}
        api.register("addon_kqx/api/data_list.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            String month = call.param("month");
            long now = System.currentTimeMillis();
            synchronized (kq) {
                JsonArray groups = new JsonArray();
                for (AttendanceApi.PunchGroup g : kq.punchGroups) {
                    JsonArray punches = new JsonArray();
                    Map<String, JsonObject> days = new LinkedHashMap<>();
                    Map<String, Long> dayTimes = new LinkedHashMap<>();
                    for (AttendanceApi.Punch p : kq.punches) {
                        String dt = day(p.time);
                        if (!p.groupId.equals(g.id) || !p.userId.equals(user) || !dt.startsWith(month)) continue;
                        StandInState.User u = state.user(user);
                        JsonObject o = new JsonObject();
                        o.addProperty("id", p.id);
                        o.addProperty("group_id", g.id);
                        o.addProperty("shift_id", g.shiftId);
                        o.addProperty("user_id", user);
                        o.addProperty("user_name", u == null ? user : u.name);
                        o.addProperty("kq_dt", dt);
                        o.addProperty("kq_type", p.kqType);
                        // the record list reads 1 late, 3 early
                        o.addProperty("kq_status", p.status == 2 ? 3 : p.status);
                        o.addProperty("kq_time", p.time / 1000);
                        o.addProperty("kq_minute", (int) ((p.time - AttendanceApi.at(p.time, "00:00")) / 60_000));
                        o.addProperty("rule_index", p.ruleIndex);
                        o.addProperty("punch_type", p.from);
                        o.addProperty("punch_data", p.info.has("address") ? p.info.get("address").getAsString() : "");
                        o.addProperty("note", "");
                        punches.add(o);
                        JsonObject st = days.get(dt);
                        if (st == null) {
                            st = new JsonObject();
                            st.addProperty("id", g.id + "_" + dt);
                            st.addProperty("group_id", g.id);
                            st.addProperty("user_id", user);
                            st.addProperty("user_name", u == null ? user : u.name);
                            st.addProperty("kq_dt", dt);
                            st.addProperty("total_punch_count", g.rules.size() * 2);
                            for (String k : new String[]{"val_normal", "val_late", "val_early", "val_lack"}) st.addProperty(k, 0);
                            days.put(dt, st);
                            dayTimes.put(dt, p.time);
                        }
                        String k = p.status == 1 ? "val_late" : p.status == 2 ? "val_early" : "val_normal";
                        st.addProperty(k, st.get(k).getAsInt() + 1);
                    }
                    for (JsonObject st : days.values()) {
                        long dayTime = dayTimes.get(st.get("kq_dt").getAsString());
                        int lack = 0;
                        for (JsonElement e : g.rules) {
                            JsonObject r = e.getAsJsonObject();
                            for (int type = 1; type <= 2; type++) {
                                boolean punched = false;
                                for (AttendanceApi.Punch p : kq.punches) {
                                    punched |= p.groupId.equals(g.id) && p.userId.equals(user) && p.ruleIndex == r.get("rule_index").getAsInt()
                                            && p.kqType == type && day(p.time).equals(st.get("kq_dt").getAsString());
                                }
                                String slot = type == 1 ? "on" : "off";
                                if (!punched && now > AttendanceApi.at(dayTime, r.get(slot + "_time").getAsString()) + r.get(slot + "_lack").getAsInt() * 60_000L) lack++;
                            }
                        }
                        st.addProperty("val_lack", lack);
                    }
                    JsonArray states = new JsonArray();
                    for (JsonObject st : days.values()) states.add(st);
                    JsonObject o = groupEntry(g.id, g.name);
                    o.add("punch", punches);
                    o.add("state", states);
                    groups.add(o);
                }
                return monthJson(kq, user, month, groups);
            }
        });

        // user_id, dt (yyyyMMdd), sender_id (may be empty) -> {list:[{user, sign_list}]}: the signs reported to the user that day, per sender
        WebApi.Endpoint byRecv = call -> {
            String user = LoginChainApi.requireUser(state, call);
            String sender = call.param("sender_id");
            synchronized (kq) {
                Map<String, JsonObject> bySender = new LinkedHashMap<>();
                for (AttendanceApi.Sign sg : kq.signs) {
                    if (!day(sg.createTime).equals(call.param("dt")) || (!sender.isEmpty() && !sender.equals(sg.userId))) continue;
                    for (JsonElement e : sg.users) {
                        if (e.getAsJsonObject().get("id").getAsString().equals(user)) {
                            JsonObject row = bySender.get(sg.userId);
                            if (row == null) {
                                row = new JsonObject();
                                row.add("user", userJson(state, sg.userId, sg.userName));
                                row.add("sign_list", new JsonArray());
                                bySender.put(sg.userId, row);
                            }
                            row.getAsJsonArray("sign_list").add(AttendanceApi.signJson(sg));
                            break;
                        }
                    }
                }
                JsonArray list = new JsonArray();
                for (JsonObject row : bySender.values()) list.add(row);
                JsonObject o = new JsonObject();
                o.add("list", list);
                return o;
            }
        };
        api.register("api/kaoqin/sign_list_by_recv.html", byRecv);
        api.register("addon_kqx/api/sign_list_by_recv.html", byRecv);

        // id -> sign
        WebApi.Endpoint get = call -> {
            LoginChainApi.requireUser(state, call);
            synchronized (kq) {
                for (AttendanceApi.Sign sg : kq.signs) {
                    if (sg.id.equals(call.param("id"))) return AttendanceApi.signJson(sg);
                }
                throw new ApiError(AttendanceApi.ERR_UNKNOWN, "unknown sign " + call.param("id"));
            }
        };
        api.register("api/kaoqin/sign_get.html", get);
        api.register("addon_kqx/api/sign_get.html", get);
    }
}
