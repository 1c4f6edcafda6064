/*
 * Listener for new circle notices, with one no-argument method.
 */
package com.eldanix.base.callback;

public interface QDCircleCallBack {

    /**
     * 有新的消息提醒
     */
    void onCircleReceive();

}
