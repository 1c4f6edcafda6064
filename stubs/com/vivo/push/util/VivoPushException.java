// Stand-in for the vivo push SDK's com.vivo.push.util.VivoPushException (vendor download, served by
// no registry): thrown by PushClient.initialize when the configuration is refused.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
