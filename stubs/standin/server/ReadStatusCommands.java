// Stand-in for the IM server's socket side (local runs and tests): who has read a group message
// (466, QDRequestGMS {groupid, msgid, msgnum}) -> {groupid, msgid, users:[{id, isopen}]}: every
// member but the sender, isopen 1 once their read position (448) has reached the message.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.server.StandInState.Group;
import standin.server.StandInState.Message;

final class ReadStatusCommands {

    private ReadStatusCommands() {
    }

    static void register(ImSocketServer sockets, StandInState state) {
        Gson gson = new Gson();
        sockets.register(466, (c, f) -> {
            JsonObject in = gson.fromJson(f.contentText(), JsonObject.class);
            String gid = in == null || !in.has("groupid") ? "" : in.get("groupid").getAsString();
            synchronized (state) {
                Group g = state.group(gid);
                Message m = in == null || !in.has("msgid") ? null : state.message(in.get("msgid").getAsString());
                if (g == null || !g.members.contains(c.account) || m == null) {
                    c.send(ImFrame.failure(f, ImCommands.ERR_NOT_FOUND));
                    return;
                }
                String cid = state.groupConversation(g.gid).cid;
                JsonArray users = new JsonArray();
                for (String member : g.members) {
                    if (member.equals(m.from)) continue;
                    JsonObject u = new JsonObject();
                    u.addProperty("id", member);
                    u.addProperty("isopen", state.readNum(cid, member) >= m.msgnum ? 1 : 0);
                    users.add(u);
                }
                JsonObject out = new JsonObject();
                out.addProperty("groupid", g.gid);
                out.addProperty("msgid", m.msgid);
                out.add("users", users);
                c.send(ImFrame.reply(f).content(out.toString()));
            }
        });
    }
}
