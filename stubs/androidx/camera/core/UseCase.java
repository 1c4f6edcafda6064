// Stand-in for the old CameraX API (androidx.camera.core 1.0.0-beta, not served: Maven Central has only 1.5+,
// which lacks core.VideoCapture). The camera is a device: this plain stand-in has no camera hardware behind it.
package androidx.camera.core;

/** Base of the use cases bound to the camera; boundCamera is set while bound. */
public abstract class UseCase {
    Camera boundCamera;

    public void setBoundCamera(Camera camera) {
        boundCamera = camera;
    }
}
