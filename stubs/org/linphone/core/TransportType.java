// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). The SIP transport of an account.
package org.linphone.core;

public enum TransportType {
    Udp, Tcp, Tls
}
