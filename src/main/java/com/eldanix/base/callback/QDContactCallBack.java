/*
 * Listener told to refresh when contact information changes.
 */
package com.eldanix.base.callback;

public interface QDContactCallBack {

    /**
     * 联系人信息发生变化
     */
    void onRefresh();

}
