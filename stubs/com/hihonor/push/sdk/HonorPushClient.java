// Stand-in for the Honor push SDK's com.hihonor.push.sdk.HonorPushClient (vendor download, served by
// no registry). init gives this install a push token (kept in the app's preferences); getPushToken
// answers it, or fails with 8001002 before init. Honor push is offered on Honor phones.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT).contains("honor");
    }

    public void init(Context context, boolean autoInitEnabled) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = this.context.getSharedPreferences("honor_push", Context.MODE_PRIVATE);
        if (prefs.getString("token", null) == null) {
            // A local random token; the real SDK obtains one from Honor's push service.
            prefs.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (context == null) {
            callback.onFailure(8001002, "not initialized");
            return;
        }
        callback.onSuccess(context.getSharedPreferences("honor_push", Context.MODE_PRIVATE).getString("token", null));
    }
}
