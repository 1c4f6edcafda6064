// Stand-in for the old CameraX API (androidx.camera.core 1.0.0-beta, not served: Maven Central has only 1.5+,
// which lacks core.VideoCapture). The camera is a device: this plain stand-in has no camera hardware behind it.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/** Captures a still: with no sensor, the stand-in writes a small picture (PNG) to the output file. */
public class ImageCapture extends UseCase {

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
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

    public void takePicture(final OutputFileOptions options, Executor executor, final OnImageSavedCallback callback) {
        Exception failure = null;
        if (boundCamera == null) {
            failure = new IllegalStateException("Not bound to a valid Camera");
        } else {
            // The PNG is written on the calling thread before the executor runs the callback,
            // whereas CameraX returns at once and captures in the background.
            try {
                File parent = options.file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawColor(Color.GRAY);
                try (OutputStream out = new FileOutputStream(options.file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (Exception e) {
                failure = e;
            }
        }
        final Exception error = failure;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onImageSaved(new OutputFileResults());
                } else {
                    callback.onError(new ImageCaptureException(error.getMessage(), error));
                }
            }
        });
    }

    public static class Builder {
        /**
         * The rotation is ignored in this stub, unlike CameraX, which uses the target rotation to
         * orient the saved image.
         */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
