// Stand-in for the IM server's web API (local runs and tests): the self area's endpoints - my
// profile fields (api/users/set.html, also the phone-notice flag no_disturbing_mobile) and my
// password (api/users/set_pwd.html, the old one checked) - and the remote search of users and
// groups (api/users/search.html, api/groups/search.html, 20 a page), the inner search of users,
// groups and departments (api/users/search_inner.html, api/groups/search_inner.html,
// api/orgs/dept_search, api/orgs/dept_path), the settings of one
// conversation (api/users/set_conversion.html: top, mute, background), the session-group tabs
// (api/chat/tag_save.html, tag_set.html, tag_delete.html; handed out as get_resource's chat_tag and,
// on each change, to the user's devices as a chat_update_tag notify), the client package on offer
// (api/common/package.html; its version is the login's packver), the login's client_ext (feedback_phone)
// and comments (api/comment/create.html), working on StandInState.
package standin.server;

import com.eldanix.base.util.encrypt.QDAES256;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import standin.server.StandInState.ConvSetting;
import standin.server.StandInState.Group;
import standin.server.StandInState.User;
import standin.server.WebApi.ApiError;

public final class SelfApi {

    /** The old password sent with set_pwd is not the user's. */
    static final String ERR_OLD_PWD = "1101";

    static final int PAGE_SIZE = 20;

    /** The support hotline that the login's client_ext hands out (the about and feedback screens). */
    public static final String FEEDBACK_PHONE = "4008001234";

    /** A tab or comment request that names no tab or carries no content. */
    static final String ERR_BAD_TAG = "1102";

    /** Session-group tabs of each server's users: state -> account -> tabs (QDTabEntity json, in sort order). */
    private static final Map<StandInState, Map<String, List<JsonObject>>> TAGS = new WeakHashMap<>();

    /** Comments made on each server: state -> comments (QDComment json plus m_type, m_id). */
    private static final Map<StandInState, List<JsonObject>> COMMENTS = new WeakHashMap<>();

    private SelfApi() {
    }

    /** The account's tabs (get_resource's chat_tag). */
    static synchronized List<JsonObject> tags(StandInState state, String account) {
        return TAGS.computeIfAbsent(state, k -> new ConcurrentHashMap<>()).computeIfAbsent(account, k -> new ArrayList<>());
    }

    public static JsonArray chatTags(StandInState state, String account) {
        JsonArray list = new JsonArray();
        synchronized (SelfApi.class) {
            for (JsonObject t : tags(state, account)) list.add(t.deepCopy());
        }
        return list;
    }

    /** The login's client_ext: a JSON string of client options (no spaces: props travel unescaped to the screens). */
    static String clientExt() {
        JsonObject ext = new JsonObject();
        ext.addProperty("feedback_phone", FEEDBACK_PHONE);
        return ext.toString();
    }

    public static synchronized List<JsonObject> comments(StandInState state) {
        return COMMENTS.computeIfAbsent(state, k -> new ArrayList<>());
    }

