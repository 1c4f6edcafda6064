// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). The engine: accounts and their registration, calls, audio and video devices, codecs and the
// microphone. This engine has no network and no media: an account with a username and a domain
// registers at once, an invite connects at once (no remote party rings), and a terminated call ends.
// Listeners are told on the main thread, as the SDK tells them from its iterate loop.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Core {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CoreListenerStub> listeners = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final AudioDevice[] audioDevices = {new AudioDevice(AudioDevice.Type.Earpiece), new AudioDevice(AudioDevice.Type.Speaker)};
    private final PayloadType[] videoPayloadTypes = {new PayloadType("VP8", false), new PayloadType("H264", true)};
    private final String[] videoDevices = {"FrontFacingCamera", "BackFacingCamera", "StaticImage: Static picture"};
    private String videoDevice = videoDevices[0];
    private ProxyConfig defaultProxyConfig;
    private VideoDefinition preferredVideoDefinition;
    private Object nativeVideoWindow;
    private Object nativePreviewWindow;
    private boolean micEnabled = true;
    private boolean started;

    Core() {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        terminateAllCalls();
        started = false;
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    void notifyCallState(final Call call, final Call.State state, final String message) {
        handler.post(() -> {
            for (CoreListenerStub listener : new ArrayList<>(listeners)) {
                listener.onCallStateChanged(this, call, state, message);
            }
        });
    }

    private void notifyRegistration(final ProxyConfig proxyConfig, final RegistrationState state, final String message) {
        handler.post(() -> {
            for (CoreListenerStub listener : new ArrayList<>(listeners)) {
                listener.onRegistrationStateChanged(this, proxyConfig, state, message);
            }
        });
    }

    void register(ProxyConfig proxyConfig) {
        if (proxyConfig == null || proxyConfig != defaultProxyConfig) {
            return;
        }
        Address identity = proxyConfig.getIdentityAddress();
        notifyRegistration(proxyConfig, RegistrationState.Progress, "Registration in progress");
        if (!started || identity == null || TextUtils.isEmpty(identity.getUsername()) || TextUtils.isEmpty(identity.getDomain())) {
            notifyRegistration(proxyConfig, RegistrationState.Failed, started ? "incomplete account" : "core not started");
        } else {
            notifyRegistration(proxyConfig, RegistrationState.Ok, "Registration successful");
        }
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void setDefaultProxyConfig(ProxyConfig proxyConfig) {
        defaultProxyConfig = proxyConfig;
        register(proxyConfig);
    }

    public void refreshRegisters() {
        register(defaultProxyConfig);
    }

    public AccountCreator createAccountCreator(String xmlrpcUrl) {
        return new AccountCreator(this);
    }

    public void addAuthInfo(AuthInfo authInfo) {
        if (!authInfos.contains(authInfo)) {
            authInfos.add(authInfo);
        }
    }

    public Address interpretUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String user = url.startsWith("sip:") ? url.substring(4) : url;
        String domain = defaultProxyConfig != null ? defaultProxyConfig.getIdentityAddress().getDomain() : null;
        int at = user.indexOf('@');
        if (at >= 0) {
            domain = user.substring(at + 1);
            user = user.substring(0, at);
        }
        return new Address(user, domain);
    }

    public CallParams createCallParams(Call call) {
        CallParams params = new CallParams();
        if (call != null) {
            params.setVideoEnabled(call.getParams().isVideoEnabled());
        }
        return params;
    }

    public Call inviteAddress(Address address) {
        return inviteAddressWithParams(address, createCallParams(null));
    }

    public Call inviteAddressWithParams(Address address, CallParams params) {
        if (address == null || defaultProxyConfig == null) {
            return null;
        }
        Call call = new Call(this, address, params);
        calls.add(call);
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        call.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
        call.setState(Call.State.Connected, "Connected");
        return call;
    }

    void removeCall(Call call) {
        calls.remove(call);
    }

    public Call getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    public boolean isInConference() {
        return false;
    }

    public int terminateConference() {
        return 0;
    }

    public int terminateAllCalls() {
        for (Call call : getCalls()) {
            call.terminate();
        }
        return 0;
    }

    public void setNativeVideoWindowId(Object windowId) {
        nativeVideoWindow = windowId;
    }

    public void setNativePreviewWindowId(Object windowId) {
        nativePreviewWindow = windowId;
    }

    public void setPreferredVideoDefinition(VideoDefinition definition) {
        preferredVideoDefinition = definition;
    }

    public PayloadType[] getVideoPayloadTypes() {
        return videoPayloadTypes;
    }

    public AudioDevice[] getAudioDevices() {
        return audioDevices;
    }

    public String getVideoDevice() {
        return videoDevice;
    }

    public String[] getVideoDevicesList() {
        return videoDevices;
    }

    public int setVideoDevice(String device) {
        videoDevice = device;
        return 0;
    }

    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void uploadLogCollection() {
        Log.i("Linphone", "log collection " + Factory.instance().logCollectionState + ": nothing to upload");
    }
}
