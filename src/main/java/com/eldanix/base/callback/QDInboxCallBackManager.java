/*
 * Singleton that relays inbox updates. onInboxUpdate posts a Runnable to the inherited handler,
 * which calls onInboxUpdate on every listener in the inherited list as it stands when the Runnable
 * runs.
 */
package com.eldanix.base.callback;

public class QDInboxCallBackManager extends QDCallBackManager<QDInboxCallBack> {
    public static QDInboxCallBackManager instance;

    public static QDInboxCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDInboxCallBackManager();
        }

        return instance;
    }

    public void onInboxUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDInboxCallBack callBack : callBackList) {
                    callBack.onInboxUpdate();
                }
            }
        });
    }
}
