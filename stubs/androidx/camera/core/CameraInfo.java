// Stand-in for the old CameraX API (androidx.camera.core 1.0.0-beta, not served: Maven Central has only 1.5+,
// which lacks core.VideoCapture). The camera is a device: this plain stand-in has no camera hardware behind it.
package androidx.camera.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class CameraInfo {
    /**
     * Fixed range 1 to 4; CameraX reports the device's.
     */
    final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(new ZoomState(1f, 1f, 4f));

    public LiveData<ZoomState> getZoomState() {
        return zoomState;
    }
}
