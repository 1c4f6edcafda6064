// Stand-in for the old CameraX API (androidx.camera 1.0.0-beta, not served: Maven Central has only 1.5+,
// which lacks core.VideoCapture). The camera is a device: this plain stand-in has no camera hardware behind it.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/** Binds use cases to the (stand-in) camera of the selected lens. */
public class ProcessCameraProvider {
    private final List<UseCase> bound = new ArrayList<>();
    private Camera camera;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        // A new provider each call; CameraX shares one per process.
        future.set(new ProcessCameraProvider());
        return future;
    }

    /**
     * Ignores the lifecycle and the lens selector, unlike CameraX.
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        if (camera == null) {
            camera = new Camera();
        }
        for (UseCase useCase : useCases) {
            useCase.setBoundCamera(camera);
            if (!bound.contains(useCase)) {
                bound.add(useCase);
            }
        }
        return camera;
    }

    public void unbindAll() {
        for (UseCase useCase : bound) {
            useCase.setBoundCamera(null);
        }
        bound.clear();
        camera = null;
    }

    public void shutdown() {
        unbindAll();
    }
}
