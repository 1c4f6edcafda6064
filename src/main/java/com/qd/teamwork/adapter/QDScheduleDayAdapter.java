/*
 * List adapter for a day view of schedule entries. Each row shows the entry title on a background
 * tinted with the entry's colour. setEntities stores the list without redrawing, so the caller
 * must redraw after changing it.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.ScheduleEntity;

import java.util.List;

import unnamed.ScheduleDayViewHolder;

public class QDScheduleDayAdapter extends BaseAdapter {
    public Context context;
    public List<ScheduleEntity> entities;

    public QDScheduleDayAdapter(Context context) {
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
        ScheduleDayViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_day, null);
            holder = new ScheduleDayViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ScheduleDayViewHolder) convertView.getTag();
        }

        ScheduleEntity entity = entities.get(position);
        holder.titleText.setText(entity.getTitle());
        // The tint recolours the row's existing background drawable instead of replacing it.
        // Color.parseColor throws if getColor is not a colour string it accepts.
        convertView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(entity.getColor())));
        return convertView;
    }

    /**
     * Stores the list without calling notifyDataSetChanged.
     */
    public void setEntities(List<ScheduleEntity> entities) {
        this.entities = entities;
    }
}
