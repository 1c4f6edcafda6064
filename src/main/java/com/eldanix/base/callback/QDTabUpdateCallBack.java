/*
 * Single-method listener for tab updates, called without arguments.
 */
package com.eldanix.base.callback;

public interface QDTabUpdateCallBack {
    void onTabUpdate();
}
