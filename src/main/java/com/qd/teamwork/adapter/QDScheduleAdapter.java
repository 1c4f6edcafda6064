/*
 * List adapter showing the schedules of the single day set with setDay. Begin and end times, in
 * seconds, are clipped to that day, so spill-over shows as 00:00 or 24:00. Each row also shows the
 * schedule name and a "from" line naming the creator, or the self label when the creator is the
 * logged-in user. setDay does not redraw the list, so call it before setSchedules, which does.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSchedule;
import com.qd.teamwork.R;

import java.util.Calendar;
import java.util.List;

import unnamed.ScheduleViewHolder;
import unnamed.DateUtils;

public class QDScheduleAdapter extends BaseAdapter {

    public Context context;
    public List<QDSchedule> schedules;
    public long day;
    public String fromFormat;

    public QDScheduleAdapter(Context context) {
        this.context = context;
        // schedule_from is used as a format string whose single argument is the creator's name or
        // the self label.
        fromFormat = context.getResources().getString(R.string.schedule_from);
    }

    @Override
    public int getCount() {
        if (schedules == null) {
            return 0;
        } else {
            return schedules.size();
        }
    }

    @Override
    public QDSchedule getItem(int position) {
        return schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_schedule, null);
            holder = new ScheduleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ScheduleViewHolder) convertView.getTag();
        }

        QDSchedule schedule = schedules.get(position);
        // Midnight of the chosen day is computed in the default time zone and converted to seconds
        // to match the schedule fields.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        long dayBegin = c.getTimeInMillis() / 1000;
        // A lenient Calendar rolls hour 24 over to the next day's midnight, so dayEnd is one day
        // after dayBegin, also in seconds.
        c.set(Calendar.HOUR_OF_DAY, 24);
        long dayEnd = c.getTimeInMillis() / 1000;
        long beginTime = schedule.getBeginTime();
        long endTime = schedule.getEndTime();
        // A schedule that starts before this day shows 00:00. One that ends at or after the next
        // midnight shows 24:00, so a schedule spanning three days reads 00:00 to 24:00 on its
        // middle day.
        if (beginTime < dayBegin) {
            holder.beginTimeText.setText("00:00");
        } else {
            holder.beginTimeText.setText(DateUtils.formatTime(beginTime * 1000, "HH:mm"));
        }

        if (endTime >= dayEnd) {
            holder.endTimeText.setText("24:00");
        } else {
            holder.endTimeText.setText(DateUtils.formatTime(endTime * 1000, "HH:mm"));
        }

        holder.nameText.setText(schedule.getName());

        // The creator id is compared with the login user id without regard to case.
        if (schedule.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            String self = context.getString(R.string.mail_self);
            holder.fromText.setText(String.format(fromFormat, self));
        } else {
            holder.fromText.setText(String.format(fromFormat, schedule.getCreator().getName()));
        }

        return convertView;
    }

    public long getDay() {
        return day;
    }

    public void setSchedules(List<QDSchedule> schedules) {
        this.schedules = schedules;
        notifyDataSetChanged();
    }

    /**
     * Only stores the day and does not redraw the list, so rows update on the next setSchedules or
     * redraw.
     */
    public void setDay(long day) {
        this.day = day;
    }
}
