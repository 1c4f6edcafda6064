package unnamed;

import android.view.View;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One group notice row (item_group_notice): text and "creator  time".
 */
public class NoticeViewHolder {
    public TextView noticeText;
    public TextView infoText;

    /**
     * A field stays null if item_group_notice lacks tv_notice or tv_info.
     */
    public NoticeViewHolder(View view) {
        noticeText = view.findViewById(R.id.tv_notice);
        infoText = view.findViewById(R.id.tv_info);
    }
}
