// Stand-in for the IM server's task and meeting web API (local runs and tests): tasks
// (api/task/*.html: list, create, update, get, delete, status, deal status, urge), a task's discussion group
// (api/groups/get_targetgroup.html) and meetings
// (api/meeting create, addon_meeting/api/index.html list, read.html detail), kept in memory per StandInState.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.server.WebApi.ApiError;
import standin.server.WebApi.Call;

public final class TasksApi {

    static final String ERR_UNKNOWN_TASK = "3101";
    static final String ERR_NO_TITLE = "3102";
    static final String ERR_UNKNOWN_MEETING = "3103";

    private static final Map<StandInState, TasksApi> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());

    /** A task; assign/cc are JSON arrays [{id, name, status}]. status 0 = ongoing, 1 = done. */
    public static final class Task {
        public String id;
        public String pid = "";
        public String name;
        public String creator;
        public long createTime = System.currentTimeMillis() / 1000;
        public long endTime;
        public int isRemind;
        public String remindData = "[]";
        public JsonArray assign = new JsonArray();
        public JsonArray cc = new JsonArray();
        public JsonArray attachs = new JsonArray();
        public int status;
        public int urged;
    }

    /** A meeting; users is [{id, name, avatar}]. */
    public static final class Meeting {
        public String id;
        public String title;
        public String content;
        public String creator;
        public long startTime;
        public long endTime;
        public String ver;
        public JsonArray users = new JsonArray();
    }

    public final List<Task> tasks = new ArrayList<>();
    public final List<Meeting> meetings = new ArrayList<>();
    /** "target_type:target_id" -> the group made for that target. */
    public final Map<String, StandInState.Group> targetGroups = new java.util.HashMap<>();
    private int nextId = 1;

    public static TasksApi of(StandInState state) {
        synchronized (BY_STATE) {
            return BY_STATE.computeIfAbsent(state, s -> new TasksApi());
        }
    }

    public synchronized Task task(String id) {
        for (Task t : tasks) if (t.id.equals(id)) return t;
        return null;
    }

    private static JsonArray array(String json) {
        if (json == null || json.isEmpty()) return new JsonArray();
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean contains(JsonArray people, String account) {
        for (JsonElement e : people) {
            if (e.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(account)) return true;
        }
        return false;
    }

    private static JsonObject person(StandInState state, String account) {
        JsonObject o = new JsonObject();
        o.addProperty("id", account);
        StandInState.User u = state.user(account);
        o.addProperty("name", u == null ? account : u.name);
        return o;
    }

    private JsonObject taskJson(StandInState state, Task t, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("pid", t.pid);
        o.addProperty("name", t.name);
        o.addProperty("create_time", t.createTime);
        o.addProperty("end_time", t.endTime);
        o.addProperty("is_remind", t.isRemind);
        o.add("remind_data", array(t.remindData));
        o.add("creator", person(state, t.creator));
        o.add("assign", t.assign);
        o.add("cc", t.cc);
        o.add("attachs", t.attachs);
        o.addProperty("attachs_count", t.attachs.size());
        o.addProperty("status", t.status);
        o.addProperty("isExecutor", contains(t.assign, viewer));
        o.addProperty("isCC", contains(t.cc, viewer));
        JsonArray childs = new JsonArray();
        for (Task c : tasks) if (c.pid.equals(t.id)) childs.add(taskJson(state, c, viewer));
        o.addProperty("childs_count", childs.size());
        o.add("childs", childs);
        return o;
    }

    private static JsonArray withStatus(JsonArray people) {
        for (JsonElement e : people) {
            JsonObject p = e.getAsJsonObject();
            if (!p.has("status")) p.addProperty("status", 0);
        }
        return people;
    }

    private void fill(Task t, Call call) throws ApiError {
        String name = call.param("name").trim();
        if (name.isEmpty()) throw new ApiError(ERR_NO_TITLE, "a task needs a title");
        t.name = name;
        if (!call.param("pid").isEmpty()) t.pid = call.param("pid");
        if (!call.param("end_time").isEmpty()) t.endTime = Long.parseLong(call.param("end_time"));
        t.isRemind = call.param("is_remind").equals("1") ? 1 : 0;
        t.remindData = call.param("remind_data");
        t.assign = withStatus(array(call.param("assign")));
        t.cc = array(call.param("cc"));
        t.attachs = array(call.param("attachs"));
    }

    private Task visible(Call call, String account) throws ApiError {
        Task t = task(call.param("id"));
        if (t == null || !(t.creator.equals(account) || contains(t.assign, account) || contains(t.cc, account))) {
            throw new ApiError(ERR_UNKNOWN_TASK, "unknown task " + call.param("id"));
        }
        return t;
    }

    private JsonObject meetingJson(StandInState state, Meeting m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("title", m.title);
        o.addProperty("content", m.content);
        o.addProperty("start_time", m.startTime);
        o.addProperty("end_time", m.endTime);
        o.addProperty("ver", m.ver);
        // the join page: the web meeting (ver 2) on the meeting server, else the audio room with the caller's role
        o.addProperty("mobile_url", "2".equals(m.ver) ? "[meeting_server]/addon_meeting/mobile/room.html?meeting_id=" + m.id
                : "[webserver]/addon_meeting/mobile/av.html?meeting_id=" + m.id + "&role=[role]");
        o.add("creator", person(state, m.creator));
        o.add("users", m.users);
        return o;
    }

    static void register(WebApi api, StandInState state) {
        TasksApi t = of(state);

        // key, flag (0 created, 1 assigned, 2 copied), status -> {list}
        api.register("api/task/list.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            int flag = call.param("flag").isEmpty() ? 0 : Integer.parseInt(call.param("flag"));
            int status = call.param("status").isEmpty() ? -1 : Integer.parseInt(call.param("status"));
            synchronized (t) {
                JsonArray list = new JsonArray();
                for (Task task : t.tasks) {
                    boolean mine = flag == 0 ? task.creator.equals(account)
                            : flag == 1 ? contains(task.assign, account) : contains(task.cc, account);
                    if (!mine || (status >= 0 && task.status != status)) continue;
                    list.add(t.taskJson(state, task, account));
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
        });

        api.register("api/task/create.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (t) {
                Task task = new Task();
                t.fill(task, call);
                if (!task.pid.isEmpty() && t.task(task.pid) == null) throw new ApiError(ERR_UNKNOWN_TASK, "unknown parent " + task.pid);
                task.id = "task" + t.nextId++;
                task.creator = account;
                if (task.assign.size() == 0) task.assign = withStatus(array("[" + person(state, account) + "]"));
                t.tasks.add(task);
                return t.taskJson(state, task, account);
            }
        });

        api.register("api/task/update.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (t) {
                Task task = t.visible(call, account);
                t.fill(task, call);
                return t.taskJson(state, task, account);
            }
        });

        api.register("api/task/get.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (t) {
                return t.taskJson(state, t.visible(call, account), account);
            }
        });

        api.register("api/task/delete.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (t) {
                Task task = t.visible(call, account);
                t.tasks.removeIf(x -> x == task || x.pid.equals(task.id));
                return "";
            }
        });

        // the creator finishes (1) or restarts (0) the task
        api.register("api/task/set_status.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (t) {
                Task task = t.visible(call, account);
                task.status = Integer.parseInt(call.param("status"));
                return "";
            }
        });

        // an assignee marks their own part done
        api.register("api/task/set_deal_status.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (t) {
                Task task = t.visible(call, account);
                for (JsonElement e : task.assign) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("id").getAsString().equalsIgnoreCase(account)) p.addProperty("status", Integer.parseInt(call.param("status")));
                }
                return "";
            }
        });

        api.register("api/task/remind.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (t) {
                t.visible(call, account).urged++;
                return "";
            }
        });

        // JSON {target_type, target_id, target_name, members, owner} -> the group of that target (a task's
        // discussion is target_type 2), made on the first call with the owner and members
        api.register("api/groups/get_targetgroup.html", call -> {
            LoginChainApi.requireUser(state, call);
            JsonObject body = call.json.getAsJsonObject();
            String key = body.get("target_type").getAsString() + ":" + body.get("target_id").getAsString();
            synchronized (t) {
                StandInState.Group g = t.targetGroups.get(key);
                if (g == null) {
                    g = new StandInState.Group();
                    g.gid = "tg" + t.nextId++;
                    g.name = body.get("target_name").getAsString();
                    g.owner = body.get("owner").getAsString();
                    g.createTime = System.currentTimeMillis() / 1000;
                    g.members.add(g.owner);
                    for (JsonElement m : body.getAsJsonArray("members")) if (!g.members.contains(m.getAsString())) g.members.add(m.getAsString());
                    state.putGroup(g);
                    t.targetGroups.put(key, g);
                }
                JsonObject o = state.groupJson(g);
                o.addProperty("target_type", body.get("target_type").getAsInt());
                o.addProperty("target_id", body.get("target_id").getAsString());
                return o;
            }
        });

        // title, content, start_time, end_time (s), users [{id, name, avatar}], ver -> the meeting
        api.register("api/meeting", call -> {
            String account = LoginChainApi.requireUser(state, call);
            if (call.param("title").trim().isEmpty()) throw new ApiError(ERR_NO_TITLE, "a meeting needs a title");
            synchronized (t) {
                Meeting m = new Meeting();
                m.id = "meeting" + t.nextId++;
                m.title = call.param("title");
                m.content = call.param("content");
                m.creator = account;
                m.startTime = Long.parseLong(call.param("start_time"));
                m.endTime = Long.parseLong(call.param("end_time"));
                m.ver = call.param("ver");
                m.users = array(call.param("users"));
                t.meetings.add(m);
                return t.meetingJson(state, m);
            }
        });

        // user_id, all, status (1 not ended, 0 ended) -> {list} of the user's meetings
        api.register("addon_meeting/api/index.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            boolean ended = call.param("status").equals("0");
            long now = System.currentTimeMillis() / 1000;
            synchronized (t) {
                JsonArray list = new JsonArray();
                for (Meeting m : t.meetings) {
                    if (!m.creator.equals(account) && !contains(m.users, account)) continue;
                    if ((m.endTime < now) != ended) continue;
                    list.add(t.meetingJson(state, m));
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
        });

        api.register("addon_meeting/api/read.html", call -> {
            LoginChainApi.requireUser(state, call);
            synchronized (t) {
                for (Meeting m : t.meetings) if (m.id.equals(call.param("meeting_id"))) return t.meetingJson(state, m);
                throw new ApiError(ERR_UNKNOWN_MEETING, "unknown meeting " + call.param("meeting_id"));
            }
        });
    }
}
