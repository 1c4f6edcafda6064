// Stand-in for the IM server (local runs and tests): the chat actions -
// socket 465 (QDRequestDGM {groupid, msginfo:[{msgid, msgnum, fguid, sender}]}): a group owner or
// manager clears a group message for everyone (reply {msgid}; the other members get a
// group_destorymsg notice);
// socket 614 (QDRequestMuser {to:[{id, name}], type, subject, text, extdata, ...}): one message to
// several users at once (the read reminder), each a person message from the sender, pushed with 800;
// HTTP api/chat/get.html (target_type, target_id -> {top_msgids}) and api/groups/msg_set_top.html
// (group_id, msg_id, is_top): the pinned messages of a group.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import standin.server.StandInState.Conversation;
import standin.server.StandInState.Group;
import standin.server.StandInState.Message;
import standin.server.WebApi.ApiError;

public final class ChatActionsApi {

    /** Group id -> pinned message ids, oldest first. */
    private static final Map<StandInState, Map<String, List<String>>> TOPS = new WeakHashMap<>();

    private ChatActionsApi() {
    }

    public static synchronized List<String> topMessages(StandInState state, String gid) {
        return TOPS.computeIfAbsent(state, k -> new java.util.LinkedHashMap<>()).computeIfAbsent(gid, k -> new ArrayList<>());
    }

    static void register(ImSocketServer sockets, WebApi web, StandInState state) {
        Gson gson = new Gson();
        sockets.register(465, (c, f) -> {
            JsonObject in = gson.fromJson(f.contentText(), JsonObject.class);
            JsonArray infos = in == null || !in.has("msginfo") ? new JsonArray() : in.getAsJsonArray("msginfo");
            String msgid = infos.size() == 0 ? "" : infos.get(0).getAsJsonObject().get("msgid").getAsString();
            synchronized (state) {
                Group g = state.group(in == null || !in.has("groupid") ? "" : in.get("groupid").getAsString());
                Message m = state.message(msgid);
                if (g == null || m == null || !g.gid.equals(m.groupId)) {
                    c.send(ImFrame.failure(f, ImCommands.ERR_NOT_FOUND).prop("msgid", msgid));
                    return;
                }
                if (!c.account.equals(g.owner) && !g.managers.contains(c.account)) {
                    c.send(ImFrame.failure(f, ImCommands.ERR_FORBIDDEN).prop("msgid", msgid));
                    return;
                }
                state.conversation(m.cid).messages.remove(m);
                m.revoked = true;
                JsonObject out = new JsonObject();
                out.addProperty("groupid", g.gid);
                out.addProperty("msgid", msgid);
                c.send(ImFrame.reply(f).content(out.toString()));
                Message notice = ImCommands.notice(c, "group_destorymsg", msgid);
                notice.ctype = 1;
                notice.groupId = g.gid;
                notice.to = g.gid;
                state.addMessage(state.groupConversation(g.gid), notice);
                ImCommands.deliverGroup(state, sockets, g, notice, c);
            }
        });
        sockets.register(614, (c, f) -> {
            JsonObject in = gson.fromJson(f.contentText(), JsonObject.class);
            JsonArray to = in == null || !in.has("to") ? new JsonArray() : in.getAsJsonArray("to");
            JsonObject ack = new JsonObject();
            synchronized (state) {
                for (JsonElement e : to) {
                    String account = e.getAsJsonObject().get("id").getAsString().toLowerCase(Locale.ROOT);
                    if (state.user(account) == null) continue;
                    Message m = new Message();
                    m.msgid = UUID.randomUUID().toString();
                    m.from = c.account;
                    m.fromPlatform = c.platform;
                    m.fromAvatar = str(in, "avatar");
                    m.to = account;
                    m.type = str(in, "type").isEmpty() ? "text" : str(in, "type");
                    m.subject = str(in, "subject");
                    m.text = str(in, "text");
                    m.extdata = str(in, "extdata");
                    m.content = new JsonPrimitive("");
                    Conversation conv = state.personConversation(c.account, account);
                    state.addMessage(conv, m);
                    ImCommands.deliverPerson(state, sockets, m, c);
                    ack.addProperty("cid", m.cid);
                    ack.addProperty("msgid", m.msgid);
                    ack.addProperty("msgnum", m.msgnum);
                    ack.addProperty("senddate", m.date);
                }
            }
            c.send(ImFrame.reply(f).content(ack.toString()));
        });

        // target_type (1 person, 2 group), target_id -> {target_type, target_id, top_msgids}
        web.register("api/chat/get.html", call -> {
            JsonObject o = new JsonObject();
            o.addProperty("target_type", call.param("target_type"));
            o.addProperty("target_id", call.param("target_id"));
            o.addProperty("top_msgids", "2".equals(call.param("target_type")) ? String.join(",", topMessages(state, call.param("target_id"))) : "");
            return o;
        });
        // group_id, msg_id, is_top (1 pin, 0 unpin), msg_data -> true
        web.register("api/groups/msg_set_top.html", call -> {
            Group g = state.group(call.param("group_id"));
            String account = call.user("user_id");
            if (g == null || !g.members.contains(account)) throw new ApiError(ImCommands.ERR_NOT_FOUND, "no such group");
            List<String> tops = topMessages(state, g.gid);
            synchronized (ChatActionsApi.class) {
                tops.remove(call.param("msg_id"));
                if ("1".equals(call.param("is_top"))) tops.add(call.param("msg_id"));
            }
            return true;
        });
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
