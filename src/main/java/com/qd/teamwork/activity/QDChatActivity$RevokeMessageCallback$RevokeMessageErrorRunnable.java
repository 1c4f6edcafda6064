package com.qd.teamwork.activity;

import android.content.Context;

import com.eldanix.base.util.QDUtil;

import unnamed.FileUtils;

/**
 * Shows a toast when a revoke fails. Here the error string is passed directly, not parsed as an
 * int as in the delete path.
 */
public class QDChatActivity$RevokeMessageCallback$RevokeMessageErrorRunnable implements Runnable {

    public final QDChatActivity$RevokeMessageCallback callback;
    public final String errorMessage;

    public QDChatActivity$RevokeMessageCallback$RevokeMessageErrorRunnable(QDChatActivity$RevokeMessageCallback revokeCallback, String error) {
        callback = revokeCallback;
        errorMessage = error;
    }

    @Override
    public void run() {
        Context context = callback.activity.context;
        QDUtil.showToast(context, FileUtils.getErrorText(context, errorMessage));
    }
}
