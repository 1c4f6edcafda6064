/*
 * Looks up seven child views of a feed row by id, once, in the constructor and keeps them in
 * public fields. Any id that is missing from the layout leaves its field null.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

public class FeedItemViewHolder {
    public ImageView iconView;
    public TextView nameView;
    public TextView timeView;
    public TextView contentView;
    public ImageView imageView;
    public ImageView moreButton;
    public TextView setTimeView;

    public FeedItemViewHolder(View view) {
        iconView = view.findViewById(R.id.iv_icon);
        nameView = view.findViewById(R.id.tv_name);
        timeView = view.findViewById(R.id.tv_time);
        contentView = view.findViewById(R.id.tv_content);
        imageView = view.findViewById(R.id.iv_img);
        moreButton = view.findViewById(R.id.iv_more);
        setTimeView = view.findViewById(R.id.tv_set_time);
    }
}
