/*
 * Feeds a list widget one row per Calendar day, showing the day of month and the weekday name,
 * both drawn in blue when the day matches the current date. Each row also holds a horizontal
 * RecyclerView of that day's schedules, looked up in scheduleMap by the day formatted as
 * "yyyyMMdd". The same key format is used for the today check. The constructor leaves the calendar
 * list null, so setCalendars must run before prependCalendars or appendCalendars. getCount treats
 * a null list as empty.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.ScheduleEntity;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import unnamed.CollectionUtils;
import unnamed.FileUtils;
import unnamed.DateUtils;
import unnamed.ScheduleWeekViewHolder;

public class QDScheduleWeekAdapter extends BaseAdapter {

    public Context context;
    public List<Calendar> calendars;
    public Map<String, List<ScheduleEntity>> scheduleMap;

    public QDScheduleWeekAdapter(Context context) {
        this.context = context;
    }

    /**
     * Inserts the given days ahead of the current first day, keeping their order. Throws
     * NullPointerException if setCalendars has not supplied a list. It does not notify, so the
     * caller must call notifyDataSetChanged.
     */
    public void prependCalendars(List<Calendar> data) {
        calendars.addAll(0, data);
    }

    /**
     * Adds days after the current last one. It has the same precondition as prependCalendars and
     * also needs the caller to notify.
     */
    public void appendCalendars(List<Calendar> data) {
        calendars.addAll(data);
    }

    @Override
    public Calendar getItem(int i) {
        return calendars.get(i);
    }

    /**
     * Stores the reference it is given, so later prepend and append calls change the caller's
     * list. It does not refresh the view.
     */
    public void setCalendars(List<Calendar> calendars) {
        this.calendars = calendars;
    }

    /**
     * Keys must be day strings formatted with the same "yyyyMMdd" pattern getView builds. Any
     * other key format never matches a row.
     */
    public void setScheduleMap(Map<String, List<ScheduleEntity>> scheduleMap) {
        this.scheduleMap = scheduleMap;
    }

    @Override
    public int getCount() {
        return calendars == null ? 0 : calendars.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ScheduleWeekViewHolder holder;
        View itemView;

        if (convertView == null) {
            // Inflating with a null parent means the root layout parameters from the XML are not
            // applied.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_schedule_week, null);
            holder = new ScheduleWeekViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ScheduleWeekViewHolder) convertView.getTag();
        }

        Calendar calendar = calendars.get(i);

        // highlight today's text color
        String dayString = DateUtils.format(calendar.getTimeInMillis(), "yyyyMMdd");
        // Comparing formatted day strings makes any time of day on the current date count as
        // today.
        if (dayString.equalsIgnoreCase(DateUtils.format(System.currentTimeMillis(), "yyyyMMdd"))) {
            holder.dayView.setTextColor(context.getColor(R.color.colorBlue));
            holder.weekdayView.setTextColor(context.getColor(R.color.colorBlue));
        } else {
            holder.dayView.setTextColor(context.getColor(R.color.colorTextNormal));
            holder.weekdayView.setTextColor(context.getColor(R.color.colorTextNormal));
        }

        // set the day
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        holder.dayView.setText(String.valueOf(day));

        // set the weekday
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        holder.weekdayView.setText(FileUtils.getWeekDayName(context, weekday));

        // A new content adapter and layout manager are created on every bind, including recycled
        // rows, so a row never keeps the previous day's schedules.
        QDScheduleWeekContentAdapter entityAdapter = new QDScheduleWeekContentAdapter(context);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                false));
        holder.recyclerView.setAdapter(entityAdapter);
        if (scheduleMap == null || !scheduleMap.containsKey(dayString)) {
            // A day with no map entry, or no map at all, gets a null list, which the content
            // adapter reports as zero items.
            entityAdapter.setEntities(null);
        } else {
            List<ScheduleEntity> entities = scheduleMap.get(dayString);
            // The list taken from the map is passed to CollectionUtils.sortSchedules and then
            // handed, as that same list, to the content adapter.
            CollectionUtils.sortSchedules(entities);
            entityAdapter.setEntities(entities);
        }
        entityAdapter.notifyDataSetChanged();

        return itemView;
    }

}
