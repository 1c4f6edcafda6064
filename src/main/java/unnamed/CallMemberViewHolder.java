package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * Row of item_call_multi: a call member's avatar and name, and the "calling" icon and label shown
 * while the member has not joined.
 */
public class CallMemberViewHolder {
    public ImageView avatar;
    public TextView nameView;
    public ImageView actionIcon;
    public TextView actionLabel;

    /**
     * Looks up the four views once per row. An id absent from the layout leaves its field null.
     */
    public CallMemberViewHolder(View itemView) {
        avatar = itemView.findViewById(R.id.iv_icon);
        nameView = itemView.findViewById(R.id.tv_name);
        actionIcon = itemView.findViewById(R.id.iv_action);
        actionLabel = itemView.findViewById(R.id.tv_action);
    }
}
