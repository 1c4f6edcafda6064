// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushClient (vendor download, served
// by no registry). registerPush gives this install a regId (kept in the app's preferences) and
// delivers the "register" command result to the app's PushMessageReceiver, as the SDK does.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, null, 70000001L, "invalid app id or key");
        } else {
            SharedPreferences prefs = context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
            String regId = prefs.getString("regId", null);
            if (regId == null) {
                // Made locally at random; the SDK receives the regId from Xiaomi's push servers.
                regId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("regId", regId).apply();
            }
            result = new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L, null);
        }
        Logger.log("registerPush " + appId + " result " + result.getResultCode());
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_command", result);
        context.sendBroadcast(intent);
    }
}
