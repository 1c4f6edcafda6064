// Stand-in for com.contrarywind.view.WheelView (Android-PickerView WheelView, not served by any registry):
// a vertical wheel of items. It draws the items around the centre line (centre one in the centre colour,
// with its label, between two divider lines), scrolls with a drag (wrapping round when cyclic), settles on
// the nearest item when released and reports that item to its OnItemSelectedListener.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private float lineSpacingMultiplier = 1.6f;
    private boolean cyclic = true;
    private String label;
    /** Scroll position in items: the item at the centre line is Math.round(position). */
    private float position;
    private float lastY;
    private long lastMoveTime;
    /** Items per millisecond of the last move. */
    private float velocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFF2A2A2A);
        outPaint.setColor(0xFFA8A8A8);
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(1);
        setTextSize(20);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        position = Math.max(0, Math.min(position, count() - 1));
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int currentItem) {
        position = Math.max(0, Math.min(currentItem, count() - 1));
        invalidate();
    }

    /** The index of the item at the centre line. */
    public int getCurrentItem() {
        int n = count();
        if (n == 0) {
            return 0;
        }
        int index = Math.round(position);
        return cyclic ? ((index % n) + n) % n : Math.max(0, Math.min(index, n - 1));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        float px = getResources().getDisplayMetrics().density * size;
        centerPaint.setTextSize(px);
        outPaint.setTextSize(px);
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        centerPaint.setColor(color);
    }

    public void setTextColorOut(int color) {
        outPaint.setColor(color);
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
    }

    public void setDividerWidth(int width) {
        dividerPaint.setStrokeWidth(width);
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        requestLayout();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        return centerPaint.getFontSpacing() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
        int n = count();
        int centre = Math.round(position);
        Paint.FontMetrics metrics = centerPaint.getFontMetrics();
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        for (int i = centre - VISIBLE_ITEMS / 2 - 1; i <= centre + VISIBLE_ITEMS / 2 + 1 && n > 0; i++) {
            if (!cyclic && (i < 0 || i >= n)) {
                continue;
            }
            String text = String.valueOf(adapter.getItem(((i % n) + n) % n));
            if (i == centre && label != null) {
                text += label;
            }
            canvas.drawText(text, getWidth() / 2f, centerY + (i - position) * itemHeight + baseline, i == centre ? centerPaint : outPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                lastMoveTime = event.getEventTime();
                velocity = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float items = (lastY - event.getY()) / itemHeight();
                velocity = items / Math.max(1, event.getEventTime() - lastMoveTime);
                scrollBy(items);
                lastY = event.getY();
                lastMoveTime = event.getEventTime();
                break;
            // A short tap on an item above or below the centre does not move the wheel here, while
            // the library scrolls the tapped item to the centre line.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // In this stub the fling jumps at once and settle snaps straight to the nearest
                // item, reporting it to the listener during this touch event, while the library
                // animates both the fling and the settle and reports the item only after the wheel
                // has stopped.
                if (event.getEventTime() - lastMoveTime < 100) {
                    // a fling carries on for a fifth of a second at the release speed
                    scrollBy(velocity * 200);
                }
                settle();
                break;
        }
        return true;
    }

    private void scrollBy(float items) {
        position += items;
        if (!cyclic) {
            position = Math.max(0, Math.min(position, count() - 1));
        }
        invalidate();
    }

    private void settle() {
        position = getCurrentItem();
        invalidate();
        if (listener != null) {
            listener.onItemSelected(getCurrentItem());
        }
    }
}
