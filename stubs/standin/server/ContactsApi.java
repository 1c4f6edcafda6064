// Stand-in for the IM server's contacts web API (local runs and tests): friend requests (the
// receiver gets a friend_invite notify in the person conversation), requests to join a group (its
// owner and managers get a group_apply notify), accepting them, deleting a
// friend, the friend's note name, the black and grey lists, and friend labels with their members —
// each on StandInState and this class's own records, answered in the shapes QDFriendManager parses.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import standin.server.StandInState.Conversation;
import standin.server.StandInState.FriendLink;
import standin.server.StandInState.Group;
import standin.server.StandInState.Message;
import standin.server.StandInState.User;
import standin.server.WebApi.ApiError;
import standin.server.WebApi.Call;

final class ContactsApi {
    static final String ERR_NO_REQUEST = "1014111";
    static final String ERR_ALREADY_FRIEND = "1014110";
    static final String ERR_SELF = "1014112";
    static final String ERR_NO_LABEL = "1014120";
    static final String ERR_BLOCKED = "1014113";
    static final String ERR_ALREADY_MEMBER = "1016114";

    static final class Label {
        String gid;
        String owner;
        String title;
        long createTime;
        final List<String> members = new ArrayList<>();
    }

    static final class Block {
        String account;
        int type;
        long time;
    }

    /** What StandInState does not hold: open requests, labels and block lists. */
    static final class Records {
        /** target -> requester -> reason; for groups, gid -> applicant -> reason. */
        final Map<String, Map<String, String>> requests = new LinkedHashMap<>();
        final Map<String, Map<String, String>> groupRequests = new LinkedHashMap<>();
        final Map<String, Label> labels = new LinkedHashMap<>();
        /** owner -> blocked account -> entry. */
        final Map<String, Map<String, Block>> blocks = new LinkedHashMap<>();
        int nextId = 1;
    }

    private ContactsApi() {
    }

    static void register(WebApi api, StandInState state, Supplier<ImSocketServer> sockets) {
        Records r = new Records();

        // user_id, linkman_user_id, request_reason, request_remark -> true (refused if the target black-listed the
        // requester); the receiver is notified
        api.register("api/linkmans/request.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            String target = other(state, call.param("linkman_user_id"));
            synchronized (state) {
                if (target.equals(user)) throw new ApiError(ERR_SELF, "cannot add yourself");
                if (state.friendLink(user, target) != null) throw new ApiError(ERR_ALREADY_FRIEND, "already friends");
                Block blocked = r.blocks.getOrDefault(target, new LinkedHashMap<>()).get(user);
                if (blocked != null && blocked.type == 0) throw new ApiError(ERR_BLOCKED, "blocked by " + target);
                r.requests.computeIfAbsent(target, k -> new LinkedHashMap<>()).put(user, call.param("request_reason"));
                User u = state.user(user);
                JsonObject content = new JsonObject();
                content.addProperty("optype", "friend_invite");
                content.addProperty("id", u.account);
                content.addProperty("name", u.name);
                content.addProperty("avatar", u.avatar);
                content.addProperty("desc", call.param("request_reason"));
                content.addProperty("operadate", System.currentTimeMillis() / 1000);
                notify(state, sockets.get(), user, target, content);
            }
            return true;
        });

        // user_id (the requester), linkman_user_id (who answers), deal_status (1 accept) -> the new friend; the
        // requester gets a friend_reply notify
        api.register("api/linkmans/deal_request.html", call -> {
            String requester = other(state, call.param("user_id"));
            String user = other(state, call.param("linkman_user_id"));
            synchronized (state) {
                Map<String, String> open = r.requests.get(user);
                if (state.friendLink(user, requester) != null) throw new ApiError(ERR_ALREADY_FRIEND, "already friends");
                if (open == null || open.remove(requester) == null) throw new ApiError(ERR_NO_REQUEST, "no such request");
                // the requester is told (friend_reply about the requester, sent by the one who answers)
                User req = state.user(requester), dealer = state.user(user);
                JsonObject reply = new JsonObject();
                reply.addProperty("optype", "friend_reply");
                reply.addProperty("id", requester);
                reply.addProperty("name", req.name);
                reply.addProperty("avatar", req.avatar);
                reply.addProperty("py_first", StandInState.pyFirst(req.name));
                reply.addProperty("replystatus", Integer.parseInt(call.param("deal_status")));
                reply.addProperty("send_py_first", StandInState.pyFirst(dealer.name));
                reply.addProperty("send_avatar", dealer.avatar);
                notify(state, sockets.get(), requester, user, reply, requester);
                if (call.param("deal_status").equals("1")) {
                    state.addFriends(user, requester);
                    JsonObject f = state.friendJson(user, requester);
                    f.addProperty("user_id", requester);
                    return f;
                }
                return new JsonObject();
            }
        });

