// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). A SIP address sip:username@domain.
package org.linphone.core;

public class Address {
    private String username;
    private final String domain;

    Address(String username, String domain) {
        this.username = username;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public int setUsername(String username) {
        this.username = username;
        return 0;
    }

    public String getDomain() {
        return domain;
    }

    public String asStringUriOnly() {
        return "sip:" + username + "@" + domain;
    }
}
