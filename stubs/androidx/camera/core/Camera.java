// Stand-in for the old CameraX API (androidx.camera.core 1.0.0-beta, not served: Maven Central has only 1.5+,
// which lacks core.VideoCapture). The camera is a device: this plain stand-in has no camera hardware behind it.
package androidx.camera.core;

public class Camera {
    private final CameraInfo cameraInfo = new CameraInfo();
    private final CameraControl cameraControl = new CameraControl(cameraInfo);

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }
}
