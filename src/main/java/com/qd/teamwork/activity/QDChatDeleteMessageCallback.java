/*
 * Receives the result of a message delete request and passes it to the UI thread. Success goes to
 * QDChatDeleteMessageSuccessRunnable and an error goes to QDChatDeleteMessageErrorRunnable. Both
 * runnables read the activity and message kept here.
 */
package com.qd.teamwork.activity;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;

public class QDChatDeleteMessageCallback implements QDResultCallBack {

    public final QDChatActivity activity;
    public final QDMessage message;

    public QDChatDeleteMessageCallback(QDChatActivity chatActivity, QDMessage deletedMessage) {
        activity = chatActivity;
        message = deletedMessage;
    }

    @Override
    public void onError(String errorCode) {
        activity.runOnUiThread(new QDChatDeleteMessageErrorRunnable(this, errorCode));
    }

    @Override
    public void onSuccess(Object result) {
        activity.runOnUiThread(new QDChatDeleteMessageSuccessRunnable(this));
    }
}
