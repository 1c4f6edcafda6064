/*
 * Singleton that relays notices to a single listener rather than looping over all of them. The
 * Runnable posted to the inherited handler picks the last element of the inherited list at the
 * moment it runs.
 */
package com.eldanix.base.callback;

import com.eldanix.base.bean.QDMessage;

/**
 * 通知回调管理器
 */
public class QDNoticeCallBackManager extends QDCallBackManager<QDNoticeCallBack> {
    public static QDNoticeCallBackManager instance;

    public static QDNoticeCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDNoticeCallBackManager();
        }

        return instance;
    }

    public void onNotice(final QDMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // only the most recently registered callback is notified
                if (callBackList.isEmpty()) return;

                callBackList.getLast().onNotice(message);
            }
        });
    }
}
