/*
 * Adds login callbacks to the connection ones: failure with code and message, forced or voluntary
 * logout, auto-login success and custom command replies.
 */
package com.eldanix.base.interfaces;

import com.eldanix.base.command.response.QDResponse;

public interface QILoginListener extends QIConnectListener {

    void onLoginFailed(int errorCode, String failedMsg);

    void onForceOut(int reason);

    void onLoginOut(boolean isKick);

    void onActiveLoginOut();

    void onAutoLoginOK();

    void onSendCustomCMDOK(QDResponse cmd);
}
