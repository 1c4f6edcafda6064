/*
 * Runs on the UI thread after a failed delete and shows a toast. The error code string is parsed
 * as a decimal integer, and FileUtils.getErrorText turns that number into the shown text using the
 * activity's context.
 */
package com.qd.teamwork.activity;

import android.content.Context;

import com.eldanix.base.util.QDUtil;

import unnamed.FileUtils;

public class QDChatDeleteMessageErrorRunnable implements Runnable {

    public final QDChatDeleteMessageCallback callback;
    public final String errorCode;

    public QDChatDeleteMessageErrorRunnable(QDChatDeleteMessageCallback deleteCallback, String code) {
        callback = deleteCallback;
        errorCode = code;
    }

    @Override
    public void run() {
        Context context = callback.activity.context;
        QDUtil.showToast(context, FileUtils.getErrorText(context, Integer.valueOf(errorCode)));
    }
}
