/*
 * Listener that receives a string of device-online information.
 */
package com.eldanix.base.callback;

public interface QDDeviceOnlineCallBack {

    void onDeviceOnlineInfo(String deviceInfo);

}
