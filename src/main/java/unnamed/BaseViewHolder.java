package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView holder that the drag-sortable tab list (TabListAdapter) binds.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * This holds only the row view; lookups are left to the binding code.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
