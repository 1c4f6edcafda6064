// Stand-in for the IM server's web API (local runs and tests): the endpoints the client calls
// right after the socket login (QDFriendManager.loadAllFriend -> QDGroupManager.loadAllGroup ->
// QDSelfManager.getConversation -> getResources), answered from StandInState in the shapes those
// managers parse.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.IntSupplier;

import standin.server.StandInState.Conversation;
import standin.server.StandInState.ConvSetting;
import standin.server.StandInState.Group;
import standin.server.WebApi.ApiError;
import standin.server.WebApi.Call;

final class LoginChainApi {

    /** An unknown user_id / uid. */
    static final String ERR_UNKNOWN_USER = "1001";

    private LoginChainApi() {
    }

    static void register(WebApi api, StandInState state, IntSupplier httpPort) {
        // user_id -> [QDFriend]
        api.register("api/linkmans/list.html", call -> {
            String user = requireUser(state, call);
            JsonArray list = new JsonArray();
            synchronized (state) {
                for (String friend : state.friendsOf(user)) list.add(state.friendJson(user, friend));
            }
            return list;
        });

        // user_id[, versions=[{group_id, group_ver}]] -> {list:[QDGroup | {gid, user_ver}], remove:[gid]}
        api.register("api/groups/list.html", call -> {
            String user = requireUser(state, call);
            Map<String, String> known = new HashMap<>();
            if (!call.param("versions").isEmpty()) {
                JsonElement versions = JsonParser.parseString(call.param("versions"));
                if (versions.isJsonArray()) {
                    for (JsonElement e : versions.getAsJsonArray()) {
                        JsonObject v = e.getAsJsonObject();
                        known.put(v.get("group_id").getAsString(), v.has("group_ver") && !v.get("group_ver").isJsonNull() ? v.get("group_ver").getAsString() : "");
                    }
                }
            }
            JsonArray list = new JsonArray();
            JsonArray remove = new JsonArray();
            synchronized (state) {
                Set<String> mine = new HashSet<>();
                for (Group g : state.groupsOf(user)) {
                    mine.add(g.gid);
                    if (String.valueOf(g.groupVer).equals(known.get(g.gid))) {
                        // the client's copy is current: only the member-list version
                        JsonObject shortEntry = new JsonObject();
                        shortEntry.addProperty("gid", g.gid);
                        shortEntry.addProperty("user_ver", String.valueOf(g.userVer));
                        list.add(shortEntry);
                    } else {
                        list.add(state.groupJson(g));
                    }
                }
                for (String gid : known.keySet()) {
                    if (!mine.contains(gid)) remove.add(gid);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.add("remove", remove);
            return data;
        });

        // user_id -> [QDConversation{conversion_id, conversion_type, is_top, no_disturbing_style, bgimg}]
        api.register("api/users/get_conversion.html", call -> {
            String user = requireUser(state, call);
            JsonArray list = new JsonArray();
            synchronized (state) {
                for (Conversation c : state.personConversationsOf(user)) {
                    list.add(conversation(state, user, 0, c.peerOf(user)));
                }
                for (Group g : state.groupsOf(user)) list.add(conversation(state, user, 1, g.gid));
            }
            return list;
        });

        // resources=["configs","emots","chat_tag","file_server"], emots_version -> one key per resource asked for
        api.register("api/users/get_resource.html", call -> {
            String user = call.user("user_id");
            Set<String> asked = new HashSet<>();
            if (!call.param("resources").isEmpty()) {
                for (JsonElement e : JsonParser.parseString(call.param("resources")).getAsJsonArray()) asked.add(e.getAsString());
            }
            JsonObject data = new JsonObject();
            synchronized (state) {
                if (asked.contains("configs")) {
                    // the profile fields of the company (seed.json's company.user_fields)
                    data.add("user_fields", state.company().user_fields.deepCopy());
                }
                if (asked.contains("emots")) {
                    // the stand-in ships no emoticon packs; the version tells the client its set is current
                    JsonObject emots = new JsonObject();
                    emots.addProperty("version", state.emotsVersion());
                    emots.add("list", new JsonArray());
                    data.add("emots", emots);
                }
                if (asked.contains("chat_tag")) {
                    // chat tags of the user (SelfApi's tag endpoints)
                    data.add("chat_tag", SelfApi.chatTags(state, user));
                }
                if (asked.contains("file_server")) {
                    JsonObject server = new JsonObject();
                    server.addProperty("gid", state.company().id);
                    server.addProperty("name", state.company().name);
                    server.addProperty("api_server", "http://127.0.0.1:" + httpPort.getAsInt() + "/");
                    server.addProperty("is_my", 1);
                    server.addProperty("create_time", 0);
                    JsonArray servers = new JsonArray();
                    servers.add(server);
                    data.add("file_server", servers);
                }
            }
            if (!user.isEmpty() && state.user(user) == null) throw new ApiError(ERR_UNKNOWN_USER, "unknown user " + user);
            return data;
        });
    }

    private static JsonObject conversation(StandInState state, String user, int type, String id) {
        ConvSetting s = state.setting(user, type, id);
        JsonObject o = new JsonObject();
        o.addProperty("conversion_id", id);
        o.addProperty("conversion_type", type);
        o.addProperty("is_top", s.isTop);
        o.addProperty("no_disturbing_style", s.noDisturbingStyle);
        o.addProperty("bgimg", s.bgimg);
        return o;
    }

    /** The user named by user_id (or the uid header); refused when unknown. */
    static String requireUser(StandInState state, Call call) throws ApiError {
        String id = call.user("user_id");
        StandInState.User u = state.user(id);
        if (u == null) throw new ApiError(ERR_UNKNOWN_USER, "unknown user " + id);
        return u.account;
    }
}
