/*
 * Rebuilds a zak from a safe-parcel. Fields 1, 2 and 3 supply an int version, a ConnectionResult
 * and a zav, and unknown field ids are skipped. Any field absent from the parcel keeps its default
 * of 0 or null. newArray returns a zak array of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zak[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the end position of this object; the loop reads headers until that point, and
        // ensureAtEnd checks that reading stopped exactly there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        zav response = null;
        ConnectionResult connectionResult = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                version = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                connectionResult = (ConnectionResult) SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                response = (zav) SafeParcelReader.createParcelable(parcel, header, zav.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zak(version, connectionResult, response);
    }
}
