/*
 * Lists public calendars with a follow button whose text depends on whether the calendar's gid is
 * in followedGids. A tap asks the work manager to follow or unfollow the calendar. On success it
 * posts a CalendarEvent, updates followedGids and redraws; on failure it shows the error text as a
 * toast. followedGids is the caller's list and is edited in place, so the caller sees the new
 * follow state too.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDScheduleCalendarEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The public calendars of the calendar square; a tap on the button follows (type 1, CalendarEvent
 * 3) or unfollows (type 0, CalendarEvent 4) through api/zwschedule/calendar/follow.
 */
public class CalendarSquareAdapter extends BaseAdapter {
    public Context context;
    public List<String> followedGids;
    /**
     * Starts empty so the adapter shows nothing until setData gives it calendars.
     */
    public List<QDScheduleCalendarEntity> calendars = new ArrayList<>();

    public CalendarSquareAdapter(Context context, List<String> followedGids) {
        this.context = context;
        this.followedGids = followedGids;
    }

    public void setData(List<QDScheduleCalendarEntity> calendars) {
        // Setting the list does not redraw by itself; the caller still calls notifyDataSetChanged.
        this.calendars = calendars == null ? new ArrayList<>() : calendars;
    }

    @Override
    public int getCount() {
        return calendars.size();
    }

    @Override
    public QDScheduleCalendarEntity getItem(int position) {
        return calendars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar_square, parent, false);
        }
        QDScheduleCalendarEntity calendar = calendars.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_color)).setImageDrawable(new ColorDrawable(Color.parseColor(calendar.getColor())));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(calendar.getName());
        TextView followText = convertView.findViewById(R.id.tv_follow);
        // Captured when the row is bound; after a successful tap the list changes and
        // notifyDataSetChanged rebinds the row, so the next tap reads the new state.
        boolean followed = followedGids.contains(calendar.getGid());
        followText.setText(followed ? "取消关注" : "关注");
        followText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The request type is 0 to unfollow a followed calendar and 1 to follow one.
                QDClient.getInstance().getWorkManager().followOrUnfollowCalendar(calendar.getGid(), followed ? 0 : 1, new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        CalendarEvent event = new CalendarEvent();
                        // Event type 4 tells listeners a followed calendar was removed and 3 that
                        // one was added; the event carries the whole calendar entity as well as
                        // its gid.
                        event.setType(followed ? 4 : 3);
                        event.setGid(calendar.getGid());
                        event.setCalendar(calendar);
                        EventBus.getDefault().post(event);
                        // followedGids changes only after the server accepts, so a failed request
                        // leaves the button text as it was.
                        if (followed) {
                            followedGids.remove(calendar.getGid());
                        } else {
                            followedGids.add(calendar.getGid());
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String s) {
                        // s is the error text from the callback, shown unchanged.
                        QDUtil.showToast(context, s);
                    }
                });
            }
        });
        return convertView;
    }
}
