package unnamed;

import android.view.View;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * Row of the main screen's session-group tabs (item_main): the tab name and its unread badge.
 */
public class TabViewHolder {
    public TextView nameText;
    public TextView badgeText;

    public TabViewHolder(View view) {
        nameText = view.findViewById(R.id.tv_name);
        badgeText = view.findViewById(R.id.tv_badge);
    }
}
