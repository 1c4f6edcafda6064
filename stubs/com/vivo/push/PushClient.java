// Stand-in for the vivo push SDK's com.vivo.push.PushClient (vendor download, served by no
// registry). initialize takes the configuration; turnOnPush gives this install a regId (kept in the
// app's preferences), reports state 0 and hands the regId to the app's OpenClientPushMessageReceiver
// (action com.vivo.pushclient.action.RECEIVE); getRegId answers it. isPushSupport answers true for
// every feature flag (524288 is the VoIP Service Kit); whether the phone's call service is there is
// then CallKitManager.checkOsSupport's test.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private final Context context;
    private PushConfig config;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
        if (!config.agreePrivacyStatement) {
            throw new VivoPushException("privacy statement not agreed");
        }
        this.config = config;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (config == null) {
            listener.onStateChanged(101);
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            // Made locally at random; the real SDK gets the regId from vivo's push servers.
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("regId", regId).apply();
        }
        listener.onStateChanged(0);
        Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("regId", regId);
        context.sendBroadcast(intent);
    }

    public void getRegId(IPushQueryActionListener listener) {
        String regId = context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE).getString("regId", null);
        if (regId == null) {
            listener.onFail(10001);
        } else {
            listener.onSuccess(regId);
        }
    }

    public boolean isPushSupport(int feature) {
        return true;
    }
}
