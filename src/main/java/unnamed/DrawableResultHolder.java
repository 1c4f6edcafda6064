/*
 * Fixes ResourceLoader's type arguments to Object and Drawable and passes 0 to its constructor.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class DrawableResultHolder extends ResourceLoader<Object, Drawable> {

    protected DrawableResultHolder() {
        super(0);
    }

}
