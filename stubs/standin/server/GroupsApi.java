// Stand-in for the IM server's group web API (local runs and tests): create a group, its info and
// members, settings (name, description, mute, invite type, robots), member settings (nickname,
// mute), members added/removed, owner and managers, notices, leave and disband, robots, group
// files and folders (list, search, new folder, rename, move, delete) — each on
// StandInState, answered in the shapes QDGroupManager parses.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInState.Group;
import standin.server.WebApi.ApiError;
import standin.server.WebApi.Call;

final class GroupsApi {
    static final String ERR_NO_GROUP = "2001";
    static final String ERR_NOT_ALLOWED = "2002";

    /** What the group record in StandInState does not hold. */
    static final class Extra {
        final Map<String, Integer> isMute = new HashMap<>();
        final Map<String, Integer> inviteType = new HashMap<>();
        final Map<String, Integer> isRobot = new HashMap<>();
        /** gid -> account -> nickname / mute expiry. */
        final Map<String, Map<String, String>> nicknames = new HashMap<>();
        final Map<String, Map<String, Integer>> mutes = new HashMap<>();
        final Map<String, List<JsonObject>> notices = new HashMap<>();
        /** gid -> ids of the robots in use; group files and folders by their gid. */
        final Map<String, List<String>> robotsInUse = new HashMap<>();
        final Map<String, JsonObject> files = new java.util.LinkedHashMap<>();
        int nextId = 1;
    }

    /** Each server's Extra, for the group files of the common upload (UploadApi). */
    static final Map<StandInState, Extra> EXTRAS = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private GroupsApi() {
    }

    static void register(WebApi api, StandInState state) {
        Extra x = new Extra();
        EXTRAS.put(state, x);

        // name, owner, members (JSON array), avatar -> QDGroup
        api.register("api/groups/create.html", call -> {
            String owner = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = new Group();
                g.gid = "g" + System.currentTimeMillis() + "_" + (x.nextId++);
                g.name = call.param("name");
                g.owner = owner;
                g.avatar = call.param("avatar");
                g.createTime = System.currentTimeMillis() / 1000;
                g.members.add(owner);
                for (String m : accounts(call.param("members"))) {
                    if (!g.members.contains(m) && state.user(m) != null) g.members.add(m);
                }
                state.putGroup(g);
                return groupJson(state, x, g);
            }
        });

        // group_id, user_ver -> {user_ver, members:[QDGroupMember]}
        api.register("api/groups/get.html", call -> {
            synchronized (state) {
                Group g = requireGroup(state, call);
                JsonObject data = new JsonObject();
                data.addProperty("user_ver", String.valueOf(g.userVer));
                JsonArray members = new JsonArray();
                for (String m : g.members) members.add(memberJson(state, x, g, m));
                data.add("members", members);
                return data;
            }
        });

