/*
 * Single-method listener for inbox updates, called without arguments.
 */
package com.eldanix.base.callback;

public interface QDInboxCallBack {
    void onInboxUpdate();
}
