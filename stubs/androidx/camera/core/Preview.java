// Stand-in for the old CameraX API (androidx.camera.core 1.0.0-beta, not served: Maven Central has only 1.5+,
// which lacks core.VideoCapture). The camera is a device: this plain stand-in has no camera hardware behind it.
package androidx.camera.core;

public class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    /** Where the preview frames go (the PreviewView); the stand-in camera sends none. */
    public interface SurfaceProvider {
    }

    /**
     * Only stored; CameraX streams frames to it.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
