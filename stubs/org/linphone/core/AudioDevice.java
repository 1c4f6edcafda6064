// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). An audio output of the phone a call can be routed to.
package org.linphone.core;

public class AudioDevice {
    public enum Type {
        Earpiece, Speaker
    }

    private final Type type;

    AudioDevice(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
