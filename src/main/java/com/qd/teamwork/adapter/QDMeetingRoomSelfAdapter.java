/*
 * Feeds a list with the user's meeting-room bookings, held as a Gson JsonArray of objects. Each
 * row is inflated once or reused, then filled with the room name, the theme and a formatted time
 * range. setMeetingRooms replaces the whole array and removeMeetingRoom deletes one entry, and
 * both redraw the list. Each row's more button passes its position back to the hosting
 * QDMeetingRoomSelfActivity, so the context given to the constructor must be that activity.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDMeetingRoomSelfActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.MeetingRoomViewHolder;
import unnamed.MultiClickListener;

public class QDMeetingRoomSelfAdapter extends BaseAdapter {
    public Context context;
    public JsonArray meetingRooms;

    public QDMeetingRoomSelfAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null array, as before the first setMeetingRooms call, counts as an empty list.
        if (meetingRooms == null) {
            return 0;
        }
        return meetingRooms.size();
    }

    @Override
    public JsonObject getItem(int position) {
        return meetingRooms.get(position).getAsJsonObject();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void removeMeetingRoom(int position) {
        // Needs setMeetingRooms to have been called first. Later entries shift down one place, so
        // rows rebind at their new positions.
        meetingRooms.remove(position);
        notifyDataSetChanged();
    }

    public void setMeetingRooms(JsonArray meetingRooms) {
        this.meetingRooms = meetingRooms;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MeetingRoomViewHolder holder;
        // A fresh row caches its view holder in the view's tag, and a recycled row reads it back
        // from there.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting_room_self, null);
            holder = new MeetingRoomViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MeetingRoomViewHolder) convertView.getTag();
        }

        JsonObject entity = meetingRooms.get(position).getAsJsonObject();
        holder.roomNameText.setText(entity.get("room").getAsJsonObject().get("name").getAsString());
        holder.themeText.setText(context.getString(R.string.meeting_theme, entity.get("title").getAsString()));

        String beginTime = entity.get("begin_time").getAsString() + "~" + entity.get("end_time").getAsString();
        // Insert ':' into the end time and the begin time, then prefix the date
        StringBuilder sb = new StringBuilder(beginTime);
        // The end time gets its colon first because an insert at index 2 would shift every later
        // index. For example, "0900~1030" becomes "0900~10:30", then "09:00~10:30", and then gets
        // "dt" and a space in front.
        sb.insert(beginTime.length() - 2, ":");
        sb.insert(2, ":");
        sb.insert(0, entity.get("dt").getAsString() + " ");

        holder.timeText.setText(sb.toString());

        // A new listener is set on every bind, so a recycled row reports its current position and
        // not an older one.
        holder.moreView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                ((QDMeetingRoomSelfActivity) context).showItemMenu(v, position);
            }
        });
        return convertView;
    }
}
