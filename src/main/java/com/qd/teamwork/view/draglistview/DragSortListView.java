/*
 * A ListView whose rows can be dragged to a new place by a handle view. onInterceptTouchEvent
 * catches a press on a visible drag_handle and calls startDrag, which snapshots the row and dims
 * it. The rest of the gesture then reaches onTouchEvent. There, moves shift the snapshot, drawn in
 * dispatchDraw, and scroll near the edges. A release picks the target row, calls endDrag and
 * reports the positions to the DropListener.
 */
package com.qd.teamwork.view.draglistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.qd.teamwork.R;

/**
 * 可拖动排序的列表：在行内可见的 R.id.drag_handle 上按下即开始拖动，行的快照跟随手指，
 * 抬起时回调 DropListener.drop(原位置, 目标位置)，由调用方调整数据。
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public DropListener dropListener;
    /**
     * INVALID_POSITION means no drag is running; onTouchEvent uses it to fall back to normal list
     * handling.
     */
    public int dragFrom = INVALID_POSITION;
    public View draggedRow;
    public Bitmap floatBitmap;
    public float floatTop;
    /**
     * The distance from the row's top to the finger, so the snapshot keeps the same place under
     * the finger while it moves.
     */
    public int touchOffset;
    /**
     * An alpha of 200 out of 255 makes the floating snapshot slightly see-through.
     */
    public final Paint floatPaint = new Paint();

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        floatPaint.setAlpha(200);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Drags start only on a press, and only when a listener is set to receive the drop.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION) {
                // Children hold only the visible rows, so the child index is the adapter position
                // minus the first visible position.
                View row = getChildAt(position - getFirstVisiblePosition());
                View handle = row.findViewById(R.id.drag_handle);
                if (handle != null && handle.isShown()) {
                    Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
                    // This converts the handle's own rectangle into list coordinates so it can be
                    // compared with the touch point.
                    offsetDescendantRectToMyCoords(handle, rect);
                    if (rect.contains(x, y)) {
                        startDrag(row, position, y);
                        // Returning true takes the gesture away from the row. Later events of the
                        // same gesture go to onTouchEvent.
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public final void startDrag(View row, int position, int y) {
        dragFrom = position;
        draggedRow = row;
        // Bitmap.createBitmap rejects a zero width or height, so a row not yet laid out still gets
        // a 1x1 bitmap.
        floatBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        touchOffset = y - row.getTop();
        floatTop = row.getTop();
        row.setAlpha(0.3f);
        // This stops scrolling parents from taking over the gesture while the row is dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                floatTop = y - touchOffset;
                // Auto-scroll zone example: a 800 px list gives edge 100. A finger above y 100
                // scrolls up 50 px, and one below y 700 scrolls down 50 px, on each move.
                int edge = getHeight() / 8;
                if (y < edge) {
                    smoothScrollBy(-edge / 2, 50);
                } else if (y > getHeight() - edge) {
                    smoothScrollBy(edge / 2, 50);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = dragFrom;
                int to = pointToPosition(getWidth() / 2, y);
                if (to == INVALID_POSITION) {
                    // A finger outside any row drops on the first visible row if above the list,
                    // otherwise on the last visible row.
                    to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                // This keeps the target off headers and footers. With 1 header, 1 footer and 12
                // entries, the target is clamped to 1..10.
                to = Math.max(getHeaderViewsCount(), Math.min(to, getCount() - getFooterViewsCount() - 1));
                endDrag();
                // A cancelled gesture ends the drag without telling the listener.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // Both positions are made relative to the adapter data by subtracting the
                    // header count. For example, with one header, rows 3 and 5 are reported as 2
                    // and 4.
                    dropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
                }
                break;
            default:
                break;
        }
        return true;
    }

    public final void endDrag() {
        if (draggedRow != null) {
            draggedRow.setAlpha(1f);
            draggedRow = null;
        }
        if (floatBitmap != null) {
            // Recycling frees the pixels. Nulling the field makes dispatchDraw stop drawing the
            // snapshot.
            floatBitmap.recycle();
            floatBitmap = null;
        }
        dragFrom = INVALID_POSITION;
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatBitmap != null) {
            // The snapshot is drawn after the children so it floats above them, always at the left
            // edge.
            canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
        }
    }
}
