// Stand-in for the IM server's work-tab web API (local runs and tests): the to-do inbox (pending,
// handled, search, mark done, delete, the module workbench and its filters), the portals with their
// showcase sections, the app lists, the user's own app grid, self-service apps and the app-visit log,
// kept in memory per StandInState; and the link card a shared web page sends (api/message/send_custom.html).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.WeakHashMap;

import standin.server.WebApi.ApiError;
import standin.server.WebApi.Call;

public final class WorkApi {

    /** An unknown to-do gid. */
    static final String ERR_UNKNOWN_INBOX = "3001";

    private static final Map<StandInState, WorkApi> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());

    /** A to-do of one user: role 1 = to handle, 2 = started by the user; status 0 = pending, else handled. */
    public static final class Inbox {
        public String gid;
        public String owner;
        public String mType;
        public int role = 1;
        public int status;
        public String title;
        public String url;
        public String priority = "1";
        public long createTime = System.currentTimeMillis() / 1000;
    }

    /** An app of the org's app list. */
    public static final class App {
        public String gid;
        public String code;
        public String name;
        public String groupName;
        public String url;
        public int targetType = 1;
    }

    public final List<Inbox> inbox = new ArrayList<>();
    public final Map<String, String> modules = new LinkedHashMap<>();
    public final List<App> apps = new ArrayList<>();
    /** user -> app codes of the user's own grid. */
    public final Map<String, List<String>> customApps = new LinkedHashMap<>();
    /** "user app_id app_name" per visit. */
    public final List<String> visits = new ArrayList<>();
    private int nextId = 1;

    private WorkApi() {
        modules.put("oa", "OA");
        modules.put("crm", "CRM");
        addApp("mail", "Mail", "Office", "qdim://email");
        addApp("notice", "Notice", "Office", "https://apps.example/notice?org=[org_id]");
        addApp("report", "Report", "Data", "https://apps.example/report");
        // the homes of the app's own screens, each by its qdim link (README)
        addApp("calendar", "Calendar", "Work", "qdim://calendar");
        addApp("tasks", "Tasks", "Work", "qdim://tasks");
        addApp("meetings", "Meetings", "Work", "qdim://meetings");
        addApp("rooms", "Meeting rooms", "Work", "qdim://rooms");
        addApp("cloud", "Cloud drive", "Work", "qdim://cloud");
        addApp("clock", "Clock", "Work", "qdim://kq");
        addApp("punch", "Shift check-in", "Work", "qdim://punch");
        addApp("signs", "Sign reports", "Work", "qdim://signs");
    }

    /** The work data of this server state. */
    public static WorkApi of(StandInState state) {
        synchronized (BY_STATE) {
            return BY_STATE.computeIfAbsent(state, s -> new WorkApi());
        }
    }

    public synchronized App addApp(String code, String name, String groupName, String url) {
        App a = new App();
        a.gid = "app" + nextId++;
        a.code = code;
        a.name = name;
        a.groupName = groupName;
        a.url = url;
        apps.add(a);
        return a;
    }

    public synchronized Inbox addInbox(String owner, String mType, int role, String title, String url) {
        Inbox i = new Inbox();
        i.gid = "inbox" + nextId++;
        i.owner = owner;
        i.mType = mType;
        i.role = role;
        i.title = title;
        i.url = url;
        inbox.add(i);
        return i;
    }

    public synchronized Inbox inbox(String gid) {
        for (Inbox i : inbox) if (i.gid.equals(gid)) return i;
        return null;
    }

    /** The row the client lists: msg is the message JSON whose body.extdata is Base64 of the app card. */
    private static JsonObject inboxJson(Inbox i) {
        JsonObject card = new JsonObject();
        JsonArray header = new JsonArray();
        JsonObject title = new JsonObject();
        title.addProperty("title", i.title);
        header.add(title);
        card.add("header", header);
        JsonObject target = new JsonObject();
        target.addProperty("url", i.url);
        card.add("target", target);
        JsonObject body = new JsonObject();
        body.addProperty("extdata", Base64.getEncoder().encodeToString(card.toString().getBytes(StandardCharsets.UTF_8)));
        JsonObject msg = new JsonObject();
        msg.add("body", body);
        JsonObject row = new JsonObject();
        row.addProperty("gid", i.gid);
        row.addProperty("m_type", i.mType);
        row.addProperty("role", i.role);
        row.addProperty("status", i.status);
        row.addProperty("priority", i.priority);
        row.addProperty("create_time", i.createTime);
        row.addProperty("msg", msg.toString());
        return row;
    }

    private static JsonObject listOf(JsonArray rows) {
        JsonObject data = new JsonObject();
        data.add("list", rows);
        return data;
    }

    private Inbox owned(Call call, String account) throws ApiError {
        Inbox i = inbox(call.param("gid"));
        if (i == null || !i.owner.equals(account)) throw new ApiError(ERR_UNKNOWN_INBOX, "unknown inbox " + call.param("gid"));
        return i;
    }

    private JsonObject appJson(App a, boolean portalShape) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", a.gid);
        o.addProperty("code", a.code);
        o.addProperty("name", a.name);
        if (portalShape) {
            o.addProperty("mobile_icon", "");
            o.addProperty("mobile_target_url", a.url);
            o.addProperty("mobile_target_type", a.targetType);
        } else {
            o.addProperty("group_name", a.groupName);
            o.addProperty("url", a.url);
            o.addProperty("icon", "");
        }
        return o;
    }

    private JsonArray customAppsJson(String account) {
        JsonArray list = new JsonArray();
        for (String code : customApps.getOrDefault(account, Collections.emptyList())) {
            for (App a : apps) if (a.code.equals(code)) list.add(appJson(a, true));
        }
        return list;
    }

    static void register(WebApi api, StandInState state) {
        WorkApi work = of(state);

        // -> [{id, name, count}]: "-1" (all) first, then each module with the user's pending count
        api.register("api/inbox/module_list.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (work) {
                JsonArray list = new JsonArray();
                int all = 0;
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Inbox i : work.inbox) {
                    if (!i.owner.equals(account) || i.role != 1 || i.status != 0) continue;
                    all++;
                    counts.merge(i.mType, 1, Integer::sum);
                }
                JsonObject allModule = new JsonObject();
                allModule.addProperty("id", "-1");
                allModule.addProperty("name", "All");
                allModule.addProperty("count", all);
                list.add(allModule);
                for (Map.Entry<String, String> m : work.modules.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", m.getKey());
                    o.addProperty("name", m.getValue());
                    o.addProperty("count", counts.getOrDefault(m.getKey(), 0));
                    list.add(o);
                }
                return list;
            }
        });

        // m_type (-1 or empty = every module) -> [{id, name, is_multi, list:[{id, name}]}]: the fields a to-do can be
        // filtered on, with the values the user's to-dos of that module have
        api.register("api/inbox/scen_list.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            String mType = call.param("m_type");
            TreeSet<String> priorities = new TreeSet<>();
            synchronized (work) {
                for (Inbox i : work.inbox) {
                    if (i.owner.equals(account) && (mType.isEmpty() || "-1".equals(mType) || mType.equals(i.mType))) priorities.add(i.priority);
                }
            }
            JsonArray options = new JsonArray();
            for (String v : priorities) {
                JsonObject o = new JsonObject();
                o.addProperty("id", v);
                o.addProperty("name", "1".equals(v) ? "High" : "2".equals(v) ? "Low" : v);
                options.add(o);
            }
            JsonObject priority = new JsonObject();
            priority.addProperty("id", "priority");
            priority.addProperty("name", "Priority");
            priority.addProperty("is_multi", 1);
            priority.add("list", options);
            JsonArray list = new JsonArray();
            list.add(priority);
            return list;
        });

        // role (-1 = any), all=1 (every module) or m_type, status, priority -> {list:[row]}
        api.register("api/inbox/inbox_list.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            String role = call.param("role");
            String mType = call.param("m_type");
            String status = call.param("status");
            String priority = call.param("priority");
            boolean all = "1".equals(call.param("all"));
            JsonArray rows = new JsonArray();
            synchronized (work) {
                for (Inbox i : work.inbox) {
                    if (!i.owner.equals(account)) continue;
                    if (!role.isEmpty() && !"-1".equals(role) && !role.equals(String.valueOf(i.role))) continue;
                    if (!all && !mType.isEmpty() && !"-1".equals(mType) && !mType.equals(i.mType)) continue;
                    if (!status.isEmpty() && ("0".equals(status) ? i.status != 0 : i.status == 0)) continue;
                    if (!priority.isEmpty() && !("," + priority + ",").contains("," + i.priority + ",")) continue;
                    rows.add(inboxJson(i));
                }
            }
            return listOf(rows);
        });

        // key (title search), status 0 pending / 1 handled, page (20 a page, from 1) -> {list:[row]}
        api.register("api/inbox/list.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            String key = call.param("key");
            int status = call.param("status").isEmpty() ? 0 : Integer.parseInt(call.param("status"));
            int page = call.param("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(call.param("page")));
            List<Inbox> match = new ArrayList<>();
            synchronized (work) {
                for (Inbox i : work.inbox) {
                    if (!i.owner.equals(account) || i.role != 1) continue;
                    if ((status == 0) != (i.status == 0)) continue;
                    if (!key.isEmpty() && !i.title.contains(key)) continue;
                    match.add(i);
                }
            }
            JsonArray rows = new JsonArray();
            for (int n = (page - 1) * 20; n < Math.min(match.size(), page * 20); n++) rows.add(inboxJson(match.get(n)));
            return listOf(rows);
        });

        // gid, status -> marks the to-do
        api.register("api/inbox/set_status.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (work) {
                work.owned(call, account).status = Integer.parseInt(call.param("status"));
            }
            return new JsonObject();
        });

        // gid -> removes the to-do
        api.register("api/inbox/delete.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (work) {
                work.inbox.remove(work.owned(call, account));
            }
            return new JsonObject();
        });

        // user_id -> [QDPortal]: one native portal of the company
        api.register("api/users/get_portal.html", call -> {
            LoginChainApi.requireUser(state, call);
            JsonObject portal = new JsonObject();
            portal.addProperty("id", "portal1");
            portal.addProperty("org_id", state.company().id);
            portal.addProperty("title", state.company().name);
            portal.addProperty("type", 2);
            portal.addProperty("url", "");
            JsonArray list = new JsonArray();
            list.add(portal);
            return list;
        });

        // org_id, portal_id, user_id -> {title, avatar, showcase:[app grid (1), own app grid (6)]}
        api.register("api/portal/get.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            if (!"portal1".equals(call.param("portal_id"))) throw new ApiError("3002", "unknown portal " + call.param("portal_id"));
            JsonObject data = new JsonObject();
            data.addProperty("title", state.company().name);
            data.addProperty("avatar", "");
            JsonArray showcase = new JsonArray();
            synchronized (work) {
                JsonObject grid = new JsonObject();
                grid.addProperty("gid", "showcase1");
                grid.addProperty("type", 1);
                grid.addProperty("title", "Apps");
                grid.addProperty("layout", 2);
                JsonArray list = new JsonArray();
                for (App a : work.apps) list.add(work.appJson(a, true));
                grid.add("list", list);
                showcase.add(grid);
                JsonObject own = new JsonObject();
                own.addProperty("gid", "showcase2");
                own.addProperty("type", 6);
                own.addProperty("title", "My apps");
                own.add("list", work.customAppsJson(account));
                showcase.add(own);
            }
            data.add("showcase", showcase);
            return data;
        });

        // org_id, user_id, is_detail -> [QDSelfApp] grouped by group_name
        api.register("api/users/get_apps.html", call -> {
            LoginChainApi.requireUser(state, call);
            JsonArray list = new JsonArray();
            synchronized (work) {
                for (App a : work.apps) list.add(work.appJson(a, false));
            }
            return list;
        });

        // showcase_id, user_id, value "a,b," -> the user's own apps now
        api.register("api/portal/set_custom_showcase.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            List<String> codes = new ArrayList<>();
            for (String c : call.param("value").split(",")) if (!c.isEmpty()) codes.add(c);
            synchronized (work) {
                work.customApps.put(account, codes);
                return work.customAppsJson(account);
            }
        });

        // user_id, org_id (category) -> [{gid, name, sort, apps:[QDSelfApp]}]
        api.register("api/portal/app_list.html", call -> {
            LoginChainApi.requireUser(state, call);
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            synchronized (work) {
                for (App a : work.apps) groups.computeIfAbsent(a.groupName, g -> new JsonArray()).add(work.appJson(a, false));
            }
            JsonArray list = new JsonArray();
            int sort = 0;
            for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("gid", g.getKey());
                o.addProperty("name", g.getKey());
                o.addProperty("sort", sort++);
                o.add("apps", g.getValue());
                list.add(o);
            }
            return list;
        });

        // app_id, app_name, platform -> logs the visit
        api.register("api/analyse/log_app.html", call -> {
            String account = call.user("user_id");
            synchronized (work) {
                work.visits.add(account + " " + call.param("app_id") + " " + call.param("app_name"));
            }
            return new JsonObject();
        });

        // sender, recver (JSON [{id, name}]), title, desc, icon, url, url_mobile -> a link card
        // ("custom" {type:"link", data}) from the sender in each receiver's person conversation
        api.register("api/message/send_custom.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            JsonObject data = new JsonObject();
            for (String key : new String[]{"title", "desc", "icon", "url", "url_mobile"}) data.addProperty(key, call.param(key));
            data.addProperty("target_type", 0);
            data.addProperty("foot_title", "");
            JsonObject content = new JsonObject();
            content.addProperty("type", "link");
            content.add("data", data);
            JsonArray recvers = call.param("recver").isEmpty() ? new JsonArray() : JsonParser.parseString(call.param("recver")).getAsJsonArray();
            synchronized (state) {
                for (JsonElement r : recvers) {
                    String to = r.getAsJsonObject().get("id").getAsString();
                    if (state.user(to) == null) throw new ApiError(LoginChainApi.ERR_UNKNOWN_USER, "unknown user " + to);
                }
                for (JsonElement r : recvers) {
                    StandInState.Message m = new StandInState.Message();
                    m.msgid = UUID.randomUUID().toString();
                    m.from = account;
                    m.to = r.getAsJsonObject().get("id").getAsString();
                    m.type = "custom";
                    m.content = content;
                    state.addMessage(state.personConversation(account, m.to), m);
                    state.enqueue(m.to, m);
                }
            }
            return new JsonObject();
        });
    }
}
