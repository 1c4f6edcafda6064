package unnamed;

import android.view.View;
import android.widget.TextView;

import com.qd.teamwork.R;
import com.qd.teamwork.view.TimeStatisticsView;

/**
 * Views of one meeting room row: the room list (name and booking timeline) and the own
 * reservations list (room name, theme, time and the more button).
 */
public class MeetingRoomViewHolder {
    public TextView nameText;
    public TimeStatisticsView timeline;
    public TextView roomNameText;
    public TextView themeText;
    public TextView timeText;
    public View moreView;

    /**
     * One holder serves both layouts. Ids absent from the inflated layout leave their fields null,
     * so each list touches only its own views.
     */
    public MeetingRoomViewHolder(View itemView) {
        nameText = itemView.findViewById(R.id.tv_name);
        timeline = itemView.findViewById(R.id.time_statistics_view);
        roomNameText = itemView.findViewById(R.id.tv_room_name);
        themeText = itemView.findViewById(R.id.tv_theme);
        timeText = itemView.findViewById(R.id.tv_time);
        moreView = itemView.findViewById(R.id.iv_more);
    }
}
