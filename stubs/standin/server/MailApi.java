// Stand-in for the IM server's web API (local runs and tests): the caller's mail accounts -
// list (api/users/email_list.html, in the stored order), save (api/users/email_save.html: a new
// account, or the one with the given id), delete (api/users/email_delete.html) and reorder
// (api/users/email_sort.html, ids = JSON list of gids). Passwords stay as the client sent them
// (QDAES256.encryptPwd); the mail itself lives on a real mail server that the accounts name.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.WebApi.ApiError;

final class MailApi {

    /** The account to delete or save is not the caller's. */
    static final String ERR_NO_ACCOUNT = "1601";

    private static final String[] TEXT = {"email", "emailPwd", "recvServer", "recvServerType", "sendServer"};
    private static final String[] NUMBER = {"recvPort", "recvIsSsl", "sendPort", "sendIsSsl", "isDefault"};

    private MailApi() {
    }

    static void register(WebApi api, StandInState state) {
        // user account -> that user's mail accounts, in drawer order
        Map<String, List<JsonObject>> accounts = new ConcurrentHashMap<>();

        api.register("api/users/email_list.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            JsonArray list = new JsonArray();
            synchronized (accounts) {
                for (JsonObject o : accounts.getOrDefault(user, new ArrayList<>())) list.add(o.deepCopy());
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        // [id] + the account fields -> the saved account
        api.register("api/users/email_save.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (accounts) {
                List<JsonObject> mine = accounts.computeIfAbsent(user, k -> new ArrayList<>());
                JsonObject account = call.param("id").isEmpty() ? null : find(mine, call.param("id"));
                if (account == null) {
                    if (!call.param("id").isEmpty()) throw new ApiError(ERR_NO_ACCOUNT, "no such mail account");
                    String gid = UUID.randomUUID().toString();
                    account = new JsonObject();
                    account.addProperty("id", gid);
                    account.addProperty("gid", gid);
                    account.addProperty("isDefault", mine.isEmpty() ? 1 : 0);
                    mine.add(account);
                }
                for (String k : TEXT) if (call.form.containsKey(k)) account.addProperty(k, call.param(k));
                for (String k : NUMBER) if (call.form.containsKey(k)) account.addProperty(k, Integer.parseInt(call.param(k)));
                return account.deepCopy();
            }
        });

        // id (gid) -> true
        api.register("api/users/email_delete.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (accounts) {
                List<JsonObject> mine = accounts.getOrDefault(user, new ArrayList<>());
                JsonObject account = find(mine, call.param("id"));
                if (account == null) throw new ApiError(ERR_NO_ACCOUNT, "no such mail account");
                mine.remove(account);
            }
            return true;
        });

        // ids = ["gid", ...] -> true; the listed accounts move to that order, the others follow
        api.register("api/users/email_sort.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            synchronized (accounts) {
                List<JsonObject> mine = accounts.getOrDefault(user, new ArrayList<>());
                List<JsonObject> sorted = new ArrayList<>();
                for (com.google.gson.JsonElement e : JsonParser.parseString(call.param("ids")).getAsJsonArray()) {
                    JsonObject account = find(mine, e.getAsString());
                    if (account != null && !sorted.contains(account)) sorted.add(account);
                }
                for (JsonObject o : mine) if (!sorted.contains(o)) sorted.add(o);
                mine.clear();
                mine.addAll(sorted);
            }
            return true;
        });
    }

    private static JsonObject find(List<JsonObject> list, String gid) {
        for (JsonObject o : list) if (o.get("gid").getAsString().equals(gid)) return o;
        return null;
    }
}
