/*
 * Lists time slots, each with a check icon. Booked and expired slots get a banned icon and a
 * label, and booked takes precedence when a slot is both. Selected slots get a selected icon and
 * the rest an unselected one. Each slot string is shown with colons inserted. Only setTimeSlots
 * refreshes the list, so after changing the expired, booked or selected sets the caller must call
 * notifyDataSetChanged.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.CheckItemViewHolder;

public class QDSelectTimeAdapter extends BaseAdapter {

    public List<String> timeSlots;
    public List<String> expiredTimes;
    public List<String> bookedTimes;
    public List<String> selectedTimes;

    public Context context;

    public QDSelectTimeAdapter(Context context) {
        this.context = context;
        this.expiredTimes = new ArrayList<>();
        this.bookedTimes = new ArrayList<>();
        this.selectedTimes = new ArrayList<>();
    }

    @Override
    public String getItem(int i) {
        return timeSlots.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Returns -1 when the slot is absent. Throws if setTimeSlots has not been called.
     */
    public int indexOfTime(String time) {
        return timeSlots.indexOf(time);
    }

    public void addExpiredTimes(List<String> times) {
        this.expiredTimes.addAll(times);
    }

    /**
     * Copies the values into the adapter's own list instead of keeping the caller's.
     */
    public void setSelectedTimes(List<String> times) {
        this.selectedTimes.clear();
        this.selectedTimes.addAll(times);
    }

    public void setTimeSlots(List<String> timeSlots) {
        this.timeSlots = timeSlots;

        this.notifyDataSetChanged();
    }

    public void addBookedTimes(List<String> times) {
        this.bookedTimes.addAll(times);
    }

    @Override
    public int getCount() {
        return timeSlots == null ? 0 : timeSlots.size();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        CheckItemViewHolder holder;
        View itemView = convertView;

        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_time_select, null);
            holder = new CheckItemViewHolder(itemView);

            itemView.setTag(holder);
        } else {
            holder = (CheckItemViewHolder) convertView.getTag();
        }

        String time = timeSlots.get(i);
        // Cleared first because a recycled row may still show a label from another slot.
        holder.infoView.setText("");

        if (expiredTimes.contains(time) || bookedTimes.contains(time)) {
            holder.checkView.setImageResource(R.mipmap.ic_rounded_banned);

            // Checked again so a slot that is both booked and expired is labelled as booked.
            if (bookedTimes.contains(time)) {
                holder.infoView.setText(R.string.str_booked);
            } else {
                holder.infoView.setText(R.string.str_expired);
            }
        } else if (selectedTimes.contains(time)) {
            holder.checkView.setImageResource(R.mipmap.ic_rounded_selected);
        } else {
            holder.checkView.setImageResource(R.mipmap.ic_rounded_unselect);
        }

        StringBuilder sb = new StringBuilder(time);
        // The later position is inserted first so the earlier index is still valid. For example,
        // "093000" becomes "0930:00" and then "09:30:00". A string shorter than two characters
        // throws.
        sb.insert(time.length() - 2, ":");
        sb.insert(2, ":");
        holder.timeView.setText(sb.toString());

        return itemView;
    }

}
