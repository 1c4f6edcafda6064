/*
 * Rebuilds a TextOptions from a Parcel by reading values in a fixed order that the writing side
 * must match. The order is a Bundle with "lat" and "lng", a string, a typeface style, a float, two
 * ints, four more ints, a byte flag, and a Bundle holding an optional "obj" Parcelable.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.TextOptions;

public class TextOptionsCreator implements Parcelable.Creator<TextOptions> {
    public TextOptions createFromParcel(Parcel paramParcel) {
        TextOptions option = new TextOptions();
        Bundle bundle = paramParcel.readBundle();
        LatLng localLatLng = new LatLng(bundle.getDouble("lat"),
                bundle.getDouble("lng"));
        option.f(localLatLng);
        option.j(paramParcel.readString());
        option.k(Typeface.defaultFromStyle(paramParcel.readInt()));
        option.h(paramParcel.readFloat());
        option.a(paramParcel.readInt(), paramParcel.readInt());
        option.b(paramParcel.readInt());
        option.c(paramParcel.readInt());
        option.d(paramParcel.readInt());
        option.m(paramParcel.readInt());
        // A byte of 1 means true; any other byte value reads as false.
        option.l(paramParcel.readByte() == 1);
        Bundle localBundle = paramParcel.readBundle();
        // Any Throwable while reading "obj" is logged, and the options are returned without it,
        // just as when the entry is absent.
        try {
            Parcelable parcelable = localBundle
                    .getParcelable("obj");
            if (parcelable == null){
                return option;
            }else {
                option.i(parcelable);
                return  option;
            }
        } catch (Throwable t) {
            ExceptionLogger.logException(t, "TextOptionsCreator",
                    "createFromParcel");
        }
        return option;
    }

    public TextOptions[] newArray(int paramInt) {
        return new TextOptions[paramInt];
    }
}
