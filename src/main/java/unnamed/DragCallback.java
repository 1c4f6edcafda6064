package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What a list adapter tells DragTouchHelper: where a drag may start (x, y inside the row), the
 * range it may move in (null = anywhere), whether and how a row moves, and when a drag starts
 * and ends.
 */
public interface DragCallback<VH extends RecyclerView.ViewHolder> {

    /**
     * x and y are the touch-down point relative to the row's left and top.
     */
    boolean canStartDrag(VH holder, int position, int x, int y);

    /**
     * Null lets the row move to any position.
     */
    DragRange onStartDrag(VH holder, int position);

    boolean canMove(int fromPos, int targetPos);

    /**
     * Must move the data item; the helper then calls notifyItemMoved.
     */
    void onMove(int fromPos, int targetPos);

    void onItemSelected(int position);

    /**
     * DragTouchHelper always passes cancelled as false.
     */
    void onDragReleased(int releaseFromPosition, int releaseToPosition, boolean cancelled);
}
