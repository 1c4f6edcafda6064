/*
 * Client-side Binder proxy for the ISignInService interface. signIn writes the interface token,
 * the request and the callback binder into a Parcel and sends them as transaction code 12.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.signin.internal.zai;

public final class SignInServiceProxy extends BinderProxy implements IInterface {
   public SignInServiceProxy(IBinder base) {
      super(base, "com.google.android.gms.signin.internal.ISignInService");
   }

   public final void signIn(zai request, SignInCallback callback) throws RemoteException {
      // The write order must match the order in which the service side reads the Parcel.
      Parcel block = obtainAndWriteInterfaceToken();
      ParcelUtils.writeParcelable(block, request);
      ParcelUtils.writeStrongBinder(block, callback);
      transactAndReadException(12, block);
   }
}
