/*
 * Runs a front-camera preview on a TextureView through the camera2 API. When the view's surface
 * texture becomes available, the listener calls setUpCameraOutputs. That method picks a
 * front-facing camera, fits the preview and JPEG sizes to sizes the sensor supports, sizes the
 * texture buffer, creates the ImageReader and calls openCamera. onOpened then calls
 * createCaptureSession, whose configured session repeats a preview request. All camera callbacks
 * run on one background HandlerThread started in the constructor, and closeCamera releases the
 * shared cameraDevice and imageReader when the texture is destroyed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraPreview {

    public Activity activity;
    public TextureView textureView;

    public String cameraId;
    public CameraManager cameraManager;
    public CameraDevice cameraDevice;
    public CameraCharacteristics characteristics;

    public android.os.Handler backgroundHandler;
    public HandlerThread backgroundThread;

    public Size previewSize;
    public Size captureSize;

    /**
     * Set after the first sizing pass; from then on previewSize and captureSize already hold sizes
     * in sensor order, so the swap is not applied again.
     */
    private boolean sizesChosen;

    public ImageReader imageReader;

    /**
     * displayRotation is read once in the constructor, while sensorOrientation is filled by
     * setUpCameraOutputs.
     */
    public int displayRotation, sensorOrientation;

    public CameraPreview(Activity activity, TextureView textureView) {

        this.activity = activity;
        this.textureView = textureView;
        this.backgroundThread = new HandlerThread("camera");
        // Both sizes start as 720x1280 targets in display order; setUpCameraOutputs replaces them
        // with sizes the camera supports.
        this.previewSize = new Size(720, 1280);
        this.captureSize = new Size(720, 1280);
        this.displayRotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();

        // The thread has to be started before getLooper is called, because getLooper returns null
        // for a thread that is not alive.
        this.backgroundThread.start();
        this.backgroundHandler = new Handler(backgroundThread.getLooper());

    }

    public final void createCaptureSession(final CameraDevice camera) {

        try {

            final CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            // The surface wraps the texture whose default buffer size setUpCameraOutputs set to
            // previewSize, so the preview stream gets that size.
            final Surface previewSurface = new Surface(textureView.getSurfaceTexture());

            // Only the preview surface is a target of the repeating request, so the ImageReader
            // receives no frames from it.
            builder.addTarget(previewSurface);

            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            // Every surface a later request targets must be listed when the session is created, so
            // the ImageReader surface is included here. imageReader is non-null at this point
            // because onOpened checks it first.
            camera.createCaptureSession(
                    Arrays.asList(previewSurface, this.imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            try {

                                // The repeating request keeps frames flowing to the preview until
                                // the session or device closes, and it has no capture callback
                                // attached.
                                session.setRepeatingRequest(builder.build(), null, backgroundHandler);

                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {

                        }
                    },
                    this.backgroundHandler
            );
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the smallest listed size that meets both targets, else the largest smaller one, else
     * the first entry of list. Only sizes within maxW x maxH whose width equals height*w/h in
     * integer arithmetic are considered. Callers pass the targets as the maxima too, so the first
     * group can only hold an exact w x h.
     */
    public final Size chooseOptimalSize(int w, int h, int maxW, int maxH, List<Size> list) {
        List<Size> radioSize = new ArrayList<>();
        List<Size> maxRadioSize = new ArrayList<>();

        for (Size item : list) {
            // Example with w=1280, h=720: 1280x720 is an exact match, and 960x540 passes because
            // 540*1280/720 = 960, so it goes to the smaller group. 1920x1080 is over the maximum
            // and is dropped.
            if (item.getWidth() <= maxW && item.getHeight() <= maxH
                    && item.getWidth() == item.getHeight() * w / h
                    ) {
                if (item.getWidth() >= w && item.getHeight() >= h) {
                    radioSize.add(item);
                } else {
                    maxRadioSize.add(item);
                }
            }
        }

        if (radioSize.size() > 0) {
            return Collections.min(radioSize, new AreaComparator());
        }

        if (maxRadioSize.size() > 0) {
            return Collections.max(maxRadioSize, new AreaComparator());
        }

        // This fallback applies when no size has the target ratio within bounds; an empty list
        // makes get(0) throw IndexOutOfBoundsException.
        return list.get(0);
    }

    /**
     * Setup starts only from onSurfaceTextureAvailable, so this listener has to be in place when
     * the texture becomes available.
     */
    public void registerTextureListener() {
        textureView.setSurfaceTextureListener(
                new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        setUpCameraOutputs();
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        closeCamera();
                        // Returning true lets TextureView release the SurfaceTexture itself, after
                        // closeCamera has closed the device and the reader.
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                }
        );
    }

    /**
     * Takes the last front-facing id, since the loop does not stop early. Without one, setup stops
     * before characteristics is read.
     */
    public final void setUpCameraOutputs() {
        this.cameraManager = (CameraManager) this.activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = this.cameraManager.getCameraIdList();

            // With no cameras at all nothing is opened, and both sizes keep their previous values.
            if (ids.length == 0) {
                return;
            }

            for (String id : ids) {
                CameraCharacteristics characteristics = this.cameraManager.getCameraCharacteristics(id);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    this.cameraId = id;
                    this.characteristics = characteristics;
                }
            }

            if (this.characteristics == null) {
                return;
            }

            int level = this.characteristics.get(
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
            );

            this.sensorOrientation = this.characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            StreamConfigurationMap configs = this.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // The JPEG capture sizes and the SurfaceTexture preview sizes both come from the same
            // stream configuration map.
            Size[] captureSizes = configs.getOutputSizes(ImageFormat.JPEG);
            Size[] previewSizes = configs.getOutputSizes(SurfaceTexture.class);

            // Stream sizes follow the sensor, so a quarter-turn difference swaps the targets on the
            // first run. At ROTATION_0 with a 270-degree sensor, 720x1280 is looked up as 1280x720.
            boolean swappedDimensions = !this.sizesChosen
                    && shouldSwapDimensions(this.displayRotation, this.sensorOrientation);

            if (swappedDimensions) {
                // Here the target's height is passed as w and its width as h, so the ratio test
                // and the bounds use the sensor's orientation.
                this.captureSize = chooseOptimalSize(this.captureSize.getHeight(), this.captureSize.getWidth(),
                        this.captureSize.getHeight(), this.captureSize.getWidth()
                        , Arrays.asList(captureSizes));
            } else {
                this.captureSize = chooseOptimalSize(this.captureSize.getWidth(), this.captureSize.getHeight(),
                        this.captureSize.getWidth(), this.captureSize.getHeight()
                        , Arrays.asList(captureSizes));
            }

            if (swappedDimensions) {
                this.previewSize = chooseOptimalSize(this.previewSize.getHeight(), this.previewSize.getWidth(),
                        this.previewSize.getHeight(), this.previewSize.getWidth()
                        , Arrays.asList(previewSizes));
            } else {
                this.previewSize = chooseOptimalSize(this.previewSize.getWidth(), this.previewSize.getHeight(),
                        this.previewSize.getWidth(), this.previewSize.getHeight()
                        , Arrays.asList(previewSizes));
            }
            this.sizesChosen = true;

            // The buffer size must be set before createCaptureSession builds its preview Surface
            // from this texture.
            this.textureView.getSurfaceTexture().setDefaultBufferSize(this.previewSize.getWidth(), this.previewSize.getHeight());

            // maxImages is 1, so the reader holds at most one JPEG image at a time.
            this.imageReader = ImageReader.newInstance(this.captureSize.getWidth(),
                    this.captureSize.getHeight(),
                    ImageFormat.JPEG, 1);

            // Opening comes last because onOpened and createCaptureSession rely on imageReader and
            // the buffer size already being set.
            openCamera();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    public final void openCamera() {
        try {
            this.cameraManager.openCamera(this.cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // closeCamera may run between openCamera and this callback and leave
                    // imageReader null. In that case the newly opened device is closed instead of
                    // kept.
                    if (imageReader == null) {
                        camera.close();
                        return;
                    }
                    // The device is stored before the session is built so that closeCamera can
                    // close it.
                    cameraDevice = camera;
                    createCaptureSession(camera);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {

                }

                @Override
                public void onError(CameraDevice camera, int error) {

                }
            }, this.backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields are nulled after closing, so a second call does nothing and a later onOpened
     * sees the null imageReader.
     */
    public void closeCamera() {
        if (this.cameraDevice != null) {
            this.cameraDevice.close();
            this.cameraDevice = null;
        }
        if (this.imageReader != null) {
            this.imageReader.close();
            this.imageReader = null;
        }
    }

    /**
     * Returns true when display and sensor differ by a quarter turn: ROTATION_0 or ROTATION_180
     * with a 90 or 270 degree sensor, or ROTATION_90 or ROTATION_270 with a 0 or 180 degree
     * sensor. Any other pair, including an unknown rotation value, gives false.
     */
    public final boolean shouldSwapDimensions(int displayRotation, int sensorOrientation) {
        boolean result = false;

        switch (displayRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    result = true;
                }
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (sensorOrientation == 0 || sensorOrientation == 180) {
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;
    }

    public class AreaComparator implements java.util.Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // Areas are multiplied as long so large sizes cannot overflow int, and signum reduces
            // the difference to -1, 0 or 1. Example: 1280x720 against 1920x1080 gives 921600 -
            // 2073600, so the result is -1.
            return java.lang.Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }


    CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);

        }
    };
}
