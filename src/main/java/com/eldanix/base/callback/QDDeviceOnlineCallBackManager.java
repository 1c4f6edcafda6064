/*
 * Relays device-online information to each registered listener. onDeviceOnlineInfo captures the
 * string and posts it to the main thread, where every listener in the inherited list receives the
 * same value. getInstance creates the shared instance on first use.
 */
package com.eldanix.base.callback;

public class QDDeviceOnlineCallBackManager extends QDCallBackManager<QDDeviceOnlineCallBack> {


    public QDDeviceOnlineCallBack callBack;
    public static QDDeviceOnlineCallBackManager instance;


    public QDDeviceOnlineCallBackManager() {
        super();
    }

    public static QDDeviceOnlineCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDDeviceOnlineCallBackManager();
        }
        return instance;
    }


    public void onDeviceOnlineInfo(final String lastLoginDeviceInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDDeviceOnlineCallBack callBack : callBackList) {
                    callBack.onDeviceOnlineInfo(lastLoginDeviceInfo);
                }
            }
        });
    }

}
