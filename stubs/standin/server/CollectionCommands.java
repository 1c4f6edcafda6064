// Stand-in for the IM server's socket protocol (local runs and tests): the collections of a user
// (QDMsgManager.collectMessage / getCollections / deleteCollection). CM 610 [content = msgid, or JSON with msgid] collects
// a message; GC 611 replies {"list":[collection...]} (QDCollectMessage: gid, msgid, type, data =
// Base64 of {text, extdata, content, file}, senderid, sendername, createdate in seconds, source);
// DC 612 {"gid":"a;b;"} deletes the account's collections with those gids.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import standin.server.ImSocketServer.Connection;
import standin.server.StandInState.Message;
import standin.server.StandInState.User;

public final class CollectionCommands {

    private static final Map<StandInState, CollectionCommands> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());

    private final StandInState state;
    /** Account -> its collections (QDCollectMessage JSON objects), oldest first. */
    private final Map<String, List<JsonObject>> byAccount = new LinkedHashMap<>();

    private CollectionCommands(StandInState state) {
        this.state = state;
    }

    public static void register(ImSocketServer sockets, StandInState state) {
        CollectionCommands commands = new CollectionCommands(state);
        BY_STATE.put(state, commands);
        sockets.register(610, commands::collect);
        sockets.register(611, commands::list);
        sockets.register(612, commands::delete);
    }

    /** The collections of a running server's state (tests). */
    public static CollectionCommands of(StandInState state) {
        return BY_STATE.get(state);
    }

    /** A copy of the account's collections, oldest first. */
    public synchronized List<JsonObject> collections(String account) {
        return new ArrayList<>(byAccount.getOrDefault(account, new ArrayList<>()));
    }

    /** Adds a collection of a message directly (tests, seed); returns its gid. */
    public synchronized String add(String account, Message m) {
        JsonObject data = new JsonObject();
        data.addProperty("text", m.text);
        data.addProperty("extdata", m.extdata);
        data.addProperty("content", m.content == null ? "" : m.content.isJsonPrimitive() ? m.content.getAsString() : m.content.toString());
        data.add("file", m.file == null ? new JsonObject() : m.file);
        User sender = state.user(m.from);
        JsonObject c = new JsonObject();
        String gid = UUID.randomUUID().toString().replace("-", "");
        c.addProperty("gid", gid);
        c.addProperty("msgid", m.msgid);
        c.addProperty("type", m.type);
        c.addProperty("data", Base64.getEncoder().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8)));
        c.addProperty("senderid", m.from);
        c.addProperty("sendername", sender == null ? m.from : sender.name);
        c.addProperty("createdate", System.currentTimeMillis() / 1000);
        c.addProperty("source", sender == null ? m.from : sender.name);
        byAccount.computeIfAbsent(account, a -> new ArrayList<>()).add(c);
        return gid;
    }

    private void collect(Connection c, ImFrame f) {
        String msgid = f.contentText().trim();
        // the chat's menu sends {type, msgid, source, senderid, sendername, fileid, data}
        if (msgid.startsWith("{")) msgid = JsonParser.parseString(msgid).getAsJsonObject().get("msgid").getAsString();
        Message m = state.message(msgid);
        if (m == null || m.revoked) {
            state.logCommand("610 refused " + msgid);
            c.send(ImFrame.failure(f, ImCommands.ERR_NOT_FOUND));
            return;
        }
        String gid = add(c.account, m);
        state.logCommand("610 collected " + msgid + " " + gid + " " + c.account);
        c.send(ImFrame.reply(f));
    }

    private void list(Connection c, ImFrame f) {
        JsonArray list = new JsonArray();
        for (JsonObject o : collections(c.account)) list.add(o);
        JsonObject body = new JsonObject();
        body.add("list", list);
        state.logCommand("611 list " + c.account + " " + list.size());
        c.send(ImFrame.reply(f).content(body.toString()));
    }

    private void delete(Connection c, ImFrame f) {
        String gids = JsonParser.parseString(f.contentText()).getAsJsonObject().get("gid").getAsString();
        List<String> wanted = new ArrayList<>();
        for (String g : gids.split(";")) if (!g.isEmpty()) wanted.add(g);
        int removed;
        synchronized (this) {
            List<JsonObject> own = byAccount.getOrDefault(c.account, new ArrayList<>());
            int before = own.size();
            own.removeIf(o -> wanted.contains(o.get("gid").getAsString()));
            removed = before - own.size();
        }
        state.logCommand("612 deleted " + String.join(";", wanted) + " " + c.account + " " + removed);
        c.send(ImFrame.reply(f));
    }
}
