/*
 * Receives the result of a revoke request for one message and forwards it to the UI thread. It
 * pairs the activity and message kept here with QDChatRevokeMessageSuccessRunnable or, along with
 * the error text, with QDChatRevokeMessageErrorRunnable.
 */
package com.qd.teamwork.activity;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;

public class QDChatRevokeMessageCallback implements QDResultCallBack {

    public final QDChatActivity activity;
    public final QDMessage message;

    public QDChatRevokeMessageCallback(QDChatActivity chatActivity, QDMessage revokedMessage) {
        activity = chatActivity;
        message = revokedMessage;
    }

    @Override
    public void onError(String errorMessage) {
        activity.runOnUiThread(new QDChatRevokeMessageErrorRunnable(this, errorMessage));
    }

    @Override
    public void onSuccess(Object result) {
        activity.runOnUiThread(new QDChatRevokeMessageSuccessRunnable(this));
    }
}
