package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/** Views of one option row (layout_tab_item): its title, check mark and divider. */
public class TabItemHolder {
    public TextView titleView;
    public ImageView checkView;
    public View lineView;

    /**
     * Looks up each view once; any view the layout lacks stays null.
     */
    public TabItemHolder(View view) {
        titleView = view.findViewById(R.id.tv_tab_name);
        checkView = view.findViewById(R.id.iv_tab_check);
        lineView = view.findViewById(R.id.view_tab_line);
    }
}
