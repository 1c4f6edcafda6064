/*
 * Grid of the user's JSON app objects with one trailing settings cell, which is why getCount adds
 * one. getView binds real apps through AppGridAdapter.bindApp and gives the last position a fixed
 * icon and label. setItems swaps in a new array and redraws.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;

/**
 * The user's own app grid on the portal: the chosen apps, then one extra cell that opens the
 * app-list editor.
 */
public class AppSectionAdapter extends BaseAdapter {
    private final Context context;
    private JsonArray items;

    public AppSectionAdapter(Context context, JsonArray items) {
        this.context = context;
        this.items = items;
    }

    public JsonArray getItems() {
        return items;
    }

    public void setItems(JsonArray items) {
        // A null array becomes an empty one, so the grid still shows the settings cell alone.
        this.items = items == null ? new JsonArray() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra cell has no JSON item behind it; 3 apps give 4 cells, with index 3 as the
        // settings cell.
        return items.size() + 1;
    }

    @Override
    public JsonObject getItem(int position) {
        return items.get(position).getAsJsonObject();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_grid, parent, false);
        }
        // Positions below items.size() are apps. The one equal to it sets its icon and text
        // explicitly because a reused view may come from an app cell.
        if (position < items.size()) {
            AppGridAdapter.bindApp(context, convertView, getItem(position));
        } else {
            ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(R.mipmap.ic_all_app);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(R.string.str_setting);
        }
        return convertView;
    }
}
