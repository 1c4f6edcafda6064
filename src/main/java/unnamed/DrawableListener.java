/*
 * Callback pair that reports whether a drawable load failed or succeeded, passing the drawable in
 * each case.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface DrawableListener {
    void onLoadFailure(Drawable drawable);

    void onLoadSuccess(Drawable drawable);
}
