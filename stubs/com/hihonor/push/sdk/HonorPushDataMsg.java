// Stand-in for the Honor push SDK's com.hihonor.push.sdk.HonorPushDataMsg (vendor download, served by
// no registry): a data message delivered to HonorMessageService.onMessageReceived.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
    private final String data;

    public HonorPushDataMsg(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
