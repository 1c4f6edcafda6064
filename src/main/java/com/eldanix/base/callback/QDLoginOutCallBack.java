/*
 * Listener for being kicked out, with an error code, and for logging out.
 */
package com.eldanix.base.callback;

public interface QDLoginOutCallBack {
    void onKickOut(int errCode);

    void onLoginOut();
}
