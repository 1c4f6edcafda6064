package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * A row of the collections list: the message body container, the sender and the date.
 */
public class CollectionViewHolder {
    public FrameLayout containerView;
    public TextView nameView;
    public TextView dateView;

    /**
     * The date comes from tv_time, and the body container from layout_content.
     */
    public CollectionViewHolder(View view) {
        containerView = view.findViewById(R.id.layout_content);
        nameView = view.findViewById(R.id.tv_name);
        dateView = view.findViewById(R.id.tv_time);
    }
}
