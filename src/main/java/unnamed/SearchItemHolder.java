package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One entry of the add screen (layout_search_item): icon, title, description and divider.
 */
public class SearchItemHolder {
    public ImageView icon;
    public TextView title;
    public TextView desc;
    public View divider;

    /**
     * Each view is looked up once by id; a view missing from the inflated layout stays null.
     */
    public SearchItemHolder(View view) {
        icon = view.findViewById(R.id.iv_icon);
        title = view.findViewById(R.id.tv_title);
        desc = view.findViewById(R.id.tv_desc);
        divider = view.findViewById(R.id.view_divider);
    }
}
