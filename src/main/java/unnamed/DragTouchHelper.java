/*
 * Adds drag-to-reorder to a RecyclerView through an ItemTouchHelper whose callback asks the
 * adapter, as a DragCallback, whether each row may start a drag and each move may happen. A touch
 * listener records where each touch goes down. Without long-press mode it starts the drag right
 * away, and canStartDrag receives that point relative to the row. While a drag runs, dragFrom,
 * dragTo and range hold its state. They are set when the drag starts and cleared when the row is
 * released.
 */
package unnamed;

import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a RecyclerView whose adapter is a DragCallback, on top of ItemTouchHelper.
 * A drag starts on a long press (setLongPressDragEnabled) or at once when the touch goes down
 * where the adapter's canStartDrag allows; the dragged row shows the shadow drawable.
 */
public class DragTouchHelper {
    private NinePatchDrawable shadowDrawable;
    private boolean dragEnabled = true;
    private boolean swipeEnabled;
    /**
     * Milliseconds ItemTouchHelper uses for its settle animations.
     */
    private int animationDuration = 250;
    private boolean longPressDragEnabled;
    private RecyclerView.Adapter<?> adapter;
    private ItemTouchHelper touchHelper;
    private int downX;
    private int downY;
    /**
     * Position where the current drag began, or NO_POSITION when no drag is running.
     */
    private int dragFrom = RecyclerView.NO_POSITION;
    /**
     * The last position a move was accepted to; it equals dragFrom until the first move.
     */
    private int dragTo = RecyclerView.NO_POSITION;
    /**
     * Limit the adapter set when the drag started; null lets the row move anywhere.
     */
    private DragRange range;

    public void setShadowDrawable(NinePatchDrawable drawable) {
        shadowDrawable = drawable;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    /** The adapter to give the RecyclerView; rows are moved through its DragCallback. */
    public <VH extends RecyclerView.ViewHolder> RecyclerView.Adapter<VH> wrapAdapter(RecyclerView.Adapter<VH> adapter) {
        // Only records the adapter and returns it unchanged; rows are driven through it only when
        // it implements DragCallback.
        this.adapter = adapter;
        return adapter;
    }

    @SuppressWarnings("unchecked")
    private DragCallback<RecyclerView.ViewHolder> callback() {
        // Null when the adapter is not a DragCallback, which makes canStart false so no row can be
        // dragged.
        return adapter instanceof DragCallback ? (DragCallback<RecyclerView.ViewHolder>) adapter : null;
    }

    private boolean canStart(RecyclerView.ViewHolder holder) {
        DragCallback<RecyclerView.ViewHolder> callback = callback();
        int position = holder.getAdapterPosition();
        // downX and downY are relative to the RecyclerView, so subtracting the row's left and top
        // gives a point inside the row; for example, a touch at (120, 460) on a row at left 0, top
        // 400 gives (120, 60).
        return dragEnabled && callback != null && position != RecyclerView.NO_POSITION
                && callback.canStartDrag(holder, position, downX - holder.itemView.getLeft(), downY - holder.itemView.getTop());
    }

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                // Flags of 0 mean ItemTouchHelper neither drags nor swipes this row.
                if (!canStart(holder)) return 0;
                int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                // Swipe directions are given only when swipeEnabled is set.
                return makeMovementFlags(drag, swipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                int from = holder.getAdapterPosition();
                int to = target.getAdapterPosition();
                DragCallback<RecyclerView.ViewHolder> callback = callback();
                // The target must lie inside the range and the adapter must allow the move;
                // returning false leaves both rows where they are.
                if (callback == null || (range != null && !range.contains(to)) || !callback.canMove(from, to)) return false;
                // The adapter reorders its data before notifyItemMoved, so the redrawn rows match
                // the new order.
                callback.onMove(from, to);
                adapter.notifyItemMoved(from, to);
                dragTo = to;
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return longPressDragEnabled;
            }

            @Override
            public long getAnimationDuration(RecyclerView rv, int animationType, float animateDx, float animateDy) {
                return animationDuration;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                super.onSelectedChanged(holder, actionState);
                // A released drag also arrives here with a null holder, so only the start of a
                // drag goes on.
                if (holder == null || actionState != ItemTouchHelper.ACTION_STATE_DRAG) return;
                dragFrom = dragTo = holder.getAdapterPosition();
                // No null check is needed here, because a drag only starts when canStart found a
                // callback.
                range = callback().onStartDrag(holder, dragFrom);
                holder.itemView.setForeground(shadowDrawable);
                callback().onItemSelected(dragFrom);
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
                super.clearView(rv, holder);
                holder.itemView.setForeground(null);
                // Reports the release only when a drag began, with the first and last positions;
                // moving a row from 2 to 5 reports (2, 5).
                if (dragFrom != RecyclerView.NO_POSITION && callback() != null) {
                    callback().onDragReleased(dragFrom, dragTo, false);
                }
                // Resets so that the next drag starts without the old positions or range.
                dragFrom = dragTo = RecyclerView.NO_POSITION;
                range = null;
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only the down event is recorded; returning false lets every event continue to
                // the rows and to ItemTouchHelper.
                if (e.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
                downX = (int) e.getX();
                downY = (int) e.getY();
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // In long-press mode ItemTouchHelper starts drags itself, so the drag starts here
                // only when that mode is off.
                if (child != null && !longPressDragEnabled) {
                    RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
                    if (canStart(holder)) touchHelper.startDrag(holder);
                }
                return false;
            }
        });
    }
}
