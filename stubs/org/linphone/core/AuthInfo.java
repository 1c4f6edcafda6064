// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). The credentials of a SIP account.
package org.linphone.core;

public class AuthInfo {
    private String username;
    String password;
    private String ha1;
    private String algorithm;
    private final String domain;

    AuthInfo(String username, String password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Kept but unused here; the SDK authenticates with it.
     */
    public void setHa1(String ha1) {
        this.ha1 = ha1;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getDomain() {
        return domain;
    }
}
