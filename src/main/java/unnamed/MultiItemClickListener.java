package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/** An item click listener that ignores clicks coming within MultiClickListener.MIN_CLICK_INTERVAL ms of the last one passed on. */
public abstract class MultiItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Each listener keeps its own timestamp. It starts one interval back so the first click
     * passes.
     */
    private long lastClickTime = -MultiClickListener.MIN_CLICK_INTERVAL;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MultiClickListener.MIN_CLICK_INTERVAL) {
            return;
        }
        // Only a click that is passed on resets the window. Dropped clicks don't extend it.
        lastClickTime = now;
        OnMultiItemClickListener(parent, view, position, id);
    }

    public abstract void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id);
}
