/*
 * Fills a popup's portal list from QDPortal items: one row per portal with its title, and a check
 * on the index given as selected. The list and the selected index are fixed at construction, so a
 * new choice needs a new adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldanix.base.model.QDPortal;
import com.qd.teamwork.R;

import java.util.List;

/**
 * The portal list of the work tab's title popup, with a mark on the portal shown now.
 */
public class PortalAdapter extends BaseAdapter {
    private final Context context;
    private final List<QDPortal> portals;
    private final int selected;

    public PortalAdapter(Context context, List<QDPortal> portals, int selected) {
        this.context = context;
        this.portals = portals;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the popup shows no rows.
        return portals == null ? 0 : portals.size();
    }

    @Override
    public QDPortal getItem(int position) {
        return portals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popup_app, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).getTitle());
        // The point icon of the shared row layout is hidden on every row.
        convertView.findViewById(R.id.iv_point).setVisibility(View.GONE);
        // INVISIBLE keeps the check's space so titles line up; a selected index of -1 or out of
        // range marks no row.
        convertView.findViewById(R.id.iv_check).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
