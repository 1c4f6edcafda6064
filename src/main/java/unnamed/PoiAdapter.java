/*
 * Lists nearby POIs with title and snippet and marks the one at selectedPosition.
 * setSelectedPosition moves the mark and redraws; getSelectedItem returns that POI.
 * selectedPosition starts at 0, so the first POI is marked until another is chosen.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby POIs of QDGaodeLocationActivity: title and snippet of each, the selected one (the
 * first, at start) marked.
 */
public class PoiAdapter extends BaseAdapter {
    public Context context;
    public List<PoiItem> items;
    public int selectedPosition;

    public PoiAdapter(Context context, List<PoiItem> items) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getSelectedItem work before data
        // arrives.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void updateData(List<PoiItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
        // selectedPosition is kept, so the mark stays on the same index in the new list.
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public PoiItem getSelectedItem() {
        // On an empty list, or one shorter than the marked index, this returns null rather than
        // throwing.
        return selectedPosition < items.size() ? items.get(selectedPosition) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PoiItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_poi, parent, false);
        }
        PoiItem item = getItem(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_content)).setText(item.getSnippet());
        // INVISIBLE rather than GONE keeps the mark's space, so the rows line up.
        view.findViewById(R.id.iv_select).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
