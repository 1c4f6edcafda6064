/*
 * Service callbacks for login, coded logout and lost connection, plus user status changes.
 */
package com.eldanix.base.interfaces;

public interface QIServiceListener extends QIUserStatusChanged {

    void onLoginOut(int code);

    void onLostConnection();

    void onLoginOk();

}
