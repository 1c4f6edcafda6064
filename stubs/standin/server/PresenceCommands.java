// Stand-in for the IM server's socket protocol (local runs and tests): what users show each other
// besides messages. SWRT 128 {to:[{id, name}], flag, content:"{optype}"} (typing, shake) is answered
// and passed on to each receiver as 805 {from:{id, name}, content:{optype}}; SSB 768 "a;b;"
// subscribes to those users' status: answered, then each of them who is logged in is told as NUSS 802
// [status, account, "", "", platform] (the status of their last CST 769, online 1 before one); GBW 280
// (prop syncid, the sensitive-word list since that sync) is answered with that sync id, ischange 0 and
// an empty list, as the stand-in keeps no sensitive words.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.server.ImSocketServer.Connection;

final class PresenceCommands {

    private PresenceCommands() {
    }

    /** Registers 128, 768 and 280. */
    static void register(ImSocketServer sockets, StandInState state) {
        sockets.register(128, (c, f) -> {
            JsonObject in = JsonParser.parseString(f.contentText()).getAsJsonObject();
            JsonObject from = new JsonObject();
            from.addProperty("id", c.account);
            synchronized (state) {
                from.addProperty("name", state.user(c.account).name);
            }
            JsonObject out = new JsonObject();
            out.add("from", from);
            out.add("content", JsonParser.parseString(in.get("content").getAsString()));
            c.send(ImFrame.reply(f));
            for (JsonElement to : in.getAsJsonArray("to")) {
                sockets.push(to.getAsJsonObject().get("id").getAsString(), new ImFrame(805).content(out.toString()), null);
            }
        });
        sockets.register(768, (c, f) -> {
            c.send(ImFrame.reply(f));
            for (String account : f.contentText().split(";")) {
                for (Connection other : sockets.online(account)) c.send(ImCommands.statusNotice(other));
            }
        });
        sockets.register(280, (c, f) -> c.send(ImFrame.reply(f).addParam(f.prop("syncid")).prop("ischange", 0).content("[]")));
    }
}
