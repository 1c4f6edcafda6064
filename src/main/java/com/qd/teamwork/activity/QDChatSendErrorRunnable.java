/*
 * Runs on the UI thread after QDChatSendMessageCallback reports an error. It puts the message,
 * already set to status 2, back into the adapter and passes the error text to
 * QDChatActivity.insertNotifyFor.
 */
package com.qd.teamwork.activity;

public class QDChatSendErrorRunnable implements Runnable {

    public final QDChatSendMessageCallback callback;
    public final String errorMessage;

    public QDChatSendErrorRunnable(QDChatSendMessageCallback callback, String error) {
        this.callback = callback;
        errorMessage = error;
    }

    @Override
    public void run() {
        callback.activity.chatAdapter.replaceMessage(callback.message);
        QDChatActivity.insertNotifyFor(callback.activity, errorMessage);
    }
}
