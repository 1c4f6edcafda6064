/*
 * Callback for a user's status value change, keyed by user id.
 */
package com.eldanix.base.interfaces;

public interface QIUserStatusChanged {

    void onUserStatusChanged(String userId, int userStatus);
}
