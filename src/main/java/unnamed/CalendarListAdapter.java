/*
 * Lists one group of calendars, each row showing the calendar's colour, name and a check box.
 * Unchecking a box adds the calendar's gid to the adapter's own copy of the unfocused ids, and
 * checking it removes the gid. getUnfocusIds then reports which of this group's calendars are
 * unchecked. The remove, update, insert and add methods edit the calendar list in place, so the
 * caller still has to call notifyDataSetChanged to redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDScheduleCalendarEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of calendars in the schedule settings: colour, name and a check box that shows the
 * calendar's schedules (unchecked = unfocused). The given unfocused ids are only read.
 */
public class CalendarListAdapter extends BaseAdapter {
    public Context context;
    public List<QDScheduleCalendarEntity> calendars;
    /**
     * A copy of the ids passed in, so ticking boxes never changes the caller's list; it may also
     * hold ids of calendars from other groups.
     */
    public List<String> unfocusIds;

    public CalendarListAdapter(Context context, List<QDScheduleCalendarEntity> calendars, List<String> unfocusIds) {
        this.context = context;
        // A null list becomes empty, so getCount returns 0 instead of failing.
        this.calendars = calendars == null ? new ArrayList<>() : calendars;
        this.unfocusIds = new ArrayList<>(unfocusIds);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar_list, parent, false);
        }
        // calendar.getColor() must be a string Color.parseColor accepts, such as #RRGGBB.
        QDScheduleCalendarEntity calendar = calendars.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_color)).setImageDrawable(new ColorDrawable(Color.parseColor(calendar.getColor())));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(calendar.getName());
        CheckBox checkBox = convertView.findViewById(R.id.cb_focus);
        // Drops the listener a recycled row still carries from its earlier calendar; without this,
        // setChecked below would fire it and add or remove that other calendar's gid.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(!unfocusIds.contains(calendar.getGid()));
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                unfocusIds.remove(calendar.getGid());
            } else if (!unfocusIds.contains(calendar.getGid())) {
                unfocusIds.add(calendar.getGid());
            }
        });
        return convertView;
    }

    /** The unfocused ids among this adapter's calendars. */
    public List<String> getUnfocusIds() {
        // Narrows the shared unfocused list to this group's calendars, in list order; for example
        // unfocused {a, x} with calendars [a, b] gives [a].
        List<String> ids = new ArrayList<>();
        for (QDScheduleCalendarEntity c : calendars) {
            if (unfocusIds.contains(c.getGid())) ids.add(c.getGid());
        }
        return ids;
    }

    public void removeCalendar(String gid) {
        for (int i = 0; i < calendars.size(); i++) {
            // Stops at the first match, so only one calendar with that gid is removed.
            if (calendars.get(i).getGid().equals(gid)) {
                calendars.remove(i);
                return;
            }
        }
    }

    public void updateCalendar(QDScheduleCalendarEntity calendar) {
        for (int i = 0; i < calendars.size(); i++) {
            // Replaces every calendar whose gid matches, not only the first.
            if (calendars.get(i).getGid().equals(calendar.getGid())) calendars.set(i, calendar);
        }
    }

    public void insertCalendar(int index, QDScheduleCalendarEntity calendar) {
        // An index past the end is clamped, so inserting at 10 into 3 calendars appends at
        // position 3.
        calendars.add(Math.min(index, calendars.size()), calendar);
    }

    public void addCalendar(QDScheduleCalendarEntity calendar) {
        calendars.add(calendar);
    }
}
