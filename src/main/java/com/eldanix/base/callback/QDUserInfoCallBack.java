/*
 * Listener for a fetched user, a change to an account's info, and a change to a user's int status.
 */
package com.eldanix.base.callback;

import com.eldanix.base.bean.QDUser;

public interface QDUserInfoCallBack {
    void onGetUserInfo(QDUser user);

    void onUserInfoChange(String account);

    void onUserStatusChange(String user, int status);
}
