package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One conversation row (item_session): avatar, unread count, name, last message, time and the
 * group name line.
 */
public class SessionViewHolder {
    public ImageView avatar;
    public TextView unreadView;
    public TextView nameView;
    public TextView subjectView;
    public TextView timeView;
    public TextView groupNameView;

    /**
     * Views are found once, when the row is inflated, and the holder travels in the row's tag, so
     * binding needs no further lookups.
     */
    public SessionViewHolder(View view) {
        avatar = view.findViewById(R.id.iv_avatar);
        unreadView = view.findViewById(R.id.tv_point);
        nameView = view.findViewById(R.id.tv_name);
        subjectView = view.findViewById(R.id.tv_subject);
        timeView = view.findViewById(R.id.tv_time);
        groupNameView = view.findViewById(R.id.tv_group_name);
    }
}
