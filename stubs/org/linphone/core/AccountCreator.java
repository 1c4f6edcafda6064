// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). Builds a SIP account (ProxyConfig) from username, password, domain and transport.
package org.linphone.core;

public class AccountCreator {
    private final Core core;
    private String username;
    private String password;
    private String domain;
    private TransportType transport = TransportType.Udp;

    AccountCreator(Core core) {
        this.core = core;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    public ProxyConfig createProxyConfig() {
        AuthInfo authInfo = new AuthInfo(username, password, domain);
        core.addAuthInfo(authInfo);
        return new ProxyConfig(core, new Address(username, domain), authInfo, transport);
    }
}
