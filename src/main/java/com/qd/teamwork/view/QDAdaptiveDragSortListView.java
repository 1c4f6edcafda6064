/*
 * DragSortListView that measures to its full content height instead of a bounded one. The height
 * spec becomes AT_MOST with Integer.MAX_VALUE >> 2, the largest size that fits in the 30 size bits
 * of a MeasureSpec; the width spec is passed through unchanged.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qd.teamwork.view.draglistview.DragSortListView;

public class QDAdaptiveDragSortListView extends DragSortListView {
    public QDAdaptiveDragSortListView(Context context) {
        this(context, null);
    }

    public QDAdaptiveDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
