/*
 * Runs on the UI thread after a failed collection delete. It closes the loading dialog that
 * deleteCollectionAt opened and shows a toast built from the server's error text.
 */
package com.qd.teamwork.activity;

import com.eldanix.base.util.QDUtil;

import unnamed.FileUtils;

class ErrorToastTask implements Runnable {

    final DeleteCallback callback;
    final String error;

    ErrorToastTask(DeleteCallback callback, String error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        callback.activity.getWaitingDialog().hideLoading();
        QDUtil.showToast(callback.activity.context, FileUtils.getErrorMessage(callback.activity.context,
                error));
    }
}
