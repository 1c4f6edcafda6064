// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). A SIP account (identity, server, transport) that the engine registers.
// Changes between edit() and done() take effect at done(), which registers again.
package org.linphone.core;

public class ProxyConfig {
    final Core core;
    private Address identityAddress;
    private final AuthInfo authInfo;
    final TransportType transport;

    ProxyConfig(Core core, Address identityAddress, AuthInfo authInfo, TransportType transport) {
        this.core = core;
        this.identityAddress = identityAddress;
        this.authInfo = authInfo;
        this.transport = transport;
    }

    public AuthInfo findAuthInfo() {
        return authInfo;
    }

    /**
     * Empty here; the SDK starts an edit that done() ends.
     */
    public void edit() {
    }

    public Address getIdentityAddress() {
        return identityAddress;
    }

    public int setIdentityAddress(Address address) {
        identityAddress = address;
        return 0;
    }

    public int done() {
        core.register(this);
        return 0;
    }
}
