/*
 * GridView whose height covers all its rows. onMeasure swaps the height spec for AT_MOST
 * Integer.MAX_VALUE >> 2, which fits in a MeasureSpec's 30 size bits, so the grid measures every
 * item rather than a bounded, scrollable height.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class QDAdaptiveGridView extends GridView {
    public QDAdaptiveGridView(Context context) {
        super(context);
    }

    public QDAdaptiveGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDAdaptiveGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
