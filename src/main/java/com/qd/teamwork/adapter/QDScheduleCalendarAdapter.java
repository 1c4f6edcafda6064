/*
 * List adapter for schedule calendars. Each row shows a colour swatch, the calendar name and a
 * selection marker. The marker appears on the entity whose gid matches currentGid. Neither setter
 * calls notifyDataSetChanged, so the caller must set both before showing the list or redraw it
 * afterwards.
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
import com.qd.teamwork.entity.QDScheduleCalendarEntity;

import java.util.List;

import unnamed.ScheduleCalendarViewHolder;

public class QDScheduleCalendarAdapter extends BaseAdapter {
    public Context context;
    public List<QDScheduleCalendarEntity> entities;
    public String currentGid;

    public QDScheduleCalendarAdapter(Context context) {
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
    public QDScheduleCalendarEntity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleCalendarViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_calendar, null);
            holder = new ScheduleCalendarViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ScheduleCalendarViewHolder) convertView.getTag();
        }

        QDScheduleCalendarEntity entity = entities.get(position);

        // Color.parseColor throws IllegalArgumentException unless getColor is a colour string it
        // accepts, such as "#RRGGBB".
        holder.colorImage.setImageDrawable(new ColorDrawable(Color.parseColor(entity.getColor())));
        holder.nameText.setText(entity.getName());

        // The gid is matched without regard to case. A null currentGid marks no row, because
        // equalsIgnoreCase(null) is false.
        if (entity.getGid().equalsIgnoreCase(currentGid)) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Stores the list without redrawing it.
     */
    public void setEntities(List<QDScheduleCalendarEntity> entities) {
        this.entities = entities;
    }

    public void setCurrentGid(String currentGid) {
        this.currentGid = currentGid;
    }
}
