/*
 * Rebuilds a zzq from a parcel by looping over its records and routing ids 1 to 4 into four
 * locals. Any other id is passed to SafeParcelReader.D. zzq is then constructed from the four
 * values in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.zzq;

public final class OptionsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.E(parcel);
        // These defaults stand when an id is absent; when an id repeats, the last record read
        // wins.
        boolean flag = false;
        int fourthValue = 0;
        String text = null;
        int thirdValue = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.y(parcel);
            int fieldId = SafeParcelReader.u(header);
            if (fieldId == 1) {
                flag = SafeParcelReader.v(parcel, header);
            } else if (fieldId == 2) {
                text = SafeParcelReader.o(parcel, header);
            } else if (fieldId == 3) {
                thirdValue = SafeParcelReader.A(parcel, header);
            } else if (fieldId != 4) {
                SafeParcelReader.D(parcel, header);
            } else {
                fourthValue = SafeParcelReader.A(parcel, header);
            }
        }
        SafeParcelReader.t(parcel, end);
        return new zzq(flag, text, thirdValue, fourthValue);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of the requested length with every slot null.
        return new zzq[i];
    }
}
