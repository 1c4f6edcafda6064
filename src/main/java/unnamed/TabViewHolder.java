package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * Row of the session-group tabs: the tab name and its unread badge (item_main, item_tab_manage),
 * and in the tab manager (item_tab_title, item_tab_manage_list) the title, the add/remove and
 * edit buttons, the drag area, the row background and the divider.
 */
public class TabViewHolder extends BaseViewHolder {
    public TextView nameText;
    public TextView badgeText;
    public TextView titleView;
    public ImageView actionButton;
    public ImageView editButton;
    public View actionContainer;
    public View backgroundView;
    public View dividerView;

    /**
     * One holder serves four layouts, so each lookup may find nothing; a view that a given layout
     * lacks stays null and must be checked before use.
     */
    public TabViewHolder(View view) {
        super(view);
        nameText = view.findViewById(R.id.tv_name);
        badgeText = view.findViewById(R.id.tv_badge);
        titleView = view.findViewById(R.id.tv_title);
        actionButton = view.findViewById(R.id.iv_action);
        editButton = view.findViewById(R.id.iv_edit);
        actionContainer = view.findViewById(R.id.fl_action);
        backgroundView = view.findViewById(R.id.ll_background);
        dividerView = view.findViewById(R.id.view_divider);
    }
}
