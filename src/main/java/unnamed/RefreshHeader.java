/*
 * Callbacks a pull-to-refresh header receives from a RefreshLayout: setup with its height and
 * maximum drag height, drag progress, release, animation start and finish. It also supplies its
 * view, spinner style and colours, and says whether it supports horizontal drag.
 */
package unnamed;

import android.view.View;

import com.scwang.smart.refresh.layout.api.RefreshComponent;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public interface RefreshHeader extends RefreshComponent {

    void onInitialized(RefreshLayout refreshLayout, int height, int maxDragHeight);

    void onMoving(float percent, int offset, int maxOffset);

    void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight);

    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    int onFinish(RefreshLayout refreshLayout, boolean success);

    void setPrimaryColors(int... primaryColors);

    View getView();

    SpinnerStyle getSpinnerStyle();

    void onMovingChanged(boolean isDragging, float dragPercent, int offset, int headerHeight, int maxDragHeight);

    boolean isSupportHorizontalDrag();
}
