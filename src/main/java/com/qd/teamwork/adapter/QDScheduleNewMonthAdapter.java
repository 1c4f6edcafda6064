/*
 * List adapter for the entries on one day of the month view. Each row shows the title, a colour
 * swatch and a time column. All-day entries show 全天. For other entries the time text depends on
 * whether the entry starts and ends on currentDate, a "yyyyMMdd" string set with setCurrentDate.
 * Neither setter redraws, so set both before showing the list.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.ScheduleEntity;

import java.util.List;

import unnamed.ScheduleMonthViewHolder;
import unnamed.DateUtils;

public class QDScheduleNewMonthAdapter extends BaseAdapter {
    public Context context;
    public List<ScheduleEntity> entities;
    public String currentDate;

    public QDScheduleNewMonthAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (entities == null) {
            return 0;
        } else {
            return entities.size();
        }
    }

    @Override
    public ScheduleEntity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleMonthViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_month, null);
            holder = new ScheduleMonthViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ScheduleMonthViewHolder) convertView.getTag();
        }

        ScheduleEntity scheduleEntity = entities.get(position);

        holder.titleText.setText(scheduleEntity.getTitle());
        holder.colorImage.setImageDrawable(new ColorDrawable(Color.parseColor(scheduleEntity.getColor())));

        // Every branch sets the visibility of subTimeText itself, because recycled rows may have
        // hidden it.
        if (scheduleEntity.getAllDay() == 1) {
            holder.timeText.setText("全天");
            holder.subTimeText.setVisibility(View.GONE);
        } else {
            holder.subTimeText.setVisibility(View.VISIBLE);

            // Start and end are stored in seconds and converted to milliseconds here.
            long beginTime = scheduleEntity.getStartTime() * 1000L;
            long endTime = scheduleEntity.getEndTime() * 1000L;

            // Dates are formatted as "yyyyMMdd" so they can be compared as plain strings with
            // currentDate, which must use the same pattern.
            String beginDate = DateUtils.formatTime(beginTime, "yyyyMMdd");
            String endDate = DateUtils.formatTime(endTime, "yyyyMMdd");
            String time_begin = DateUtils.formatTime(beginTime, "HH:mm");
            String time_end = DateUtils.formatTime(endTime, "HH:mm");

            // A same-day entry shows its start over its end. For an entry from 22:00 to 08:00 the
            // next day, the first day shows "22:00 开始" and the second "08:00 结束". A day in between
            // shows 全天 with no second line.
            if (beginDate.equalsIgnoreCase(endDate)) {
                holder.timeText.setText(time_begin);
                holder.subTimeText.setText(time_end);
            } else if (beginDate.equalsIgnoreCase(currentDate)) {
                holder.timeText.setText(time_begin);
                holder.subTimeText.setText("开始");
            } else if (endDate.equalsIgnoreCase(currentDate)) {
                holder.timeText.setText(time_end);
                holder.subTimeText.setText("结束");
            } else {
                holder.timeText.setText("全天");
                holder.subTimeText.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Stores the list without calling notifyDataSetChanged.
     */
    public void setEntities(List<ScheduleEntity> entities) {
        this.entities = entities;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }
}
