package unnamed;

import android.content.Context;

/**
 * Callback handed a Context together with a RefreshLayout2 instance.
 */
public interface ContextCallback {
    void onContextReady(Context context, RefreshLayout2 refreshLayout);
}
