/*
 * Reacts to phone-state broadcasts by showing caller information through the shared CallHandler
 * while a call rings or is answered, and hiding it once the line goes idle.
 */
package com.qd.teamwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.eldanix.base.util.QDLog;

import unnamed.CallHandler;

public class QDCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, "android.intent.action.PHONE_STATE")) {
            // The incoming_number extra can be null or empty, so each show path checks it before
            // use.
            String state = intent.getStringExtra("state");
            String phoneNumber = intent.getStringExtra("incoming_number");
            QDLog.e("1111", "the call state : " + state + " " + phoneNumber);
            if (TextUtils.equals(state, TelephonyManager.EXTRA_STATE_RINGING)) {
                // A ringing broadcast without a number shows nothing and leaves any current
                // display unchanged.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    CallHandler.getInstance().showCallInfo(context, phoneNumber);
                }
            } else if (TextUtils.equals(state, TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    CallHandler.getInstance().showCallInfo(context, phoneNumber);
                }
            } else if (TextUtils.equals(state, TelephonyManager.EXTRA_STATE_IDLE)) {
                // Idle needs no number, so the display is hidden unconditionally whenever the line
                // returns to idle.
                CallHandler.getInstance().hideCallInfo();
            }
        }
    }
}
