/*
 * Singleton that relays meeting events. Each method posts a Runnable to the inherited handler that
 * passes the same command or message object to every listener in the inherited list, read at run
 * time.
 */
package com.eldanix.base.callback;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.model.QDAVCmd;

/**
 * 会议通知回调管理器
 */
public class QDMeetingCallBackManager extends QDCallBackManager<QDMeetingCallBack> {
    public static QDMeetingCallBackManager instance;

    public static QDMeetingCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDMeetingCallBackManager();
        }

        return instance;
    }

    public void onMeetingReceive(final QDAVCmd data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMeetingCallBack callBack : callBackList) {
                    callBack.onMeetingReceive(data);
                }
            }
        });
    }

    /**
     * P2P meetings arrive as a QDMessage rather than a QDAVCmd, so listeners receive them through
     * a separate method.
     */
    public void onP2PMeetingReceive(final QDMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMeetingCallBack callBack : callBackList) {
                    callBack.onP2PMeetingReceive(message);
                }
            }
        });
    }
}
