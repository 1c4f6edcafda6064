/*
 * Holds the six views of one comment row, found once by id in the inflated row so that the list
 * can bind them again without searching the view tree.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * Row of an old schedule's comments (item_schedule_comment).
 */
public class ScheduleCommentViewHolder {
    public ImageView avatarImage;
    public TextView nameText;
    public TextView timeText;
    public TextView contentText;
    public LinearLayout attachLayout;
    public View deleteView;

    /**
     * Expects the row's root view. An id that is missing from that layout leaves its field null,
     * so callers must check before use.
     */
    public ScheduleCommentViewHolder(View view) {
        avatarImage = view.findViewById(R.id.iv_icon);
        nameText = view.findViewById(R.id.tv_name);
        timeText = view.findViewById(R.id.tv_time);
        contentText = view.findViewById(R.id.tv_content);
        attachLayout = view.findViewById(R.id.layout_attach);
        deleteView = view.findViewById(R.id.tv_del);
    }
}
