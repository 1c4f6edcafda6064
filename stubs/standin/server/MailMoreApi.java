// Stand-in for the IM server's web API (local runs and tests), the rest of the mail area: the
// address suggestions of the compose screen (api/users/search_email.html: users whose name,
// account or email contains key, with an email) and the new-mail notice the background check
// sends (api/message/send_msg_formview.html: a "formview" card from an app, kept per StandInState
// as sent; the socket side has no app-message sender, so it is not delivered to the receivers).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public final class MailMoreApi {

    private static final Map<StandInState, MailMoreApi> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());

    /** The form-view cards sent: sender, recver, ctype, refer, flag, content, extdata (parsed). */
    public final List<JsonObject> formViews = new ArrayList<>();

    private MailMoreApi() {
    }

    public static MailMoreApi of(StandInState state) {
        synchronized (BY_STATE) {
            return BY_STATE.computeIfAbsent(state, s -> new MailMoreApi());
        }
    }

    static void register(WebApi api, StandInState state) {
        // key -> list of {gid, name, avatar, email}
        api.register("api/users/search_email.html", call -> {
            LoginChainApi.requireUser(state, call);
            String key = call.param("key").toLowerCase(Locale.ROOT);
            JsonArray list = new JsonArray();
            for (StandInState.User u : state.users()) {
                if (u.email.isEmpty() || key.isEmpty()) continue;
                if (u.email.toLowerCase(Locale.ROOT).contains(key) || u.name.toLowerCase(Locale.ROOT).contains(key)
                        || u.account.toLowerCase(Locale.ROOT).contains(key)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("gid", u.account);
                    o.addProperty("name", u.name);
                    o.addProperty("avatar", u.avatar);
                    o.addProperty("email", u.email);
                    list.add(o);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        // recver (JSON [{id, name}]), ctype, refer (JSON {id}), flag, content, extdata (JSON) -> kept
        api.register("api/message/send_msg_formview.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            JsonObject card = new JsonObject();
            card.addProperty("sender", account);
            card.add("recver", JsonParser.parseString(call.param("recver")));
            card.addProperty("ctype", call.param("ctype"));
            card.add("refer", JsonParser.parseString(call.param("refer")));
            card.addProperty("flag", call.param("flag"));
            card.addProperty("content", call.param("content"));
            card.add("extdata", JsonParser.parseString(call.param("extdata")));
            MailMoreApi api2 = of(state);
            synchronized (api2) {
                api2.formViews.add(card);
            }
            return new JsonObject();
        });
    }
}
