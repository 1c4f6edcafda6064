/*
 * Listener that receives a single notice message.
 */
package com.eldanix.base.callback;

import com.eldanix.base.bean.QDMessage;

public interface QDNoticeCallBack {
    void onNotice(QDMessage message);
}
