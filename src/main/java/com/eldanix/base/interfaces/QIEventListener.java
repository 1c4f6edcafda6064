/*
 * Callbacks reporting whether sending a request succeeded or failed.
 */
package com.eldanix.base.interfaces;

import com.eldanix.base.command.request.QDRequest;

public interface QIEventListener {

    void onCmdSendOK(QDRequest cmd);

    void onCmdSendFailed(QDRequest cmd);

}
