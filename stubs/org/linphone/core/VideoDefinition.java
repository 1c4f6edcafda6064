// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). A named video size (qvga, vga ...).
package org.linphone.core;

public class VideoDefinition {
    private final String name;

    VideoDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
