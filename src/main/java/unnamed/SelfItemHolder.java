package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One row of the self tab (layout_self_item): icon, title, divider, and the avatar and badge
 * that the circle row shows.
 */
public class SelfItemHolder {
    public ImageView iconView;
    public TextView titleView;
    public View dividerView;
    public ImageView avatarView;
    public ImageView badgeView;

    /**
     * Views missing from the inflated layout stay null, so the avatar and badge must be
     * null-checked in rows that lack them.
     */
    public SelfItemHolder(View view) {
        iconView = view.findViewById(R.id.self_item_icon);
        titleView = view.findViewById(R.id.self_item_title);
        dividerView = view.findViewById(R.id.self_item_divider);
        avatarView = view.findViewById(R.id.self_item_avatar);
        badgeView = view.findViewById(R.id.self_item_badge);
    }
}
