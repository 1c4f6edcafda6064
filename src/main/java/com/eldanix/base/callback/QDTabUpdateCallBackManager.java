/*
 * Singleton that relays tab updates to every listener in the inherited list through a Runnable
 * posted to the inherited handler.
 */
package com.eldanix.base.callback;

public class QDTabUpdateCallBackManager extends QDCallBackManager<QDTabUpdateCallBack> {
    public static QDTabUpdateCallBackManager instance;

    public static QDTabUpdateCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDTabUpdateCallBackManager();
        }

        return instance;
    }

    @Override
    public void addCallBack(QDTabUpdateCallBack callBack) {
        // Appends without a duplicate check, so a listener added twice is notified twice per
        // update.
        callBackList.addLast(callBack);
    }

    public void onTabUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDTabUpdateCallBack callBack : callBackList) {
                    callBack.onTabUpdate();
                }
            }
        });
    }
}
