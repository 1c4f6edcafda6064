/*
 * Builds a zzaj from a parcel by reading fields until the end position, keeping the int from field
 * 1; also creates zzaj arrays of a requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zzaj;

public final class IntHolderCreator implements Parcelable.Creator {
	
	@Override
	public final Object[] newArray(int size) {
		return new zzaj[size];
	}
	
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.E(parcel);
		// Stays 0 if the parcel has no field 1; if field 1 appears twice, the later value wins.
		int value = 0;
		// Field 1 holds the int value; any other field is skipped.
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.y(parcel);
			final int fieldId = SafeParcelReader.u(header);
			if (fieldId != 1) {
				SafeParcelReader.D(parcel, header);
			} else {
				value = SafeParcelReader.A(parcel, header);
			}
		}
		SafeParcelReader.t(parcel, end);
		return new zzaj(value);
	}
}