        // group_id, user_id, request_reason -> true; the owner and the managers get a group_apply notify
        api.register("api/groups/request.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Group g = group(state, call.param("group_id"));
                if (g.members.contains(user)) throw new ApiError(ERR_ALREADY_MEMBER, "already a member");
                r.groupRequests.computeIfAbsent(g.gid, k -> new LinkedHashMap<>()).put(user, call.param("request_reason"));
                JsonObject content = new JsonObject();
                content.addProperty("optype", "group_apply");
                content.addProperty("applyid", user);
                content.addProperty("applyname", state.user(user).name);
                content.addProperty("desc", call.param("request_reason"));
                content.addProperty("id", g.gid);
                content.addProperty("name", g.name);
                content.addProperty("operadate", System.currentTimeMillis() / 1000);
                notify(state, sockets.get(), user, g.owner, content);
                for (String m : g.managers) notify(state, sockets.get(), user, m, content);
            }
            return true;
        });

        // user_id (the applicant), group_id, deal_status (1 accept), deal_user_id (owner or manager) -> the new
        // QDGroupMember; the applicant gets a group_apply_join notify with the group
        api.register("api/groups/deal_request.html", call -> {
            String applicant = other(state, call.param("user_id"));
            String dealer = other(state, call.param("deal_user_id"));
            synchronized (state) {
                Group g = group(state, call.param("group_id"));
                if (!g.owner.equals(dealer) && !g.managers.contains(dealer)) throw new ApiError(GroupsApi.ERR_NOT_ALLOWED, "not a manager");
                if (g.members.contains(applicant)) throw new ApiError(ERR_ALREADY_MEMBER, "already a member");
                Map<String, String> open = r.groupRequests.get(g.gid);
                if (open == null || open.remove(applicant) == null) throw new ApiError(ERR_NO_REQUEST, "no such request");
                if (!call.param("deal_status").equals("1")) return new JsonObject();
                g.members.add(applicant);
                g.userVer++;
                JsonObject joined = state.groupJson(g);
                joined.addProperty("optype", "group_apply_join");
                joined.addProperty("id", g.gid);
                notify(state, sockets.get(), dealer, applicant, joined);
                User u = state.user(applicant);
                JsonObject m = new JsonObject();
                m.addProperty("gid", u.account);
                m.addProperty("name", u.name);
                m.addProperty("avatar", u.avatar);
                m.addProperty("py_first", StandInState.pyFirst(u.name));
                m.addProperty("role", 0);
                m.addProperty("nickname", "");
                m.addProperty("mute_expire", 0);
                return m;
            }
        });

        // user_id, linkman_user_id -> true
        api.register("api/linkmans/delete.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            String friend = other(state, call.param("linkman_user_id"));
            state.removeFriends(user, friend);
            return true;
        });

        // user_id, linkman_user_id, linkman_nickname -> {nickname, py_first}
        api.register("api/linkmans/set.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            String friend = other(state, call.param("linkman_user_id"));
            synchronized (state) {
                FriendLink link = state.friendLink(user, friend);
                if (link == null) throw new ApiError(ERR_NO_REQUEST, "not a friend");
                link.nickname = call.param("linkman_nickname");
                JsonObject o = new JsonObject();
                o.addProperty("nickname", link.nickname);
                o.addProperty("py_first", StandInState.pyFirst(link.nickname.isEmpty() ? state.user(friend).name : link.nickname));
                return o;
            }
        });

        // user_id -> [QDBlackEntity{id, name, avatar, time, type}]
        api.register("api/users/get_block.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            JsonArray list = new JsonArray();
            synchronized (state) {
                for (Block b : r.blocks.getOrDefault(user, new LinkedHashMap<>()).values()) {
                    User u = state.user(b.account);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", u.account);
                    o.addProperty("name", u.name);
                    o.addProperty("avatar", u.avatar);
                    o.addProperty("time", b.time);
                    o.addProperty("type", b.type);
                    list.add(o);
                }
            }
            return list;
        });

        // user_id, block_user_id, blocks_type (0 black, 1 grey) -> true
        api.register("api/users/set_block.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            String target = other(state, call.param("block_user_id"));
            synchronized (state) {
                Block b = new Block();
                b.account = target;
                b.type = call.param("blocks_type").equals("1") ? 1 : 0;
                b.time = System.currentTimeMillis() / 1000;
                r.blocks.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(target, b);
            }
            return true;
        });

        // user_id, block_user_id -> true
        api.register("api/users/remove_block.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            String target = other(state, call.param("block_user_id"));
            synchronized (state) {
                r.blocks.getOrDefault(user, new LinkedHashMap<>()).remove(target);
            }
            return true;
        });

        // user_id -> [QDLabel]
        api.register("api/linkmans/tag_list.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            JsonArray list = new JsonArray();
            synchronized (state) {
                for (Label l : r.labels.values()) {
                    if (l.owner.equals(user)) list.add(labelJson(l));
                }
            }
            return list;
        });

        // user_id, title, members (JSON array) -> QDLabel
        api.register("api/linkmans/tag_add.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (state) {
                Label l = new Label();
                l.gid = "t" + (r.nextId++);
                l.owner = user;
                l.title = call.param("title");
                l.createTime = System.currentTimeMillis() / 1000;
                for (String m : accounts(call.param("members"))) {
                    if (state.friendLink(user, m) != null && !l.members.contains(m)) l.members.add(m);
                }
                r.labels.put(l.gid, l);
                return labelJson(l);
            }
        });

        // tag_id -> {members:[QDFriend]}
        api.register("api/linkmans/tag.html", call -> {
            synchronized (state) {
                Label l = label(r, call);
                JsonArray members = new JsonArray();
                for (String m : l.members) {
                    JsonObject f = state.friendJson(l.owner, m);
                    members.add(f);
                }
                JsonObject o = labelJson(l);
                o.add("members", members);
                return o;
            }
        });

        // tag_id, title -> true
        api.register("api/linkmans/tag_set.html", call -> {
            synchronized (state) {
                label(r, call).title = call.param("title");
            }
            return true;
        });

        // tag_id -> true
        api.register("api/linkmans/tag_delete.html", call -> {
            synchronized (state) {
                r.labels.remove(label(r, call).gid);
            }
            return true;
        });

        // tag_id, members (JSON array) -> true
        api.register("api/linkmans/tag_user_add.html", call -> {
            synchronized (state) {
                Label l = label(r, call);
                for (String m : accounts(call.param("members"))) {
                    if (state.friendLink(l.owner, m) != null && !l.members.contains(m)) l.members.add(m);
                }
            }
            return true;
        });

        // tag_id, members (JSON array) -> true
        api.register("api/linkmans/tag_user_delete.html", call -> {
            synchronized (state) {
                label(r, call).members.removeAll(accounts(call.param("members")));
            }
            return true;
        });
    }

    /** A notify (friend_invite, friend_reply, group_apply, group_apply_join, chat_update_tag) in the person conversation, queued for the receiver and pushed (800). */
    static void notify(StandInState state, ImSocketServer sockets, String from, String to, JsonObject content) {
        notify(state, sockets, from, to, content, to);
    }

    /** As above, delivered to receiver (one of from and to). */
    static void notify(StandInState state, ImSocketServer sockets, String from, String to, JsonObject content, String receiver) {
        Message m = new Message();
        m.msgid = UUID.randomUUID().toString();
        m.from = from;
        m.to = to;
        m.ctype = 0;
        m.type = "notify";
        m.content = content;
        Conversation conv = state.personConversation(from, to);
        state.addMessage(conv, m);
        state.enqueue(receiver, m);
        if (sockets == null) return;
        JsonObject note = new JsonObject();
        note.addProperty("cid", m.cid);
        note.addProperty("ctype", m.ctype);
        note.addProperty("msgid", m.msgid);
        note.addProperty("msgnum", m.msgnum);
        note.addProperty("msgtype", m.type);
        note.addProperty("senddate", m.date);
        note.addProperty("senderid", m.from);
        note.addProperty("sendername", state.user(m.from).name);
        note.addProperty("senderplatform", 0);
        note.addProperty("senderssid", "");
        note.addProperty("subject", "");
        note.addProperty("cdata", "");
        sockets.push(receiver, new ImFrame(800).content(note.toString()), null);
    }

    private static String other(StandInState state, String id) throws ApiError {
        User u = state.user(id.toLowerCase(Locale.ROOT));
        if (u == null) throw new ApiError(LoginChainApi.ERR_UNKNOWN_USER, "unknown user " + id);
        return u.account;
    }

    private static Group group(StandInState state, String gid) throws ApiError {
        Group g = state.group(gid);
        if (g == null) throw new ApiError(GroupsApi.ERR_NO_GROUP, "no such group");
        return g;
    }

    private static Label label(Records r, Call call) throws ApiError {
        Label l = r.labels.get(call.param("tag_id"));
        if (l == null) throw new ApiError(ERR_NO_LABEL, "no such label");
        return l;
    }

    private static JsonObject labelJson(Label l) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", l.gid);
        o.addProperty("title", l.title);
        o.addProperty("create_uid", l.owner);
        o.addProperty("create_time", l.createTime);
        o.addProperty("total", l.members.size());
        return o;
    }

    private static List<String> accounts(String json) {
        List<String> list = new ArrayList<>();
        if (json.isEmpty()) return list;
        JsonElement e = JsonParser.parseString(json);
        if (!e.isJsonArray()) return list;
        for (JsonElement m : e.getAsJsonArray()) list.add(m.getAsString().toLowerCase(Locale.ROOT));
        return list;
    }
}
