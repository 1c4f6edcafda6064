/*
 * Shows meetings as rows with title, host name, start time and a status label worked out from the
 * current clock. setMeetings swaps the list and redraws. The status is computed on each bind, so a
 * visible row's label changes only when that row is bound again.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDMeetingModel;

import java.util.List;

import unnamed.DateUtils;
import unnamed.MeetingViewHolder;

public class QDMeetingListAdapter extends BaseAdapter {

    public Context context;
    public List<QDMeetingModel> meetings;

    public QDMeetingListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public QDMeetingModel getItem(int position) {
        return meetings.get(position);
    }

    public void setMeetings(List<QDMeetingModel> meetings) {
        this.meetings = meetings;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return meetings == null ? 0 : meetings.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeetingViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting, null);
            holder = new MeetingViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MeetingViewHolder) convertView.getTag();
        }
        QDMeetingModel model = meetings.get(position);
        holder.titleText.setText(model.getTitle());
        holder.hostText.setText("主持人: " + model.getCreator().getName());
        // Start and end times are in seconds: they are multiplied by 1000 for formatting and
        // compared with the clock divided by 1000.
        holder.timeText.setText(DateUtils.formatTime(context, model.getStartTime() * 1000L));
        long current = System.currentTimeMillis() / 1000;
        // Before the start is not started and after the end is ended, both in grey; anything
        // between, ends included, is in progress in blue, so start 100, end 200 and clock 200
        // gives in progress.
        if (current < model.getStartTime()) {
            holder.statusText.setText("未开始");
            holder.statusText.setTextColor(Color.parseColor("#666666"));
        } else if (current > model.getEndTime()) {
            holder.statusText.setText("已结束");
            holder.statusText.setTextColor(Color.parseColor("#666666"));
        } else {
            holder.statusText.setText("进行中");
            holder.statusText.setTextColor(Color.parseColor("#0099FF"));
        }
        return convertView;
    }
}
