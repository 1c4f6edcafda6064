// Stand-in for the vivo push SDK's com.vivo.push.sdk.OpenClientPushMessageReceiver (vendor download,
// served by no registry): the app's receiver for com.vivo.pushclient.action.RECEIVE. It hands on a
// regId ("regId"), a pass-through message ("transmission") or a VoIP call ("callMsgId", "callMessage").
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("regId")) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
        }
        if (intent.hasExtra("transmission")) {
            onTransmissionMessage(context, new UnvarnishedMessage(intent.getStringExtra("transmission")));
        }
        if (intent.hasExtra("callMessage")) {
            onCallMessage(new CallMessage(intent.getStringExtra("callMsgId"), intent.getStringExtra("callMessage")));
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }

    public void onCallMessage(CallMessage callMessage) {
    }
}
