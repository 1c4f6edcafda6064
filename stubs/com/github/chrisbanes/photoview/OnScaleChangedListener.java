// Stand-in for PhotoView 2's com.github.chrisbanes.photoview.OnScaleChangedListener (not served).
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
