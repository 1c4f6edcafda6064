// Stand-in for the vivo VoIP Service Kit's CallKitCallback (vendor download, served by no registry):
// what the phone's call UI asks of the app; CallKitManager (src/main/java/unnamed) relays it.
package unnamed;

import android.os.Bundle;

public interface CallKitCallback {
    void onMute(String callId, boolean mute);

    void onAnswerCall(String callId, int callType);

    void onAnswerCall(String callId);

    void onDisconnectCall(String callId);

    void onChangeAudioRoute(String callId, int audioRoute);

    void onCallKitEvent(int event, Bundle extras);

    void onRejectCall(String callId);
}
