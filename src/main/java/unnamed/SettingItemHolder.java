/*
 * Finds each view of a settings row once by id and stores it under every name the callers use. All
 * aliases in a chain refer to the same view object, so changing the view through one name changes
 * what the others show.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.qd.teamwork.R;

/**
 * One settings row (layout_setting_item): icon, title, value, switch, arrow, divider and the
 * small marks. Callers name the same views differently, so each view is kept under each name.
 */
public class SettingItemHolder {
    public ImageView iconImage;
    public ImageView iconView;
    public TextView titleView;
    public TextView titleText;
    public TextView valueText;
    public TextView valueView;
    public TextView contentText;
    public SwitchCompat switchView;
    public SwitchCompat switchButton;
    public ImageView arrowView;
    public ImageView arrowIcon;
    public View divider;
    public View dividerView;
    public ImageView lineImage;
    public View indicatorView;
    public View requiredMark;
    public ImageView actionIcon;

    public SettingItemHolder(View view) {
        iconImage = iconView = view.findViewById(R.id.setting_icon);
        titleView = titleText = view.findViewById(R.id.setting_title);
        valueText = valueView = contentText = view.findViewById(R.id.setting_value);
        switchView = switchButton = view.findViewById(R.id.setting_switch);
        arrowView = arrowIcon = view.findViewById(R.id.setting_arrow);
        // A chained assignment casts to the narrowest field type, here ImageView for lineImage.
        // The setting_divider view must therefore be an ImageView, or this constructor throws
        // ClassCastException.
        divider = dividerView = lineImage = view.findViewById(R.id.setting_divider);
        // These three views have a single name each. An id absent from the layout leaves its field
        // null.
        indicatorView = view.findViewById(R.id.setting_indicator);
        requiredMark = view.findViewById(R.id.setting_required);
        actionIcon = view.findViewById(R.id.setting_action);
    }
}
