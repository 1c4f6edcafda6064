// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). A codec the engine offers, which can be switched on or off.
package org.linphone.core;

public class PayloadType {
    private final String mimeType;
    private boolean enabled;

    PayloadType(String mimeType, boolean enabled) {
        this.mimeType = mimeType;
        this.enabled = enabled;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean enabled() {
        return enabled;
    }

    public int enable(boolean enable) {
        enabled = enable;
        return 0;
    }
}
