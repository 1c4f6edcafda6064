/*
 * Singleton that relays file changes. onWpsFileChange posts one Runnable to the inherited handler,
 * which passes both ids and the force flag unchanged to every listener in the list as read at run
 * time.
 */
package com.eldanix.base.callback;

public class QDWpsFileCallBackManager extends QDCallBackManager<QDWpsFileCallBack> {
    public static QDWpsFileCallBackManager instance;

    public static QDWpsFileCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDWpsFileCallBackManager();
        }

        return instance;
    }

    public void onWpsFileChange(final String wpsId, final String itemSessionId, final boolean isForceUpdate) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDWpsFileCallBack callBack : callBackList) {
                    callBack.onWpsFileChange(wpsId, itemSessionId, isForceUpdate);
                }
            }
        });
    }
}
