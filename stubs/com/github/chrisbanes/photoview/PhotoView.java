// Stand-in for PhotoView 2 (com.github.chrisbanes.photoview.PhotoView, not served): an ImageView
// scaled by setScale; pinch zoom is not modelled, the listener hears each setScale change.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private OnScaleChangedListener scaleListener;
    private float scale = 1.0f;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any scale is taken here, while PhotoView throws IllegalArgumentException for a scale outside
     * its minimum to maximum range.
     */
    public void setScale(float scale) {
        float factor = scale / this.scale;
        this.scale = scale;
        setScaleX(scale);
        setScaleY(scale);
        if (scaleListener != null && factor != 1.0f) {
            scaleListener.onScaleChange(factor, getWidth() / 2f, getHeight() / 2f);
        }
    }

    public float getScale() {
        return scale;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        scaleListener = listener;
    }
}
