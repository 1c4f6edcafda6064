package com.eldanix.base.callback;

import com.eldanix.base.model.QDAVCmd;

/**
 * Listener for audio and video call signals; QDAvCallBackManager calls it on the main thread.
 */
public interface QDAvCallBack {

    /**
     * 收到视频请求
     *
     * @param cmd
     */
    public void onAvCall(QDAVCmd cmd);


    /**
     * 接受到其他端的回应
     */
    public void onAvOtherPlatformResponse();

    /**
     * 接受到视频回应
     * 可能是自己回应，也可能是其他端回应
     *
     * @param cmd
     */
    public void onAvResponse(QDAVCmd cmd);
}
