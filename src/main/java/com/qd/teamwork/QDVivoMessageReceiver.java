package com.qd.teamwork;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.activity.QDVoipActivity;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.CallMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.voip.service.VoipCall;

import unnamed.CallKitManager;
import com.google.gson.JsonObject;

/**
 * Receives vivo push callbacks. The call payload is kept in static fields so that QDVoipActivity
 * and other screens can read the last call after this receiver returns.
 */
public class QDVivoMessageReceiver extends OpenClientPushMessageReceiver {
    public static String cmdInfo;
    public static String callId;

    @Override
    public void onCallMessage(CallMessage callMessage) {
        super.onCallMessage(callMessage);
        Log.d("QDVivoMessageReceiver", "onCallMessage= " + callMessage.getMessage());
        // Only payloads carrying an "avdata" key start a call. Any other payload is parsed and
        // then ignored.
        JsonObject jsonObject = QDGson.getGson().fromJson(callMessage.getMessage(), JsonObject.class);
        if (jsonObject.has("avdata")) {
            // The decoded avdata string is stored before it is parsed again, so cmdInfo holds the
            // raw call command even if the parsing below fails.
            cmdInfo = QDUtil.decodeString(jsonObject.get("avdata").getAsString());
            JsonObject avDataObject = QDGson.getGson().fromJson(cmdInfo, JsonObject.class);

            VoipCall call = new VoipCall();
            call.setCallerId(avDataObject.get("sendid").getAsString());
            call.setCallId(callMessage.getMsgId());
            call.setCallerName(avDataObject.get("sendname").getAsString());
            call.setPackageName("com.qd.teamwork");
            call.setActivityName("com.qd.teamwork.activity.QDVoipActivity");
            // These fixed values describe every vivo-started call in the same way. The package and
            // activity name given above tell CallKitManager which screen to open for the call.
            call.setCallType(0);
            call.setCallState(4);
            call.setDirection(1);
            // This is read back after all setters have run, so callId refers to the call that was
            // just handed to CallKitManager.
            callId = call.getCallId();
            CallKitManager.getInstance().reportIncomingCall(call);
        }
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        QDLog.e("QDVivoMessageReceiver", "the regId is: " + s);
        Intent intent = new Intent("com.qd.teamwork.vivotoken");
        intent.putExtra("vivoToken", s);
        context.sendBroadcast(intent);
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage unvarnishedMessage) {
        // Pass-through messages do not go through CallKitManager. They open QDVoipActivity directly,
        // and it reads the command from cmdInfo.
        super.onTransmissionMessage(context, unvarnishedMessage);
        Log.d("QDVivoMessageReceiver", " onTransmissionMessage= " + unvarnishedMessage.getMessage());
        JsonObject jsonObject = QDGson.getGson().fromJson(unvarnishedMessage.getMessage(), JsonObject.class);
        if (jsonObject.has("avdata")) {
            cmdInfo = QDUtil.decodeString(jsonObject.get("avdata").getAsString());
            Intent intent = new Intent(context, QDVoipActivity.class);
            // This flag is needed because the context here is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
