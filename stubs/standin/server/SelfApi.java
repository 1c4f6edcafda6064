// Stand-in for the IM server's web API (local runs and tests): the self area's endpoints - my
// profile fields (api/users/set.html, also the phone-notice flag no_disturbing_mobile) and my
// password (api/users/set_pwd.html, the old one checked) - working on StandInState's users.
package standin.server;

import com.eldanix.base.util.encrypt.QDAES256;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.StandInState.User;
import standin.server.WebApi.ApiError;

final class SelfApi {

    /** The old password sent with set_pwd is not the user's. */
    static final String ERR_OLD_PWD = "1101";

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

    static User requireUser(StandInState state, String id) throws ApiError {
        User u = state.user(id);
        if (u == null) throw new ApiError(LoginChainApi.ERR_UNKNOWN_USER, "unknown user " + id);
        return u;
    }
}
