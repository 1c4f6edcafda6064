// Stand-in for the IM server's web API (local runs and tests): the self area's endpoints - my
// profile fields (api/users/set.html, also the phone-notice flag no_disturbing_mobile) and my
// password (api/users/set_pwd.html, the old one checked) - and the remote search of users and
// groups (api/users/search.html, api/groups/search.html, 20 a page), working on StandInState.
package standin.server;

import com.eldanix.base.util.encrypt.QDAES256;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.StandInState.Group;
import standin.server.StandInState.User;
import standin.server.WebApi.ApiError;

final class SelfApi {

    /** The old password sent with set_pwd is not the user's. */
    static final String ERR_OLD_PWD = "1101";

    static final int PAGE_SIZE = 20;

    private SelfApi() {
    }

    static void register(WebApi api, StandInState state) {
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
