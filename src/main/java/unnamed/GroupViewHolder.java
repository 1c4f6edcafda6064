package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One row of the group lists (item_group) or its type title (item_group_title).
 */
public class GroupViewHolder {
    public TextView nameText;
    public ImageView icon;

    /**
     * Both layouts must hold tv_name and iv_icon. A missing id leaves that field null.
     */
    public GroupViewHolder(View view) {
        nameText = view.findViewById(R.id.tv_name);
        icon = view.findViewById(R.id.iv_icon);
    }
}
