package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * Row of the month view's day list (item_schedule_month): colour mark, title, start and end time.
 */
public class ScheduleMonthViewHolder {
    public ImageView colorImage;
    public TextView titleText;
    public TextView timeText;
    public TextView subTimeText;

    /**
     * timeText shows the start time and subTimeText the end time. An id missing from the layout
     * leaves its field null.
     */
    public ScheduleMonthViewHolder(View view) {
        colorImage = view.findViewById(R.id.iv_color);
        titleText = view.findViewById(R.id.tv_title);
        timeText = view.findViewById(R.id.tv_time);
        subTimeText = view.findViewById(R.id.tv_sub_time);
    }
}
