/*
 * Adds a gap to the right and below each RecyclerView item and paints those gaps grey.
 * getItemOffsets gives every item a bottom gap, and a right gap unless it ends a grid row. onDraw
 * asks getItemOffsets again for each visible child and fills the same gaps. Any layout manager
 * other than a grid gets a right gap on every item.
 */
package com.qd.teamwork.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格分割线：每个格子的右边和下边留出 1dp 并画成分割线颜色；占满整行的条目只留下边。
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    public int dividerSize;
    public Paint paint = new Paint();

    public GridDividerItemDecoration(Context context) {
        // One dp rounded to whole pixels, at least 1. Density 2.75 gives 3 px, and density 0.75
        // gives 1 px.
        dividerSize = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint.setColor(Color.parseColor("#EEEEEE"));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int right = dividerSize;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanCount = ((GridLayoutManager) manager).getSpanCount();
            // This is the last column. With spanCount 3, an item at span index 2 with span size 1
            // ends the row (2 + 1 = 3), so it gets no right gap.
            if (lp.getSpanSize() == spanCount || lp.getSpanIndex() + lp.getSpanSize() == spanCount) {
                right = 0;
            }
        }
        // No left or top gap is added, so the first row and first column sit flush with the list's
        // edges.
        outRect.set(0, 0, right, dividerSize);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Rect offsets = new Rect();
            // Offsets are recomputed here so drawing always matches the layout gaps.
            getItemOffsets(offsets, child, parent, state);
            if (offsets.right > 0) {
                // The right strip reaches down through the bottom gap, filling the corner where
                // the two strips meet.
                canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + offsets.right,
                        child.getBottom() + offsets.bottom, paint);
            }
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight() + offsets.right,
                    child.getBottom() + offsets.bottom, paint);
        }
    }
}
