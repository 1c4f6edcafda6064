package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/** Status bar helper: the image editor (QDDoodleActivity) runs full screen. */
public class StatusBarUtils {

    /**
     * Sets FLAG_FULLSCREEN on this activity's window only, hiding the status bar there.
     */
    public static void applyFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
