// Stand-in for the vivo push SDK's com.vivo.push.sdk.CallMessage (vendor download, served by no
// registry): a pushed VoIP call, with its message id and content.
package com.vivo.push.sdk;

public class CallMessage {
    private final String msgId;
    private final String message;

    public CallMessage(String msgId, String message) {
        this.msgId = msgId;
        this.message = message;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMessage() {
        return message;
    }
}
