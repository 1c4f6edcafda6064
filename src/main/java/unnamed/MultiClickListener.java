package unnamed;

import android.os.SystemClock;
import android.view.View;

/** A click listener that ignores clicks coming within MIN_CLICK_INTERVAL ms of the last one passed on. */
public abstract class MultiClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL = 500;
    /**
     * Starts one interval back so the first click always passes, since elapsedRealtime is never
     * negative.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        // elapsedRealtime doesn't jump when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onMultiClick(v);
    }

    public abstract void onMultiClick(View v);
}
