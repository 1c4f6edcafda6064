// Stand-in for the vivo push SDK's com.vivo.push.listener.IPushQueryActionListener (vendor download,
// served by no registry): the answer to PushClient.getRegId.
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String regId);

    void onFail(Integer errorCode);
}
