package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qd.teamwork.R;

/**
 * Row of the week view's day list (item_schedule_week): day number, weekday and the day's schedules.
 */
public class ScheduleWeekViewHolder {
    public TextView dayView;
    public TextView weekdayView;
    public RecyclerView recyclerView;

    public ScheduleWeekViewHolder(View view) {
        dayView = view.findViewById(R.id.tv_day);
        weekdayView = view.findViewById(R.id.tv_weekday);
        // The nested list of the day's schedules shows nothing until it has a layout manager and
        // an adapter.
        recyclerView = view.findViewById(R.id.recycler_view);
    }
}
