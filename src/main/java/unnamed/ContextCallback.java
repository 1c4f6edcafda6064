/*
 * Callback that delivers a Context together with a RefreshLayout.
 */
package unnamed;

import android.content.Context;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface ContextCallback {
    void onContextReady(Context context, RefreshLayout refreshLayout);
}
