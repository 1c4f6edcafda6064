/*
 * Looks up four child views of a timeline row by id in the constructor and keeps them in public
 * fields. Any id missing from the layout leaves its field null.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

public class TimelineViewHolder {
    public TextView timeView;
    public ImageView iconView;
    public TextView nameView;
    public FrameLayout containerView;

    public TimelineViewHolder(View view) {
        timeView = view.findViewById(R.id.tv_time);
        iconView = view.findViewById(R.id.iv_icon);
        nameView = view.findViewById(R.id.tv_name);
        containerView = view.findViewById(R.id.fl_container);
    }
}
