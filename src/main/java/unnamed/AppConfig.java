package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Values of the client config that the server sent at login (QDLoginInfo.getConfig), by a
 * slash-separated path such as "client/app_id".
 */
public class AppConfig {
    public static AppConfig instance;

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * "" when the config or a step of the path is missing.
     */
    public String getString(String path) {
        // The config is parsed again on every call, so values follow the latest login info.
        String config = QDLoginInfo.getInstance().getConfig();
        if (TextUtils.isEmpty(config)) {
            return "";
        }
        JsonElement element = QDGson.getGson().fromJson(config, JsonObject.class);
        // For example, "client/app_id" reads config["client"]["app_id"]. A non-object met before
        // the last key gives "".
        for (String key : path.split("/")) {
            if (element == null || !element.isJsonObject()) {
                return "";
            }
            element = element.getAsJsonObject().get(key);
        }
        // A number or boolean leaf comes back as its text, for example 3 as "3".
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
