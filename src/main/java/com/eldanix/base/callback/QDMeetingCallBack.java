/*
 * Listener for meeting commands and for one-to-one meeting messages.
 */
package com.eldanix.base.callback;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.model.QDAVCmd;

public interface QDMeetingCallBack {
    void onMeetingReceive(QDAVCmd message);
    void onP2PMeetingReceive(QDMessage message);
}
