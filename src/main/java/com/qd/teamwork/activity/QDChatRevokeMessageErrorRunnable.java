/*
 * Runs on the UI thread after a failed revoke and shows a toast with the text
 * FileUtils.getErrorText derives from the error string and the activity's context. Unlike the
 * delete path, the string is passed on without being parsed as an integer.
 */
package com.qd.teamwork.activity;

import android.content.Context;

import com.eldanix.base.util.QDUtil;

import unnamed.FileUtils;

public class QDChatRevokeMessageErrorRunnable implements Runnable {

    public final QDChatRevokeMessageCallback callback;
    public final String errorMessage;

    public QDChatRevokeMessageErrorRunnable(QDChatRevokeMessageCallback revokeCallback, String error) {
        callback = revokeCallback;
        errorMessage = error;
    }

    @Override
    public void run() {
        Context context = callback.activity.context;
        QDUtil.showToast(context, FileUtils.getErrorText(context, errorMessage));
    }
}
