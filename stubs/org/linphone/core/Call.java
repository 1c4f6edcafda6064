// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). One call of the engine: its state, parameters and audio route.
package org.linphone.core;

public class Call {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, Connected, StreamsRunning, End, Released
    }

    private final Core core;
    private final Address remoteAddress;
    private CallParams params;
    private State state = State.Idle;
    private AudioDevice outputAudioDevice;

    Call(Core core, Address remoteAddress, CallParams params) {
        this.core = core;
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
        setState(State.Connected, "Connected");
        return 0;
    }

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
        core.removeCall(this);
        setState(State.End, "Call terminated");
        setState(State.Released, "Call released");
        return 0;
    }

    public AudioDevice getOutputAudioDevice() {
        return outputAudioDevice;
    }

    public void setOutputAudioDevice(AudioDevice audioDevice) {
        outputAudioDevice = audioDevice;
    }
}
