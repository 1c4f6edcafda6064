/*
 * Listener for file changes, identified by two ids, with a force-update flag.
 */
package com.eldanix.base.callback;

public interface QDWpsFileCallBack {
    void onWpsFileChange(String wpsId, String itemSessionId, boolean isForceUpdate);
}
