/*
 * Looks up the views of one profile row once, then exposes three of them again under a second
 * name.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One profile row (layout_user_detail): title, value, editable value, action icon, copy button
 * and divider.
 */
public class SettingRowHolder {
    public TextView tvTitle;
    public TextView tvValue;
    public TextView tvEditValue;
    public ImageView ivAction;
    public View viewCopy;
    public View viewDivider;
    public TextView titleText;
    public ImageView arrowView;
    public View extraView;

    public SettingRowHolder(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        tvValue = view.findViewById(R.id.tv_value);
        tvEditValue = view.findViewById(R.id.tv_edit_value);
        ivAction = view.findViewById(R.id.iv_action);
        viewCopy = view.findViewById(R.id.view_copy);
        viewDivider = view.findViewById(R.id.view_divider);
        // These are aliases, not new lookups: titleText, arrowView and extraView are the same
        // objects as tvTitle, ivAction and tvEditValue, so a change through either name affects
        // the one view.
        titleText = tvTitle;
        arrowView = ivAction;
        extraView = tvEditValue;
    }
}
