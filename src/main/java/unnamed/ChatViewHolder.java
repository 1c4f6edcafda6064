/*
 * Looks up every view of one chat row once and keeps the references in public fields. The adapter
 * can then rebind a recycled row without searching its view tree again.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;
import com.qd.teamwork.view.countdownview.CountdownView;

/**
 * The views of one QDChatAdapter row (item_chat_left / item_chat_right / item_chat_notify); a
 * view that a row layout lacks stays null.
 */
public class ChatViewHolder {
    public TextView timeView;
    public TextView nameView;
    public TextView contentView;
    public TextView extraView;
    public TextView readStatusView;
    public TextView destoryTv;
    public ImageView avatarView;
    public View selectBox;
    public View failView;
    public View progressView;
    public FrameLayout contentContainer;
    public CountdownView countdownView;

    /**
     * Runs all twelve lookups at once. A holder built for one row layout can only be reused with
     * rows of that same layout, because the set of null fields differs between layouts.
     */
    public ChatViewHolder(View view) {
        timeView = view.findViewById(R.id.tv_time);
        nameView = view.findViewById(R.id.tv_name);
        contentView = view.findViewById(R.id.tv_content);
        extraView = view.findViewById(R.id.tv_extra);
        readStatusView = view.findViewById(R.id.tv_read_status);
        destoryTv = view.findViewById(R.id.tv_destory);
        avatarView = view.findViewById(R.id.iv_avatar);
        selectBox = view.findViewById(R.id.iv_select);
        failView = view.findViewById(R.id.iv_fail);
        progressView = view.findViewById(R.id.iv_progress);
        contentContainer = view.findViewById(R.id.fl_content);
        countdownView = view.findViewById(R.id.countdown_view);
    }
}
