// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). The engine: accounts and their registration, calls, audio and video devices, codecs and the
// microphone. It has no media and speaks no real SIP: an account registers over TCP with the SIP server named by its
// domain (host[:port], the stand-in server's SipRelay line protocol), an invite rings the core registered under the
// address's username, whose IncomingReceived/accept/terminate reach the caller's core as Connected/End.
// Listeners are told on the main thread, as the SDK tells them from its iterate loop.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps accounts, calls and listeners in memory and talks to the server over one socket, which a
 * single daemon io thread opens, writes to and closes, while a reader thread posts each received
 * line to the main thread. Nothing here needs iterate calls, unlike the SDK, whose core only moves
 * when iterate runs.
 */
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
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "linphone-standin-io");
        t.setDaemon(true);
        return t;
    });
    private Socket link;

    Core() {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        terminateAllCalls();
        started = false;
        io.execute(this::closeLink);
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
        // Only the default account is registered in this stub, while the SDK registers every added
        // account that has registration enabled.
        if (proxyConfig == null || proxyConfig != defaultProxyConfig) {
            return;
        }
        Address identity = proxyConfig.getIdentityAddress();
        notifyRegistration(proxyConfig, RegistrationState.Progress, "Registration in progress");
        if (!started || identity == null || TextUtils.isEmpty(identity.getUsername()) || TextUtils.isEmpty(identity.getDomain())) {
            notifyRegistration(proxyConfig, RegistrationState.Failed, started ? "incomplete account" : "core not started");
            return;
        }
        String domain = identity.getDomain();
        int colon = domain.lastIndexOf(':');
        String host = colon < 0 ? domain : domain.substring(0, colon);
        int port = colon < 0 ? 5060 : Integer.parseInt(domain.substring(colon + 1));
        AuthInfo auth = proxyConfig.findAuthInfo();
        String password = auth == null ? "" : auth.password;
        io.execute(() -> {
            closeLink();
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(host, port), 5000);
                link = s;
                Thread reader = new Thread(() -> read(s, proxyConfig), "linphone-standin-reader");
                reader.setDaemon(true);
                reader.start();
                send("REGISTER", identity.getUsername(), password);
            } catch (IOException e) {
                notifyRegistration(proxyConfig, RegistrationState.Failed, "io error: " + e.getMessage());
            }
        });
    }

    private void closeLink() {
        try {
            if (link != null) link.close();
        } catch (IOException ignored) {
        }
        link = null;
    }

    /** Writes a line to the SIP server (on the io thread). */
    void send(String... parts) {
        io.execute(() -> {
            try {
                OutputStream out = link.getOutputStream();
                out.write((String.join("\t", parts) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | NullPointerException e) {
                Log.w("Linphone", "sip link: " + e);
            }
        });
    }

    private void read(Socket s, ProxyConfig proxyConfig) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                String[] p = line.split("\t", -1);
                handler.post(() -> received(proxyConfig, p));
            }
        } catch (IOException ignored) {
        }
        handler.post(() -> {
            if (s == link || link == null) {
                for (Call call : getCalls()) call.ended("Connection lost");
            }
        });
    }

    /** A line from the SIP server, on the main thread. */
    private void received(ProxyConfig proxyConfig, String[] p) {
        switch (p[0]) {
            case "REGISTERED":
                notifyRegistration(proxyConfig, RegistrationState.Ok, "Registration successful");
                break;
            case "FAILED":
                notifyRegistration(proxyConfig, RegistrationState.Failed, p.length > 1 ? p[1] : "");
                break;
            case "INCOMING": {
                CallParams params = new CallParams();
                params.setVideoEnabled("1".equals(p[3]));
                Call call = new Call(this, p[1], new Address(p[2], proxyConfig.getIdentityAddress().getDomain()), params);
                calls.add(call);
                call.setState(Call.State.IncomingReceived, "Incoming call");
                break;
            }
            case "RINGING":
            case "ACCEPTED":
            case "ENDED":
                for (Call call : getCalls()) {
                    if (!call.id.equals(p[1])) continue;
                    if (p[0].equals("RINGING")) call.setState(Call.State.OutgoingRinging, "Remote ringing");
                    else if (p[0].equals("ACCEPTED")) {
                        call.setState(Call.State.Connected, "Connected");
                        call.setState(Call.State.StreamsRunning, "Streams running");
                    } else call.ended(p.length > 2 ? p[2] : "Call terminated");
                }
                break;
            default:
                break;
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

    /**
     * The URL is ignored in this stub, while the SDK uses it to reach its account-creation server.
     */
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
        Call call = new Call(this, UUID.randomUUID().toString(), address, params);
        calls.add(call);
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        send("INVITE", call.id, address.getUsername(), call.getParams().isVideoEnabled() ? "1" : "0");
        call.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
        return call;
    }

    void removeCall(Call call) {
        calls.remove(call);
    }

    /**
     * Returns the newest call in the list, while the SDK returns the call currently in use, which
     * need not be the newest one.
     */
    public Call getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    /**
     * This stub has no conferences, so this is always false and terminateConference does nothing,
     * unlike the SDK, which reports and ends a running conference.
     */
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

    /**
     * The window is only stored; with no media nothing is drawn into it, unlike the SDK, which
     * renders video there.
     */
    public void setNativeVideoWindowId(Object windowId) {
        nativeVideoWindow = windowId;
    }

    public void setNativePreviewWindowId(Object windowId) {
        nativePreviewWindow = windowId;
    }

    /**
     * Only stored here; the SDK uses it to choose the size of the video it sends.
     */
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

    /**
     * Only logs a line, while the SDK uploads the collected logs to its configured server and
     * reports the upload state to listeners.
     */
    public void uploadLogCollection() {
        Log.i("Linphone", "log collection " + Factory.instance().logCollectionState + ": nothing to upload");
    }
}
