package com.qd.teamwork.activity;

/**
 * Runs on the UI thread after a group send succeeds. It redraws the row after its fields have been
 * updated.
 */
public class QDChatActivity$SendGroupMessageCallback$SendGroupSuccessRunnable implements Runnable {

    public final QDChatActivity$SendGroupMessageCallback callback;

    public QDChatActivity$SendGroupMessageCallback$SendGroupSuccessRunnable(QDChatActivity$SendGroupMessageCallback groupCallback) {
        callback = groupCallback;
    }

    @Override
    public void run() {
        callback.activity.chatAdapter.replaceMessage(callback.message);
    }
}