    static void register(WebApi api, StandInState state, Supplier<ImSocketServer> sockets) {
        registerChatSettings(api, state, sockets);
        // account -> no_disturbing_mobile (phone notices off while a PC is online)
        Map<String, Integer> noDisturbingMobile = new ConcurrentHashMap<>();
        // user_id, old_pwd, pwd (QDAES256.encryptPwd, pwd_type 2) -> true
        api.register("api/users/set_pwd.html", call -> {
            User u = requireUser(state, call.user("user_id"));
            synchronized (state) {
                if (!StandInCrypto.matches(call.param("old_pwd"), 2, u.password)) {
                    throw new ApiError(ERR_OLD_PWD, "原密码错误");
                }
                u.password = new String(QDAES256.decryptPwd(call.param("pwd")), StandardCharsets.UTF_8);
            }
            return true;
        });

        // key, org_id, page -> {list:[QDFriend]}: users other than the caller whose account, name or mobile holds key
        api.register("api/users/search.html", call -> {
            String me = call.user("user_id");
            String key = call.param("key");
            List<JsonObject> matches = new ArrayList<>();
            synchronized (state) {
                for (User u : state.users()) {
                    if (!u.account.equalsIgnoreCase(me) && !key.isEmpty()
                            && (contains(u.account, key) || contains(u.name, key) || contains(u.mobile, key))) {
                        matches.add(state.friendJson(me, u.account));
                    }
                }
            }
            return page(matches, call.param("page"));
        });

        // key, page -> {list:[QDGroup]}: groups whose name or id holds key
        api.register("api/groups/search.html", call -> {
            String key = call.param("key");
            Map<String, Group> all = new LinkedHashMap<>();
            List<JsonObject> matches = new ArrayList<>();
            synchronized (state) {
                for (User u : state.users()) {
                    for (Group g : state.groupsOf(u.account)) all.put(g.gid, g);
                }
                for (Group g : all.values()) {
                    if (!key.isEmpty() && (contains(g.name, key) || contains(g.gid, key))) matches.add(state.groupJson(g));
                }
            }
            return page(matches, call.param("page"));
        });

        // key, page -> {list:[QDFriend]}: the company's users whose account, name or mobile holds key
        api.register("api/users/search_inner.html", call -> {
            String me = call.user("user_id");
            String key = call.param("key");
            List<JsonObject> matches = new ArrayList<>();
            synchronized (state) {
                for (User u : state.users()) {
                    if (!key.isEmpty() && (contains(u.account, key) || contains(u.name, key) || contains(u.mobile, key))) {
                        matches.add(state.friendJson(me, u.account));
                    }
                }
            }
            return page(matches, call.param("page"));
        });

        // key, top (-1 = all) -> [QDGroup]: the caller's groups whose name holds key
        api.register("api/groups/search_inner.html", call -> {
            User u = requireUser(state, call.user("user_id"));
            String key = call.param("key");
            int top = call.param("top").isEmpty() ? -1 : Integer.parseInt(call.param("top"));
            JsonArray list = new JsonArray();
            synchronized (state) {
                for (Group g : state.groupsOf(u.account)) {
                    if (!key.isEmpty() && contains(g.name, key) && (top < 0 || list.size() < top)) list.add(state.groupJson(g));
                }
            }
            return list;
        });

        // key -> {list:[{gid, name, fullname}]}: departments whose name holds key
        api.register("api/orgs/dept_search", call -> {
            requireUser(state, call.user("user_id"));
            String key = call.param("key");
            JsonArray list = new JsonArray();
            synchronized (state) {
                for (StandInState.Dept d : allDepts(state, state.company().id)) {
                    if (!key.isEmpty() && contains(d.name, key)) {
                        JsonObject o = state.deptJson(d);
                        o.addProperty("gid", d.id);
                        list.add(o);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        // id -> [[{gid, name}, ...]]: the company, then the departments down to this one
        api.register("api/orgs/dept_path", call -> {
            requireUser(state, call.user("user_id"));
            if (state.dept(call.param("id")) == null) throw new ApiError(ERR_BAD_TAG, "no such department");
            JsonArray path = new JsonArray();
            synchronized (state) {
                path.add(node(state.company().id, state.company().name));
                for (StandInState.Dept d : state.deptPath(call.param("id"))) path.add(node(d.id, d.name));
            }
            JsonArray data = new JsonArray();
            data.add(path);
            return data;
        });

        // user_id + any of mobile, phone, email, title, intro, name, no_disturbing_mobile -> the stored values
        api.register("api/users/set.html", call -> {
            User u = requireUser(state, call.user("user_id"));
            synchronized (state) {
                for (Map.Entry<String, String> e : call.form.entrySet()) {
                    String v = e.getValue();
                    switch (e.getKey()) {
                        case "mobile": u.mobile = v; break;
                        case "phone": u.phone = v; break;
                        case "email": u.email = v; break;
                        case "title": u.title = v; break;
                        case "intro": u.intro = v; break;
                        case "name": u.name = v; break;
                        case "no_disturbing_mobile": noDisturbingMobile.put(u.account, Integer.parseInt(v)); break;
                        default: break;
                    }
                }
                JsonObject data = state.userJson(u);
                data.addProperty("no_disturbing_mobile", noDisturbingMobile.getOrDefault(u.account, 0) == 1);
                return data;
            }
        });

        // platform -> {version, file_path, desc, update_type, file_size}: the package on offer
        api.register("api/common/package.html", call -> state.company().client_package.deepCopy());
    }

    /** The account's devices get its tabs as a chat_update_tag notify, the list as Base64 of its JSON (QDMsgManager). */
    private static void tagsChanged(StandInState state, ImSocketServer sockets, String account) {
        JsonObject content = new JsonObject();
        content.addProperty("optype", "chat_update_tag");
        content.addProperty("list", Base64.getEncoder().encodeToString(chatTags(state, account).toString().getBytes(StandardCharsets.UTF_8)));
        ContactsApi.notify(state, sockets, account, account, content);
    }

    private static void registerChatSettings(WebApi api, StandInState state, Supplier<ImSocketServer> sockets) {
        // user_id, conversion_type (0 person, 1 group), conversion_id, is_top | no_disturbing_style | bgimg -> the QDConversation
        api.register("api/users/set_conversion.html", call -> {
            User u = requireUser(state, call.user("user_id"));
            int type = Integer.parseInt(call.param("conversion_type"));
            String id = call.param("conversion_id");
            if (id.isEmpty()) throw new ApiError(LoginChainApi.ERR_UNKNOWN_USER, "no conversion_id");
            ConvSetting c = state.setting(u.account, type, id);
            synchronized (state) {
                if (!call.param("is_top").isEmpty()) c.isTop = Integer.parseInt(call.param("is_top"));
                if (!call.param("no_disturbing_style").isEmpty()) c.noDisturbingStyle = Integer.parseInt(call.param("no_disturbing_style"));
                if (call.form.containsKey("bgimg")) c.bgimg = call.param("bgimg");
                JsonObject o = new JsonObject();
                o.addProperty("conversion_id", id);
                o.addProperty("conversion_type", type);
                o.addProperty("is_top", c.isTop);
                o.addProperty("no_disturbing_style", c.noDisturbingStyle);
                o.addProperty("bgimg", c.bgimg);
                return o;
            }
        });

        // JSON {id ("" = new), name, chats:[{type, id}]} -> true
        api.register("api/chat/tag_save.html", call -> {
            User u = requireUser(state, call.user("user_id"));
            JsonObject body = call.json == null ? new JsonObject() : call.json.getAsJsonObject();
            String id = body.has("id") ? body.get("id").getAsString() : "";
            String name = body.has("name") ? body.get("name").getAsString() : "";
            if (name.isEmpty()) throw new ApiError(ERR_BAD_TAG, "name is empty");
            synchronized (SelfApi.class) {
                List<JsonObject> tags = tags(state, u.account);
                JsonObject tag = find(tags, id);
                if (tag == null) {
                    if (!id.isEmpty()) throw new ApiError(ERR_BAD_TAG, "no such tag");
                    tag = new JsonObject();
                    tag.addProperty("id", "tag_" + UUID.randomUUID().toString().substring(0, 8));
                    tag.addProperty("status", 1);
                    tag.addProperty("sort", tags.size() + 1);
                    tags.add(tag);
                }
                tag.addProperty("name", name);
                tag.add("chats", body.has("chats") ? body.get("chats").deepCopy() : new JsonArray());
            }
            tagsChanged(state, sockets.get(), u.account);
            return true;
        });

        // JSON {tags:[{id, name, status, sort}]} -> true: status and order of the stored tabs (the built-in ones are the client's)
        api.register("api/chat/tag_set.html", call -> {
            User u = requireUser(state, call.user("user_id"));
            JsonObject body = call.json == null ? new JsonObject() : call.json.getAsJsonObject();
            synchronized (SelfApi.class) {
                List<JsonObject> tags = tags(state, u.account);
                if (body.has("tags")) {
                    for (JsonElement e : body.getAsJsonArray("tags")) {
                        JsonObject t = find(tags, e.getAsJsonObject().get("id").getAsString());
                        if (t == null) continue;
                        t.addProperty("status", e.getAsJsonObject().get("status").getAsInt());
                        t.addProperty("sort", e.getAsJsonObject().get("sort").getAsInt());
                    }
                }
                tags.sort((a, b) -> Integer.compare(a.get("sort").getAsInt(), b.get("sort").getAsInt()));
            }
            tagsChanged(state, sockets.get(), u.account);
            return true;
        });

        // id -> true
        api.register("api/chat/tag_delete.html", call -> {
            User u = requireUser(state, call.user("user_id"));
            synchronized (SelfApi.class) {
                List<JsonObject> tags = tags(state, u.account);
                JsonObject t = find(tags, call.param("id"));
                if (t == null) throw new ApiError(ERR_BAD_TAG, "no such tag");
                tags.remove(t);
            }
            tagsChanged(state, sockets.get(), u.account);
            return true;
        });

        // m_type, m_id, intro, create_uid, create_uname, ats (json), attachs (json) -> the QDComment
        api.register("api/comment/create.html", call -> {
            User u = requireUser(state, call.user("create_uid"));
            if (call.param("intro").trim().isEmpty() && call.param("attachs").replace("[]", "").isEmpty()) {
                throw new ApiError(ERR_BAD_TAG, "empty comment");
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", UUID.randomUUID().toString());
            c.addProperty("m_type", call.param("m_type"));
            c.addProperty("m_id", call.param("m_id"));
            c.addProperty("intro", call.param("intro"));
            JsonObject creator = new JsonObject();
            creator.addProperty("id", u.account);
            creator.addProperty("name", u.name);
            creator.addProperty("avatar", "");
            c.add("creator", creator);
            c.add("ats", parseArray(call.param("ats")));
            c.add("attachs", parseArray(call.param("attachs")));
            c.addProperty("create_time", System.currentTimeMillis() / 1000);
            comments(state).add(c);
            return c;
        });
    }

    /** The departments under parent, each followed by its own. */
    private static List<StandInState.Dept> allDepts(StandInState state, String parent) {
        List<StandInState.Dept> list = new ArrayList<>();
        for (StandInState.Dept d : state.childDepts(parent)) {
            list.add(d);
            list.addAll(allDepts(state, d.id));
        }
        return list;
    }

    private static JsonObject node(String gid, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", gid);
        o.addProperty("name", name);
        return o;
    }

    private static JsonArray parseArray(String json) {
        if (json.isEmpty()) return new JsonArray();
        return com.google.gson.JsonParser.parseString(json).getAsJsonArray();
    }

    private static JsonObject find(List<JsonObject> tags, String id) {
        for (JsonObject t : tags) {
            if (t.get("id").getAsString().equals(id)) return t;
        }
        return null;
    }

    /** One page (1-based, PAGE_SIZE long) of the matches, as {list:[...]}. */
    static JsonObject page(List<JsonObject> matches, String page) {
        int p = page.isEmpty() ? 1 : Math.max(1, Integer.parseInt(page));
        JsonArray list = new JsonArray();
        for (int i = (p - 1) * PAGE_SIZE; i < Math.min(matches.size(), p * PAGE_SIZE); i++) list.add(matches.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    static boolean contains(String value, String key) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    static User requireUser(StandInState state, String id) throws ApiError {
        User u = state.user(id);
        if (u == null) throw new ApiError(LoginChainApi.ERR_UNKNOWN_USER, "unknown user " + id);
        return u;
    }
}
