/*
 * Runs on the UI thread after a successful send and replaces the adapter entry with the message
 * already updated by QDChatSendMessageCallback.
 */
package com.qd.teamwork.activity;

public class QDChatSendSuccessRunnable implements Runnable {

    public final QDChatSendMessageCallback callback;

    public QDChatSendSuccessRunnable(QDChatSendMessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.chatAdapter.replaceMessage(callback.message);
    }
}
