package unnamed;

import android.view.View;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * Row of the day view's all-day list (item_schedule_day): the schedule title.
 */
public class ScheduleDayViewHolder {
    public TextView titleText;

    /**
     * An id missing from the layout leaves titleText null.
     */
    public ScheduleDayViewHolder(View view) {
        titleText = view.findViewById(R.id.tv_title);
    }
}
