package com.qd.teamwork.qrcode.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scanner view of the scan screen: zxing-android-embedded's camera preview with its view finder
 * and status text.
 */
public class DecoratedBarcodeView extends com.journeyapps.barcodescanner.DecoratedBarcodeView {

    /**
     * The constructors only pass through to the library view, so inflating from XML with
     * attributes and a style works as for the parent.
     */
    public DecoratedBarcodeView(Context context) {
        super(context);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
