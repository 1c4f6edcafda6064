/*
 * Reports display rotation changes to an n62 callback. start registers an orientation sensor
 * listener. On each sensor event it reads the current display rotation and calls back only when it
 * differs from the stored value. stop disables the listener and clears the window manager and
 * callback. start calls stop first, so this helper never keeps two listeners.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.WindowManager;

public class OrientationHelper {
    public n62            callback;
    public WindowManager  windowManager;
    public OrientationEventListener orientationListener;
    public int            rotation;


    public void start(Context parent, n62 cb) {
        stop();

        final Context context = parent.getApplicationContext();
        callback = cb;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                WindowManager wm = windowManager;
                n62 cb = callback;
                // Fields are copied into locals before use. After stop clears them, any late
                // sensor event returns here without calling back.
                if (windowManager == null || cb == null) {
                    return;
                }
                int rotation = wm.getDefaultDisplay().getRotation();
                if (rotation != OrientationHelper.this.rotation) {
                    OrientationHelper.this.rotation = rotation;
                    cb.onRotationChanged(rotation);
                }
            }
        };

        orientationListener.enable();
        // The starting rotation is stored without a callback, so the first onRotationChanged
        // reports a change away from the rotation at start.
        rotation = windowManager.getDefaultDisplay().getRotation();
    }

    public void stop() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        orientationListener = null;
        windowManager = null;
        callback = null;
    }
}
