package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * Row of a calendar list (item_schedule_calendar): colour dot, name, selected mark.
 */
public class ScheduleCalendarViewHolder {
    public ImageView colorImage;
    public TextView nameText;
    public View selectedView;

    /**
     * Views are looked up once; an id missing from the layout leaves its field null.
     */
    public ScheduleCalendarViewHolder(View view) {
        colorImage = view.findViewById(R.id.iv_color);
        nameText = view.findViewById(R.id.tv_name);
        selectedView = view.findViewById(R.id.iv_select);
    }
}
