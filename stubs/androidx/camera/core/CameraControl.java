// Stand-in for the old CameraX API (androidx.camera.core 1.0.0-beta, not served: Maven Central has only 1.5+,
// which lacks core.VideoCapture). The camera is a device: this plain stand-in has no camera hardware behind it.
package androidx.camera.core;

public class CameraControl {
    private final CameraInfo cameraInfo;

    CameraControl(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    /** Sets the zoom ratio, clamped to the camera's range. */
    public void setZoomRatio(float ratio) {
        ZoomState state = cameraInfo.zoomState.getValue();
        // Clamps here; CameraX rejects an out-of-range ratio.
        float clamped = Math.max(state.getMinZoomRatio(), Math.min(state.getMaxZoomRatio(), ratio));
        cameraInfo.zoomState.setValue(new ZoomState(clamped, state.getMinZoomRatio(), state.getMaxZoomRatio()));
    }
}
