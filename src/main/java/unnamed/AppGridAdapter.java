/*
 * Feeds a grid with one cell per JSON app object and can collapse it to its first cells. getCount
 * caps the count by mode, and getView inflates or reuses a cell and fills it through bindApp.
 * AppSectionAdapter also calls bindApp for its own cells. setMode changes the cap and redraws.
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
 * A portal app grid: icon and name of each app ({name, mobile_icon, ...}). Mode 1 shows the first
 * row (4 apps) only, mode 2 all of them.
 */
public class AppGridAdapter extends BaseAdapter {
    private final Context context;
    private final JsonArray items;
    private int mode;

    public AppGridAdapter(Context context, JsonArray items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Without this notify the grid would keep its old cell count until something else redraws
        // it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Any mode other than 1 shows every item; in mode 1 a list of 3 shows 3 cells and a list
        // of 10 shows 4.
        return mode == 1 ? Math.min(4, items.size()) : items.size();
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
        // Binding runs on every call because a reused view still holds the previous app's text.
        bindApp(context, convertView, getItem(position));
        return convertView;
    }

    static void bindApp(Context context, View view, JsonObject app) {
        ImageView iconIv = view.findViewById(R.id.iv_icon);
        TextView nameTv = view.findViewById(R.id.tv_name);
        // A missing name key gives empty text, so getAsString is only called on a present key.
        nameTv.setText(app.has("name") ? app.get("name").getAsString() : "");
        if (app.has("mobile_icon")) {
            ImageLoader.getInstance().load(context, FileUtils.toFullUrl(app.get("mobile_icon").getAsString()), iconIv);
        }
    }
}
