// Stand-in for the old CameraX API (androidx.camera.core 1.0.0-beta, not served: Maven Central has only 1.5+,
// which lacks core.VideoCapture). The camera is a device: this plain stand-in has no camera hardware behind it.
package androidx.camera.core;

import java.io.File;
import java.util.concurrent.Executor;

/** Records a clip: with no sensor or encoder, the stand-in creates the output file and reports it saved on stop. */
public class VideoCapture extends UseCase {
    private OutputFileOptions recording;
    private Executor executor;
    private OnVideoSavedCallback callback;

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    public static class OutputFileResults {
    }

    public static class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public void startRecording(OutputFileOptions options, Executor executor, OnVideoSavedCallback callback) {
        try {
            File parent = options.file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Leaves an empty file; CameraX records encoded video into it.
            options.file.createNewFile();
        } catch (Exception e) {
            final Exception error = e;
            final OnVideoSavedCallback failed = callback;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    failed.onError(1, error.getMessage(), error);
                }
            });
            return;
        }
        this.recording = options;
        this.executor = executor;
        this.callback = callback;
    }

    public void stopRecording() {
        if (recording == null) {
            return;
        }
        recording = null;
        final OnVideoSavedCallback saved = callback;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saved.onVideoSaved(new OutputFileResults());
            }
        });
    }

    /**
     * Rotation, frame rate and bit rate are ignored here, unlike CameraX.
     */
    public static class Builder {
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setVideoFrameRate(int frameRate) {
            return this;
        }

        public Builder setBitRate(int bitRate) {
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture();
        }
    }
}
