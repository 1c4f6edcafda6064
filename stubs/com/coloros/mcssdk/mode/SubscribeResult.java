// Stand-in for the OPPO push SDK's com.coloros.mcssdk.mode.SubscribeResult (vendor download, served by
// no registry): one alias, tag or account in the answer to a subscription request.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
    private final String content;

    public SubscribeResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
