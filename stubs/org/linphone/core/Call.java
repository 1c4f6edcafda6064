// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). One call of the engine: its id on the SIP server, state, parameters and audio route.
package org.linphone.core;

public class Call {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning, End, Released
    }

    private final Core core;
    final String id;
    private final Address remoteAddress;
    private CallParams params;
    private State state = State.Idle;
    private AudioDevice outputAudioDevice;

    Call(Core core, String id, Address remoteAddress, CallParams params) {
        this.core = core;
        this.id = id;
        this.remoteAddress = remoteAddress;
        this.params = params != null ? params : new CallParams();
        this.outputAudioDevice = core.getAudioDevices()[0];
    }

    public State getState() {
        return state;
    }

    void setState(State state, String message) {
        this.state = state;
        core.notifyCallState(this, state, message);
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public CallParams getParams() {
        return params;
    }

    public int acceptWithParams(CallParams params) {
        if (params != null) {
            this.params = params;
        }
        core.send("ACCEPT", id);
        setState(State.Connected, "Connected");
        setState(State.StreamsRunning, "Streams running");
        return 0;
    }

    /**
     * Only stores the params; the SDK renegotiates the call with the other side.
     */
    public int update(CallParams params) {
        if (params != null) {
            this.params = params;
        }
        return 0;
    }

    public int terminate() {
        if (state == State.End || state == State.Released) {
            return -1;
        }
        core.send("BYE", id);
        ended("Call terminated");
        return 0;
    }

    /** This side or the other ended the call. */
    void ended(String message) {
        if (state == State.End || state == State.Released) {
            return;
        }
        core.removeCall(this);
        setState(State.End, message);
        setState(State.Released, "Call released");
    }

    public AudioDevice getOutputAudioDevice() {
        return outputAudioDevice;
    }

    public void setOutputAudioDevice(AudioDevice audioDevice) {
        outputAudioDevice = audioDevice;
    }
}
