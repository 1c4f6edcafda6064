/*
 * Relays the outcome of deleting the collection at one list position to the activity's UI thread.
 * Success runs SuccessRefreshTask, and failure runs ErrorToastTask with the error text.
 */
package com.qd.teamwork.activity;

import com.eldanix.base.callback.QDResultCallBack;

public class DeleteCallback implements QDResultCallBack {

    final QDCollectionActivity activity;
    final int position;

    DeleteCallback(QDCollectionActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onSuccess(Object o) {
        activity.runOnUiThread(new SuccessRefreshTask(this));
    }

    @Override
    public void onError(String s) {
        activity.runOnUiThread(new ErrorToastTask(this, s));
    }
}
