/*
 * Keeps one session listener in its own callBack field, which setCallBack replaces. onRefresh
 * posts a Runnable that calls that listener if one is set.
 */
package com.eldanix.base.callback;

public class QDSessionCallBackManager extends QDCallBackManager<QDSessionCallBack> {
    public static QDSessionCallBackManager instance;
    public QDSessionCallBack callBack;

    public static QDSessionCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDSessionCallBackManager();
        }

        return instance;
    }

    public void onRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The null check runs when the Runnable executes, so a listener cleared before
                // then is skipped.
                if (callBack != null) {
                    callBack.onRefresh();
                }
            }
        });
    }

    public void setCallBack(QDSessionCallBack callBack) {
        this.callBack = callBack;
    }
}
