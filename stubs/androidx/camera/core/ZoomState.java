// Stand-in for the old CameraX API (androidx.camera.core 1.0.0-beta, not served: Maven Central has only 1.5+,
// which lacks core.VideoCapture). The camera is a device: this plain stand-in has no camera hardware behind it.
package androidx.camera.core;

public class ZoomState {
    private final float zoomRatio;
    private final float minZoomRatio;
    private final float maxZoomRatio;

    ZoomState(float zoomRatio, float minZoomRatio, float maxZoomRatio) {
        this.zoomRatio = zoomRatio;
        this.minZoomRatio = minZoomRatio;
        this.maxZoomRatio = maxZoomRatio;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public float getMinZoomRatio() {
        return minZoomRatio;
    }

    public float getMaxZoomRatio() {
        return maxZoomRatio;
    }
}
