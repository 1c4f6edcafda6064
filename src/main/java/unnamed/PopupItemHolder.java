package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One entry of the "add" popup menu (item_popup_menu): icon, title and the divider line below it
 * (named badge by its callers).
 */
public class PopupItemHolder {
    public ImageView icon;
    public TextView title;
    /**
     * Despite its name, this is the view_divider line under the entry.
     */
    public View badge;

    public PopupItemHolder(View view) {
        icon = view.findViewById(R.id.iv_icon);
        title = view.findViewById(R.id.tv_title);
        badge = view.findViewById(R.id.view_divider);
    }
}
