/*
 * Adds nothing to QDContactCallBack, which supplies the onRefresh method used for sessions.
 */
package com.eldanix.base.callback;

public interface QDSessionCallBack extends QDContactCallBack {
}
