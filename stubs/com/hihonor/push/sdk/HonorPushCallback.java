// Stand-in for the Honor push SDK's com.hihonor.push.sdk.HonorPushCallback (vendor download, served by
// no registry): the answer to an asynchronous HonorPushClient request.
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
