/*
 * Generic result listener: onSuccess receives a T, and onError receives an error string.
 */
package com.eldanix.base.callback;

public interface QDResultCallBack<T> {
    void onError(String error);

    void onSuccess(T result);
}