        // group_id, user_id and one of name, description, avatar, is_mute, invite_type, enable_imrobot -> QDGroup
        api.register("api/groups/set.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = requireGroup(state, call);
                requireManager(g, user);
                if (call.form.containsKey("name")) g.name = call.param("name");
                if (call.form.containsKey("description")) g.description = call.param("description");
                if (call.form.containsKey("avatar")) g.avatar = call.param("avatar");
                if (call.form.containsKey("is_mute")) x.isMute.put(g.gid, Integer.parseInt(call.param("is_mute")));
                if (call.form.containsKey("invite_type")) x.inviteType.put(g.gid, Integer.parseInt(call.param("invite_type")));
                if (call.form.containsKey("enable_imrobot")) x.isRobot.put(g.gid, Integer.parseInt(call.param("enable_imrobot")));
                g.groupVer++;
                return groupJson(state, x, g);
            }
        });

        // group_id, user_id (the member), nickname | mute_expire -> {py_first, nickname, mute_expire}
        api.register("api/groups/set_member.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = requireGroup(state, call);
                if (!g.members.contains(user)) throw new ApiError(ERR_NOT_ALLOWED, "not a member");
                if (call.form.containsKey("nickname")) {
                    x.nicknames.computeIfAbsent(g.gid, k -> new HashMap<>()).put(user, call.param("nickname"));
                }
                if (call.form.containsKey("mute_expire")) {
                    String caller = call.headers.getFirst("uid");
                    if (caller != null && !g.owner.equals(caller) && !g.managers.contains(caller)) {
                        throw new ApiError(ERR_NOT_ALLOWED, "only the owner and managers");
                    }
                    if (g.owner.equals(user) || g.managers.contains(user)) {
                        throw new ApiError(ERR_NOT_ALLOWED, "owner and managers cannot be muted");
                    }
                    x.mutes.computeIfAbsent(g.gid, k -> new HashMap<>()).put(user, Integer.parseInt(call.param("mute_expire")));
                }
                g.userVer++;
                JsonObject o = memberJson(state, x, g, user);
                String nick = x.nicknames.getOrDefault(g.gid, new HashMap<>()).get(user);
                o.addProperty("py_first", StandInState.pyFirst(nick == null || nick.isEmpty() ? state.user(user).name : nick));
                return o;
            }
        });

        // group_id, user_id, members (JSON array) -> [QDGroupMember] of the added
        api.register("api/groups/add_member.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = requireGroup(state, call);
                if (!g.members.contains(user)) throw new ApiError(ERR_NOT_ALLOWED, "not a member");
                String raw = call.param("members").isEmpty() ? call.param("account") : call.param("members");
                JsonArray added = new JsonArray();
                for (String m : accounts(raw)) {
                    if (!g.members.contains(m) && state.user(m) != null) {
                        g.members.add(m);
                        added.add(memberJson(state, x, g, m));
                    }
                }
                g.userVer++;
                return added;
            }
        });

        // group_id, members (JSON array) -> [removed accounts]
        api.register("api/groups/remove_member.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = requireGroup(state, call);
                requireManager(g, user);
                JsonArray removed = new JsonArray();
                for (String m : accounts(call.param("members"))) {
                    if (m.equals(g.owner) || (g.managers.contains(m) && !g.owner.equals(user))) continue;
                    if (g.members.remove(m)) {
                        g.managers.remove(m);
                        removed.add(m);
                    }
                }
                g.userVer++;
                return removed;
            }
        });

        // group_id, owner
        api.register("api/groups/set_owner.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = requireGroup(state, call);
                if (!g.owner.equals(user)) throw new ApiError(ERR_NOT_ALLOWED, "only the owner");
                String owner = call.param("owner");
                if (!g.members.contains(owner)) throw new ApiError(ERR_NOT_ALLOWED, "not a member");
                g.owner = owner;
                g.managers.remove(owner);
                g.userVer++;
                return new JsonObject();
            }
        });

        // group_id, role (1 manager, 0 member), manager (JSON array)
        api.register("api/groups/set_manager.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = requireGroup(state, call);
                if (!g.owner.equals(user)) throw new ApiError(ERR_NOT_ALLOWED, "only the owner");
                int role = Integer.parseInt(call.param("role"));
                for (String m : accounts(call.param("manager"))) {
                    if (!g.members.contains(m) || m.equals(g.owner)) continue;
                    g.managers.remove(m);
                    if (role == 1) g.managers.add(m);
                }
                g.userVer++;
                return new JsonObject();
            }
        });

        // group_id -> [QDGroupMember] of the muted
        api.register("api/groups/get_mute.html", call -> {
            synchronized (state) {
                Group g = requireGroup(state, call);
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Integer> e : x.mutes.getOrDefault(g.gid, new HashMap<>()).entrySet()) {
                    if (e.getValue() != 0 && g.members.contains(e.getKey())) list.add(memberJson(state, x, g, e.getKey()));
                }
                return list;
            }
        });

        // group_id, user_id
        api.register("api/groups/leave.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = requireGroup(state, call);
                if (g.owner.equals(user)) throw new ApiError(ERR_NOT_ALLOWED, "the owner disbands instead");
                g.members.remove(user);
                g.managers.remove(user);
                g.userVer++;
                return new JsonObject();
            }
        });

        // group_id
        api.register("api/groups/delete.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = requireGroup(state, call);
                if (!g.owner.equals(user)) throw new ApiError(ERR_NOT_ALLOWED, "only the owner");
                state.removeGroup(g.gid);
                return new JsonObject();
            }
        });

        // group_id -> [QDGroupNotice], newest first
        api.register("api/groups/notice_list.html", call -> {
            synchronized (state) {
                Group g = requireGroup(state, call);
                JsonArray list = new JsonArray();
                List<JsonObject> notices = x.notices.getOrDefault(g.gid, new ArrayList<>());
                for (int i = notices.size() - 1; i >= 0; i--) list.add(notices.get(i));
                return list;
            }
        });

        // group_id, user_id, notice -> QDGroupNotice
        api.register("api/groups/notice_add.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = requireGroup(state, call);
                requireManager(g, user);
                JsonObject n = new JsonObject();
                n.addProperty("gid", "n" + (x.nextId++));
                n.addProperty("group_id", g.gid);
                n.addProperty("notice", call.param("notice"));
                n.addProperty("create_uaccount", user);
                n.addProperty("create_uname", state.user(user).name);
                n.addProperty("create_time", System.currentTimeMillis() / 1000);
                x.notices.computeIfAbsent(g.gid, k -> new ArrayList<>()).add(n);
                return n;
            }
        });

        // id, notice -> QDGroupNotice
        api.register("api/groups/notice_update.html", call -> {
            synchronized (state) {
                JsonObject n = findNotice(x, call.param("id"));
                n.addProperty("notice", call.param("notice"));
                return n;
            }
        });

        // group_id, notice_id
        api.register("api/groups/notice_delete.html", call -> {
            synchronized (state) {
                JsonObject n = findNotice(x, call.param("notice_id"));
                x.notices.get(n.get("group_id").getAsString()).remove(n);
                return new JsonObject();
            }
        });

        registerRobotsAndFiles(api, state, x);
    }

    /** The robots any group may take in. */
    static final String[][] ROBOTS = {{"r1", "天气机器人", "查询天气"}, {"r2", "翻译机器人", "中英互译"}, {"r3", "提醒机器人", "定时提醒"}};

    static void registerRobotsAndFiles(WebApi api, StandInState state, Extra x) {
        // group_id -> {use_imrobot_list, unuse_imrobot_list} of QDRobotEntity
        api.register("api/groups/group_imrobot_info.html", call -> {
            synchronized (state) {
                Group g = requireGroup(state, call);
                List<String> used = x.robotsInUse.getOrDefault(g.gid, new ArrayList<>());
                JsonArray use = new JsonArray();
                JsonArray unuse = new JsonArray();
                for (String[] r : ROBOTS) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", r[0]);
                    o.addProperty("name", r[1]);
                    o.addProperty("intro", r[2]);
                    o.addProperty("avatar", "");
                    o.addProperty("type", used.contains(r[0]) ? 1 : 0);
                    (used.contains(r[0]) ? use : unuse).add(o);
                }
                JsonObject data = new JsonObject();
                data.add("use_imrobot_list", use);
                data.add("unuse_imrobot_list", unuse);
                return data;
            }
        });

        // group_id, imrobot_id, enable (0|1); owner and managers only
        api.register("api/groups/group_imrobot_set.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = requireGroup(state, call);
                requireManager(g, user);
                String id = call.param("imrobot_id");
                boolean known = false;
                for (String[] r : ROBOTS) known |= r[0].equals(id);
                if (!known) throw new ApiError(ERR_NO_GROUP, "no robot " + id);
                List<String> used = x.robotsInUse.computeIfAbsent(g.gid, k -> new ArrayList<>());
                used.remove(id);
                if ("1".equals(call.param("enable"))) used.add(id);
                return new JsonObject();
            }
        });

        // key, group_id, pid -> {list:[QDFileModel]}: pid's entries, or with pid "-1" every entry whose name holds key
        api.register("api/groups/file_list.html", call -> {
            synchronized (state) {
                Group g = requireGroup(state, call);
                String key = call.param("key");
                String pid = call.param("pid");
                JsonArray list = new JsonArray();
                for (JsonObject f : x.files.values()) {
                    if (!f.get("group_id").getAsString().equals(g.gid)) continue;
                    boolean inFolder = "-1".equals(pid) || f.get("pid").getAsString().equals(pid);
                    if (inFolder && (key.isEmpty() || f.get("name").getAsString().toLowerCase().contains(key.toLowerCase()))) list.add(f);
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
        });

        // group_id, pid, name -> the new folder (QDFileModel); members only
        api.register("api/groups/file_save.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = requireGroup(state, call);
                if (!g.members.contains(user)) throw new ApiError(ERR_NOT_ALLOWED, "not a member");
                if (call.param("name").trim().isEmpty()) throw new ApiError(ERR_NOT_ALLOWED, "empty name");
                return addFile(state, x, g, user, call.param("pid"), call.param("name"), 1, 0, "");
            }
        });

        // group_id, file_id; the creator, the owner or a manager; a folder goes with all it holds
        api.register("api/groups/file_delete.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = requireGroup(state, call);
                JsonObject f = requireFile(x, call.param("file_id"));
                requireEditor(g, f, user);
                removeTree(x, f.get("gid").getAsString());
                return new JsonObject();
            }
        });

        // id, name
        api.register("api/groups/file_rename.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                JsonObject f = requireFile(x, call.param("id"));
                requireEditor(state.group(f.get("group_id").getAsString()), f, user);
                if (call.param("name").trim().isEmpty()) throw new ApiError(ERR_NOT_ALLOWED, "empty name");
                f.addProperty("name", call.param("name"));
                f.addProperty("update_uname", state.user(user).name);
                f.addProperty("update_time", System.currentTimeMillis() / 1000);
                return new JsonObject();
            }
        });

        // id, target_folder_id, source_folder_id
        api.register("api/groups/file_remove.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                JsonObject f = requireFile(x, call.param("id"));
                requireEditor(state.group(f.get("group_id").getAsString()), f, user);
                String target = call.param("target_folder_id");
                for (String p = target; !p.isEmpty(); p = requireFile(x, p).get("pid").getAsString()) {
                    if (p.equals(f.get("gid").getAsString())) throw new ApiError(ERR_NOT_ALLOWED, "a folder cannot go into itself");
                }
                f.addProperty("pid", target);
                return new JsonObject();
            }
        });

        // id -> {update_uname, update_time}
        api.register("api/groups/file_get.html", call -> {
            synchronized (state) {
                JsonObject f = requireFile(x, call.param("id"));
                JsonObject data = new JsonObject();
                if (f.has("update_uname")) {
                    data.add("update_uname", f.get("update_uname"));
                    data.add("update_time", f.get("update_time"));
                }
                return data;
            }
        });
    }

    static JsonObject addFile(StandInState state, Extra x, Group g, String user, String pid, String name, int isFolder, long size, String url) {
        JsonObject f = new JsonObject();
        String gid = "f" + (x.nextId++);
        f.addProperty("gid", gid);
        f.addProperty("id", gid);
        f.addProperty("group_id", g.gid);
        f.addProperty("pid", pid == null ? "" : pid);
        f.addProperty("name", name);
        f.addProperty("is_folder", isFolder);
        f.addProperty("size", size);
        f.addProperty("url", url);
        f.addProperty("create_uaccount", user);
        f.addProperty("create_uname", state.user(user).name);
        f.addProperty("create_time", System.currentTimeMillis() / 1000);
        x.files.put(gid, f);
        return f;
    }

    static JsonObject requireFile(Extra x, String id) throws ApiError {
        JsonObject f = x.files.get(id);
        if (f == null) throw new ApiError(ERR_NO_GROUP, "no file " + id);
        return f;
    }

    static void requireEditor(Group g, JsonObject f, String user) throws ApiError {
        if (g == null) throw new ApiError(ERR_NO_GROUP, "no group");
        if (!f.get("create_uaccount").getAsString().equalsIgnoreCase(user)) requireManager(g, user);
    }

    static void removeTree(Extra x, String gid) {
        x.files.remove(gid);
        for (JsonObject c : new ArrayList<>(x.files.values())) {
            if (c.get("pid").getAsString().equals(gid)) removeTree(x, c.get("gid").getAsString());
        }
    }

    static Group requireGroup(StandInState state, Call call) throws ApiError {
        Group g = state.group(call.param("group_id"));
        if (g == null) throw new ApiError(ERR_NO_GROUP, "no group " + call.param("group_id"));
        return g;
    }

    static void requireManager(Group g, String user) throws ApiError {
        if (!g.owner.equals(user) && !g.managers.contains(user)) {
            throw new ApiError(ERR_NOT_ALLOWED, "only the owner and managers");
        }
    }

    static JsonObject findNotice(Extra x, String id) throws ApiError {
        for (List<JsonObject> list : x.notices.values()) {
            for (JsonObject n : list) {
                if (n.get("gid").getAsString().equals(id)) return n;
            }
        }
        throw new ApiError(ERR_NO_GROUP, "no notice " + id);
    }

    static List<String> accounts(String json) {
        List<String> list = new ArrayList<>();
        if (json.isEmpty()) return list;
        JsonElement e = JsonParser.parseString(json);
        if (e.isJsonArray()) {
            for (JsonElement a : e.getAsJsonArray()) list.add(a.getAsString());
        } else {
            list.add(e.getAsString());
        }
        return list;
    }

    static JsonObject groupJson(StandInState state, Extra x, Group g) {
        JsonObject o = state.groupJson(g);
        o.addProperty("is_mute", x.isMute.getOrDefault(g.gid, 0));
        o.addProperty("invite_type", x.inviteType.getOrDefault(g.gid, 0));
        o.addProperty("enable_imrobot", x.isRobot.getOrDefault(g.gid, 0));
        return o;
    }

    static JsonObject memberJson(StandInState state, Extra x, Group g, String account) {
        StandInState.User u = state.user(account);
        JsonObject o = new JsonObject();
        o.addProperty("gid", account);
        o.addProperty("name", u == null ? account : u.name);
        o.addProperty("avatar", u == null ? "" : u.avatar);
        o.addProperty("py_first", StandInState.pyFirst(u == null ? account : u.name));
        o.addProperty("role", g.owner.equals(account) ? 2 : g.managers.contains(account) ? 1 : 0);
        o.addProperty("nickname", x.nicknames.getOrDefault(g.gid, new HashMap<>()).getOrDefault(account, ""));
        o.addProperty("mute_expire", x.mutes.getOrDefault(g.gid, new HashMap<>()).getOrDefault(account, 0));
        return o;
    }
}
