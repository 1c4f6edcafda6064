/*
 * Finds the four text views of a meeting row once, when the holder is made, so code that binds a
 * reused row can set them without further lookups.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One meeting row (item_meeting): title, host, start time and status.
 */
public class MeetingViewHolder {
    public TextView titleText;
    public TextView hostText;
    public TextView timeText;
    public TextView statusText;

    public MeetingViewHolder(View view) {
        titleText = view.findViewById(R.id.tv_meeting_title);
        hostText = view.findViewById(R.id.tv_meeting_host);
        timeText = view.findViewById(R.id.tv_meeting_time);
        statusText = view.findViewById(R.id.tv_meeting_status);
    }
}
