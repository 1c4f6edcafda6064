/*
 * Runs on the UI thread after QDChatSendGroupMessageCallback reports an error. It replaces the
 * adapter entry with the message, already set to status 2, and passes the error text to
 * QDChatActivity.insertNotifyFor.
 */
package com.qd.teamwork.activity;

public class QDChatSendGroupErrorRunnable implements Runnable {

    public final QDChatSendGroupMessageCallback callback;
    public final String errorMessage;

    public QDChatSendGroupErrorRunnable(QDChatSendGroupMessageCallback callback, String error) {
        this.callback = callback;
        errorMessage = error;
    }

    @Override
    public void run() {
        callback.activity.chatAdapter.replaceMessage(callback.message);
        QDChatActivity.insertNotifyFor(callback.activity, errorMessage);
    }
}
