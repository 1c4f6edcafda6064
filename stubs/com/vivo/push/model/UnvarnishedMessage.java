// Stand-in for the vivo push SDK's com.vivo.push.model.UnvarnishedMessage (vendor download, served by
// no registry): a pass-through message and its content.
package com.vivo.push.model;

public class UnvarnishedMessage {
    private final String message;

    public UnvarnishedMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
