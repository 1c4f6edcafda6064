/*
 * Drives a RecyclerView of QDSelfApp rows whose type picks both the layout and the binding, and
 * implements DragCallback so a drag helper can reorder the chosen copies. The chosen-code list is
 * the one passed to the constructor. Taps and onMove change it in place, and getCheckedCodes
 * returns that same list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.model.QDSelfApp;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The all-apps list (QDAppListActivity). Row types: 0 app, 1 group header (groupName, name as
 * subtitle), 2 group footer gap, 3 empty placeholder, 4 a copy of a chosen app in the custom
 * section. In custom mode tapping an app adds or removes its code from the chosen codes and the
 * chosen copies can be dragged into another order; otherwise tapping opens the app.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> implements DragCallback<AppListAdapter.Holder> {

    public interface ItemClickListener {
        void onItemClick(String code, int type);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final List<String> checkedCodes;
    private final ItemClickListener listener;
    private final boolean isCustom;
    private final String orgId;
    private List<QDSelfApp> items = new ArrayList<>();

    public AppListAdapter(Context context, List<String> checkedCodes, ItemClickListener listener, boolean isCustom, String orgId) {
        this.context = context;
        this.checkedCodes = checkedCodes;
        this.listener = listener;
        this.isCustom = isCustom;
        this.orgId = orgId;
    }

    public List<String> getCheckedCodes() {
        return checkedCodes;
    }

    public void setData(List<QDSelfApp> items) {
        // The copy is what onMove reorders, so the list passed in is never changed by dragging.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the title layout, types 0 and 4 the app cell, and type 2, type 3 or any
        // other value the spacer layout.
        int layout = viewType == 1 ? R.layout.layout_app_title : viewType == 0 || viewType == 4 ? R.layout.item_app_grid : R.layout.item_app_space;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final QDSelfApp app = items.get(position);
        final int type = app.getType();
        if (type == 1) {
            ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(app.getGroupName());
            ((TextView) holder.itemView.findViewById(R.id.tv_status)).setText(app.getName() == null ? "" : app.getName());
            return;
        }
        // Only app cells (types 0 and 4) go on to name, icon and click binding; spacer rows keep
        // their inflated layout as is.
        if (type != 0 && type != 4) return;
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(app.getName());
        ImageLoader.getInstance().load(context, FileUtils.toFullUrl(app.getIcon()), (ImageView) holder.itemView.findViewById(R.id.iv_icon));
        // Only type 0 rows can show as selected; a chosen code marks its app row but never its
        // type 4 copy.
        holder.itemView.setSelected(isCustom && type == 0 && checkedCodes.contains(app.getCode()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCustom) {
                    // The [org_id] placeholder in the app's URL is replaced by the organisation id
                    // given to the constructor.
                    FileUtils.openUrl(context, app.getUrl().replace("[org_id]", orgId));
                    return;
                }
                // Tapping toggles the code: a present code is removed and an absent one is
                // appended at the end, before the listener hears of it.
                if (checkedCodes.contains(app.getCode())) checkedCodes.remove(app.getCode());
                else checkedCodes.add(app.getCode());
                listener.onItemClick(app.getCode(), type);
            }
        });
    }

    @Override
    public boolean canStartDrag(Holder holder, int position, int x, int y) {
        // Only custom-section copies can be picked up, and only in custom mode.
        return isCustom && getItemViewType(position) == 4;
    }

    @Override
    public DragRange onStartDrag(Holder holder, int position) {
        // The range grows outward over neighbouring type 4 rows; with types 1,4,4,4,2 and a touch
        // at index 2, it returns 1 to 3.
        int start = position;
        int end = position;
        while (start > 0 && getItemViewType(start - 1) == 4) start--;
        while (end < items.size() - 1 && getItemViewType(end + 1) == 4) end++;
        return new DragRange(start, end);
    }

    @Override
    public boolean canMove(int fromPos, int targetPos) {
        // A drop target must itself be a copy, which keeps a dragged row inside the custom
        // section.
        return getItemViewType(targetPos) == 4;
    }

    @Override
    public void onMove(int fromPos, int targetPos) {
        // Remove then insert shifts the rows in between; moving index 1 to index 3 in A,B,C,D
        // gives A,C,D,B.
        QDSelfApp app = items.remove(fromPos);
        items.add(targetPos, app);
        // The chosen codes follow the new order of the custom section.
        checkedCodes.clear();
        // Rebuilding from scratch keeps the codes equal to the copy rows in screen order; copies
        // B,A give codes B,A.
        for (QDSelfApp item : items) {
            if (item.getType() == 4) checkedCodes.add(item.getCode());
        }
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onDragReleased(int releaseFromPosition, int releaseToPosition, boolean cancelled) {
    }
}
