// Stand-in for the IM server's service-account web API (local runs and tests): the addon_acc/api
// accounts with their follow flags per user, their menus and their history articles, and the
// api/customer service accounts users add to chat with, kept in memory per StandInState.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.server.WebApi.ApiError;
import standin.server.WebApi.Call;

public final class ServiceAccountApi {

    /** An unknown account id. */
    static final String ERR_UNKNOWN_ACC = "3101";

    private static final Map<StandInState, ServiceAccountApi> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());

    /** A menu entry: a url, or sub menus. */
    public static final class Menu {
        public String name;
        public String url;
        public final List<Menu> subMenus = new ArrayList<>();
    }

    /** An article: title, intro and the page it opens. */
    public static final class Article {
        public String title;
        public String intro;
        public String url;
    }

    /** A service account; isPublic 0 shows it only to the white list. */
    public static final class Acc {
        public String id;
        public String name;
        public String intro;
        public int isPublic = 1;
        public final Set<String> white = new HashSet<>();
        public final Set<String> followers = new HashSet<>();
        public final List<Menu> menus = new ArrayList<>();
        public final List<Article> articles = new ArrayList<>();
    }

    /** A customer service account (api/customer): an IM user that users add to chat with it. */
    public static final class Customer {
        public String id;
        public String userId;
        public String userName;
        public String orgId;
        public final Set<String> followers = new HashSet<>();
    }

    public final List<Acc> accs = new ArrayList<>();
    public final List<Customer> customers = new ArrayList<>();

    private ServiceAccountApi() {
    }

    /** The service-account data of this server state. */
    public static ServiceAccountApi of(StandInState state) {
        synchronized (BY_STATE) {
            return BY_STATE.computeIfAbsent(state, s -> new ServiceAccountApi());
        }
    }

    public synchronized Acc addAcc(String id, String name, String intro) {
        Acc a = new Acc();
        a.id = id;
        a.name = name;
        a.intro = intro;
        accs.add(a);
        return a;
    }

    public synchronized Customer addCustomer(String id, String userId, String userName, String orgId) {
        Customer c = new Customer();
        c.id = id;
        c.userId = userId;
        c.userName = userName;
        c.orgId = orgId;
        customers.add(c);
        return c;
    }

    public synchronized Acc acc(String id) {
        for (Acc a : accs) if (a.id.equals(id)) return a;
        return null;
    }

    private Acc known(Call call) throws ApiError {
        Acc a = acc(call.param("acc_id"));
        if (a == null) throw new ApiError(ERR_UNKNOWN_ACC, "unknown account " + call.param("acc_id"));
        return a;
    }

    private static JsonObject accJson(Acc a, String account) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("icon", "");
        o.addProperty("intro", a.intro);
        o.addProperty("is_follow", a.followers.contains(account) ? 1 : 0);
        o.addProperty("is_white", a.white.contains(account) ? 1 : 0);
        o.addProperty("is_public", a.isPublic);
        return o;
    }

    private static JsonArray menusJson(List<Menu> menus) {
        JsonArray list = new JsonArray();
        for (Menu m : menus) {
            JsonObject o = new JsonObject();
            o.addProperty("name", m.name);
            o.addProperty("url", m.url);
            o.add("sub_menus", menusJson(m.subMenus));
            list.add(o);
        }
        return list;
    }

    static void register(WebApi api, StandInState state) {
        ServiceAccountApi accs = of(state);

        // all -> {list:[QDAccModel]}: with all=1 every account the user may see, else the followed ones
        api.register("addon_acc/api/index.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            JsonArray list = new JsonArray();
            synchronized (accs) {
                for (Acc a : accs.accs) {
                    boolean visible = a.isPublic == 1 || a.white.contains(account);
                    if ("1".equals(call.param("all")) ? visible : a.followers.contains(account)) list.add(accJson(a, account));
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        // acc_id -> QDAccModel with the caller's follow and white-list flags
        api.register("addon_acc/api/read.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (accs) {
                return accJson(accs.known(call), account);
            }
        });

        // acc_id -> follows (a non-public account only for its white list)
        api.register("addon_acc/api/follow_save.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (accs) {
                Acc a = accs.known(call);
                if (a.isPublic == 0 && !a.white.contains(account)) throw new ApiError(ERR_UNKNOWN_ACC, "not allowed " + a.id);
                a.followers.add(account);
            }
            return new JsonObject();
        });

        // acc_id -> unfollows
        api.register("addon_acc/api/follow_delete.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (accs) {
                accs.known(call).followers.remove(account);
            }
            return new JsonObject();
        });

        // acc_id -> [QDAccMenuModel]
        api.register("addon_acc/api/menu_index.html", call -> {
            LoginChainApi.requireUser(state, call);
            synchronized (accs) {
                return menusJson(accs.known(call).menus);
            }
        });

        // JSON {org_id} -> [QDServiceAccount] of that org, point 1 where the caller has added it
        api.register("api/customer/list", call -> {
            String account = LoginChainApi.requireUser(state, call);
            String orgId = call.json != null && call.json.isJsonObject() && call.json.getAsJsonObject().has("org_id")
                    ? call.json.getAsJsonObject().get("org_id").getAsString() : "";
            JsonArray list = new JsonArray();
            synchronized (accs) {
                for (Customer c : accs.customers) {
                    if (!orgId.isEmpty() && !orgId.equals(c.orgId)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", c.id);
                    o.addProperty("user_id", c.userId);
                    o.addProperty("user_name", c.userName);
                    o.addProperty("user_avatar", "");
                    o.addProperty("org_id", c.orgId);
                    o.addProperty("point", c.followers.contains(account) ? 1 : 0);
                    o.addProperty("status", 1);
                    list.add(o);
                }
            }
            return list;
        });

        // JSON {customer_id} -> adds the customer for the caller, or removes it when added
        api.register("api/customer/point", call -> {
            String account = LoginChainApi.requireUser(state, call);
            String id = call.json != null && call.json.isJsonObject() && call.json.getAsJsonObject().has("customer_id")
                    ? call.json.getAsJsonObject().get("customer_id").getAsString() : "";
            synchronized (accs) {
                for (Customer c : accs.customers) {
                    if (c.id.equals(id)) {
                        if (!c.followers.remove(account)) c.followers.add(account);
                        return new JsonObject();
                    }
                }
            }
            throw new ApiError(ERR_UNKNOWN_ACC, "unknown customer " + id);
        });

        // acc_id, page (from 1), page_size -> {list:[QDAccHistoryModel]}, newest first
        api.register("addon_acc/api/article_index.html", call -> {
            LoginChainApi.requireUser(state, call);
            int page = Math.max(1, Integer.parseInt(call.param("page").isEmpty() ? "1" : call.param("page")));
            int size = call.param("page_size").isEmpty() ? 20 : Integer.parseInt(call.param("page_size"));
            JsonArray list = new JsonArray();
            synchronized (accs) {
                List<Article> articles = new ArrayList<>(accs.known(call).articles);
                Collections.reverse(articles);
                for (int i = (page - 1) * size; i < Math.min(articles.size(), page * size); i++) {
                    Article a = articles.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("title", a.title);
                    o.addProperty("intro", a.intro);
                    o.addProperty("cover", "");
                    o.addProperty("mobile_url", a.url);
                    o.addProperty("pc_url", a.url);
                    list.add(o);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
    }
}
