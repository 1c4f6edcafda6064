/*
 * After a successful delete, it closes the loading dialog, removes the row from the adapter and,
 * in full-list mode, rebuilds the category lists from the rows that remain.
 */
package com.qd.teamwork.activity;

class SuccessRefreshTask implements Runnable {

    final DeleteCallback callback;

    SuccessRefreshTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.getWaitingDialog().hideLoading();
        callback.activity.adapter.removeMessage(callback.position);
        if (callback.activity.mode == 0)
            callback.activity.regroupMessages();
    }
}
