/*
 * Declares a factory that creates an ItemView for a given Context and RefreshLayout2.
 */
package unnamed;

import android.content.Context;

public interface ItemViewFactory {
    ItemView create(Context context, RefreshLayout2 refreshLayout);
}
