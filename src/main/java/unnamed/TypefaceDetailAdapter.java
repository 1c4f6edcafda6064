/*
 * Lists title strings as rows, each with an optional color swatch, a check mark on the selected
 * position, and a divider on every row but the last.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;

public class TypefaceDetailAdapter extends BaseAdapter {

    public Context context;

    public String[] items;

    public String[] colors;

    /**
     * Index of the checked row; it is not bounds-checked, so a value outside 0 to count minus one
     * checks no row.
     */
    public int selected;

    public TypefaceDetailAdapter(Context context, String[] titles, int selected) {
        // Without colors every swatch is hidden.
        this(context, titles, null, selected);
    }

    public TypefaceDetailAdapter(Context context, String[] titles, String[] colors, int selected) {
        this.context = context;
        this.items = titles;
        this.colors = colors;
        this.selected = selected;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypefaceDetailHolder holder;
        // A recycled view already carries its holder as a tag, so only new rows are inflated and
        // looked up.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_typeface_detail, null);
            holder = new TypefaceDetailHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TypefaceDetailHolder) convertView.getTag();
        }

        holder.textView.setText(items[position]);
        // Row 0 never shows a swatch, even with colors; other rows need colors at least as long as
        // items, and Color.parseColor throws IllegalArgumentException on an unrecognized string.
        if (colors == null || position == 0) {
            holder.colorView.setVisibility(View.GONE);
        } else {
            holder.colorView.setVisibility(View.VISIBLE);
            holder.colorView.setBackgroundColor(Color.parseColor(colors[position]));
        }
        if (selected == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the last row's divider space, so it matches the other
        // rows in height.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
