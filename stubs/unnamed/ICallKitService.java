// Stand-in for the vivo VoIP Service Kit's ICallKitService binder interface (vendor download, served
// by no registry): the phone's call service (com.os.callservice) that CallKitManager
// (src/main/java/unnamed) binds. Stub.asInterface takes a binder that offers this interface in-process.
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.voip.service.VoipCall;

public interface ICallKitService extends IInterface {
    String DESCRIPTOR = "com.voip.service.ICallKitService";

    void registerCallback(ICallKitCallback callback, String packageName) throws RemoteException;

    void updateCallState(String callId, int callState) throws RemoteException;

    void addIncomingCall(VoipCall call) throws RemoteException;

    void addOutgoingCall(VoipCall call) throws RemoteException;

    void sendEvent(int event, Bundle extras) throws RemoteException;

    abstract class Stub {
        public static ICallKitService asInterface(IBinder binder) {
            // A binder from another process gives null here. An AIDL-generated asInterface would
            // wrap it in a proxy.
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICallKitService ? (ICallKitService) local : null;
        }
    }
}
