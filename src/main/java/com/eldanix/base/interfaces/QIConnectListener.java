/*
 * Callbacks fired when a connection is established or lost.
 */
package com.eldanix.base.interfaces;

public interface QIConnectListener {

    void onConnect(boolean isAutoLogin);

    void onLostConnection();
}
