/*
 * Shared manager, created on first getInstance. Each onCircleReceive posts one Runnable to the
 * main thread that notifies every listener in the list at the time it runs.
 */
package com.eldanix.base.callback;

public class QDCircleCallBackManager extends QDCallBackManager<QDCircleCallBack> {


    public static QDCircleCallBackManager instance;

    public QDCircleCallBackManager() {
        super();
    }

    public static QDCircleCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDCircleCallBackManager();
        }
        return instance;
    }

    public void onCircleReceive() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDCircleCallBack callBack : callBackList) {
                    callBack.onCircleReceive();
                }
            }
        });
    }

}
