/*
 * Shared manager, created on first getInstance, that relays onRefresh to registered
 * QDContactCallBack listeners by posting to the main thread. Listeners are taken only from the
 * inherited callBackList.
 */
package com.eldanix.base.callback;

public class QDContactCallBackManager extends QDCallBackManager<QDContactCallBack> {


    public static QDContactCallBackManager instance;
    public QDContactCallBack callBack;


    public QDContactCallBackManager() {
        super();
    }

    public static QDContactCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDContactCallBackManager();
        }
        return instance;
    }


    public void onRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDContactCallBack callBack : callBackList) {
                    callBack.onRefresh();
                }
            }
        });
    }

}
