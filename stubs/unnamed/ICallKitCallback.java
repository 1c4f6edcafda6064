// Stand-in for the vivo VoIP Service Kit's ICallKitCallback binder interface (vendor download, served
// by no registry): the phone's call service calls it; CallKitManager (src/main/java/unnamed) extends Stub.
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

public interface ICallKitCallback {
    void answerCall(String callId, int callType) throws RemoteException;

    void answerCall(String callId) throws RemoteException;

    void rejectCall(String callId) throws RemoteException;

    void mute(String callId, boolean mute) throws RemoteException;

    void disconnectCall(String callId) throws RemoteException;

    void changeAudioRoute(String callId, int audioRoute) throws RemoteException;

    void changeCallType(String callId, int type) throws RemoteException;

    void onCallKitEvent(int event, Bundle extras) throws RemoteException;

    /**
     * Unlike an AIDL-generated stub, this one handles no incoming transactions.
     */
    abstract class Stub extends Binder implements ICallKitCallback {
    }
}
