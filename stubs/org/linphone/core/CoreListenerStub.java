// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). The engine's listener with empty callbacks; an app overrides those it needs.
package org.linphone.core;

/**
 * The SDK's listener has many more callbacks.
 */
public class CoreListenerStub {
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
    }
}
