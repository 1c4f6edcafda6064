/*
 * Caches the four text views of one schedule row, found by id once so that later binds of a reused
 * row skip the lookup.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * Row of an old schedule list (layout_schedule): begin/end time, title, sender.
 */
public class ScheduleViewHolder {
    public TextView beginTimeText;
    public TextView endTimeText;
    public TextView nameText;
    public TextView fromText;

    /**
     * Any id absent from the given view leaves its field null.
     */
    public ScheduleViewHolder(View view) {
        beginTimeText = view.findViewById(R.id.tv_begin_time);
        endTimeText = view.findViewById(R.id.tv_end_time);
        nameText = view.findViewById(R.id.tv_name);
        fromText = view.findViewById(R.id.tv_from);
    }
}
