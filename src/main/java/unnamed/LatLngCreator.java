/*
 * Parcelable.Creator that rebuilds LatLng objects from a Parcel and supplies typed arrays for
 * them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps2d.model.LatLng;

public final class LatLngCreator implements android.os.Parcelable.Creator {


    @Override
    public final Object createFromParcel(Parcel parcel) {
        return readLatLng(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return createLatLngArray(size);
    }

    public static LatLng readLatLng(Parcel parcel) {
        // The first double in the parcel becomes the constructor's second argument and the next
        // double its first, so writers must write them in that order.
        double longitude = parcel.readDouble();
        return new LatLng(parcel.readDouble(), longitude);
    }

    public static LatLng[] createLatLngArray(int size) {
        return new LatLng[size];
    }
}
