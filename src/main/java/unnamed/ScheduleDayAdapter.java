/*
 * Supplies a display label for each position in a list of calendar days. The count is the list
 * size. The current day shows the "today" string, and any other day shows the schedule_day format
 * filled with month, day and weekday name. Positions outside the list return an empty string
 * instead of throwing.
 */
package unnamed;

import android.content.Context;

import com.haibin.calendarview.Calendar;
import com.qd.teamwork.R;

import java.util.List;

public class ScheduleDayAdapter implements DataSource {

    public String [] weekNames;
    public Context context;
    public List<Calendar> calendars;

    public ScheduleDayAdapter(Context context, List<Calendar> calendars) {
        this.calendars = calendars;
        // weekNames is indexed by calendar.getWeek(), so the array must have an entry for every
        // week value the calendar returns.
        this.weekNames = context.getResources().getStringArray(R.array.day_of_week);
        this.context = context;
    }

    @Override
    public int getCount() {
        return calendars.size();
    }

    @Override
    public Object getItem(int position) {
        if (position  >= 0 && position < calendars.size()) {
            Calendar calendar = calendars.get(position);
            boolean isCurrentDay = calendar.isCurrentDay();
            if (isCurrentDay) {
                return context.getResources().getString(R.string.str_today);
            }
            // Month and day are passed as strings, so the schedule_day format must use %s
            // placeholders for them.
            return String.format(context.getResources().getString(R.string.schedule_day), calendar.getMonth() + "", calendar.getDay() + "", weekNames[calendar.getWeek()]);
        } else {
            return "";
        }

    }
}
