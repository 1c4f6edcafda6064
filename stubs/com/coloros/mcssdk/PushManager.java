// Stand-in for the OPPO push SDK's com.coloros.mcssdk.PushManager (vendor download, served by no
// registry). register gives this install a registerId (kept in the app's preferences) and answers
// it through PushCallback.onRegister; an empty app key or secret is answered with code -2.
package com.coloros.mcssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.coloros.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(-2, "empty app key or secret");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("mcs_push", Context.MODE_PRIVATE);
        String registerId = prefs.getString("registerId", null);
        if (registerId == null) {
            // Made locally instead of by OPPO's push service, and answered at once.
            registerId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registerId", registerId).apply();
        }
        callback.onRegister(0, registerId);
    }
}
