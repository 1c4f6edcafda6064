/*
 * A list adapter over category keys. Each row uses the platform simple_list_item_1 layout and
 * shows the key's display name looked up in categoryMap. The row at selectedIndex is drawn in
 * blue.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The self-service app categories of QDSelfAppFragment's picker: getItem gives the category key,
 * the row shows its display name, the selected one in blue.
 */
public class AppCategoryAdapter extends BaseAdapter {
    public Context context;
    public List<String> categories;
    /**
     * This is set only in the constructor. Nothing in this class changes it, so another highlight
     * needs a new adapter or a direct write to the field and a redraw.
     */
    public int selectedIndex;
    /**
     * It maps each category key to the text shown for it. A key with no entry gets null as its
     * text.
     */
    public Map<String, String> categoryMap;

    public AppCategoryAdapter(Context context, List<String> categories, int selectedIndex, Map<String, String> categoryMap) {
        this.context = context;
        this.categories = categories;
        this.selectedIndex = selectedIndex;
        this.categoryMap = categoryMap;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public String getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A platform layout whose single TextView has the id android.R.id.text1, which getView
            // fills below.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(categoryMap.get(getItem(position)));
        // The colour is set on every bind, so a recycled row that was highlighted before goes back
        // to black.
        textView.setTextColor(position == selectedIndex ? Color.parseColor("#FF2D7BF4") : Color.BLACK);
        return view;
    }
}
