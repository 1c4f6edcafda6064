/*
 * Runs on the UI thread after a successful send with a QDResponseGMSG response. It replaces the
 * adapter entry with the message the callback already updated.
 */
package com.qd.teamwork.activity;

public class QDChatSendGroupSuccessRunnable implements Runnable {

    public final QDChatSendGroupMessageCallback callback;

    public QDChatSendGroupSuccessRunnable(QDChatSendGroupMessageCallback groupCallback) {
        callback = groupCallback;
    }

    @Override
    public void run() {
        callback.activity.chatAdapter.replaceMessage(callback.message);
    }
}
