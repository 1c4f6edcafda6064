/*
 * Lists meeting rooms for one day, each row with the room's name and capacity and a timeline that
 * marks its open hours and booked slots. setRooms supplies the rooms, setDate the day shown on
 * every timeline, and addMeeting and removeUsedMeetings edit rooms' booked meetings before
 * redrawing. Tapping a room name opens QDMeetingRoomDetailActivity with the room serialized by
 * Gson under "meetingModel".
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDStringUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDMeetingRoomDetailActivity;
import com.qd.teamwork.entity.QDMeetingRoomEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.MeetingRoomViewHolder;
import unnamed.MultiClickListener;

public class QDMeetingRoomListAdapter extends BaseAdapter {

    public List<QDMeetingRoomEntity> rooms;
    public Context context;
    public long date;

    public QDMeetingRoomListAdapter(Context context) {
        this.context = context;
    }

    public static Context getContext(QDMeetingRoomListAdapter adapter) {
        return adapter.context;
    }

    @Override
    public QDMeetingRoomEntity getItem(int position) {
        return rooms.get(position);
    }

    public void setRooms(List<QDMeetingRoomEntity> rooms) {
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the new date reaches the timelines only when rows are next bound, for
     * example after setRooms.
     */
    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Adds to the meeting list of the room at that position, changing the entity held in the
     * adapter's list.
     */
    public void addMeeting(int position, QDMeetingRoomEntity.Meeting meeting) {
        QDMeetingRoomEntity room = getItem(position);
        room.getMeetings().add(meeting);
        notifyDataSetChanged();
    }

    /**
     * For each room with an entry in usedMap, keeps only the meetings whose ids are not listed, so
     * meetings m1, m2, m3 with used [m2] become m1, m3; rooms without an entry are left as they
     * are. setRooms must have been called first.
     */
    public void removeUsedMeetings(Map<String, List<String>> usedMap) {
        for (QDMeetingRoomEntity meetingRoom : rooms) {
            String roomId = meetingRoom.getId();
            if (usedMap.containsKey(roomId)) {
                List<String> usedMeetingIds = usedMap.get(roomId);
                List<QDMeetingRoomEntity.Meeting> meetings = meetingRoom.getMeetings();
                List<QDMeetingRoomEntity.Meeting> unusedMeetings = new ArrayList<>();
                for (QDMeetingRoomEntity.Meeting meeting : meetings) {
                    if (!usedMeetingIds.contains(meeting.getId())) {
                        unusedMeetings.add(meeting);
                    }
                }
                meetingRoom.setMeetings(unusedMeetings);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rooms == null ? 0 : rooms.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MeetingRoomViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting_room_reserve, null);
            holder = new MeetingRoomViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MeetingRoomViewHolder) convertView.getTag();
        }
        final QDMeetingRoomEntity room = rooms.get(position);
        String name = room.getName() + " (" + context.getString(R.string.people_count, "" + room.getMaxNum()) + ")";
        holder.nameText.setText(name);
        // Hours come from the first two characters of the room's begin and end times, so "09:00"
        // passes "09" to QDStringUtil.strToInt; 7 and 23 are used when a time is empty, and a
        // non-empty time shorter than two characters throws.
        int startIndex = 7; // 开始时间索引
        if (!TextUtils.isEmpty(room.getBeginTime())) {
            String startTime = room.getBeginTime();
            startIndex = QDStringUtil.strToInt(startTime.substring(0, 2));
        }
        int endIndex = 23; // 结束时间索引
        if (!TextUtils.isEmpty(room.getEndTime())) {
            String endTime = room.getEndTime();
            endIndex = QDStringUtil.strToInt(endTime.substring(0, 2));
        }
        // The timeline range is set on every bind, so a recycled holder does not keep a range
        // set for an earlier room.
        if (startIndex != 7 || endIndex != 23) {
            holder.timeline.setStartAndEndIndex(startIndex, endIndex);
        } else {
            holder.timeline.setStartAndEndIndex(7, 23);
        }

        // Each booked meeting becomes a "begin~end" string, which is the form the timeline
        // receives.
        List<String> usedList = new ArrayList<>();
        for (QDMeetingRoomEntity.Meeting meeting : room.getMeetings()) {
            usedList.add(meeting.getBeginTime() + "~" + meeting.getEndTime());
        }
        holder.timeline.setUsedList(usedList);
        holder.timeline.setTimeInMillis(date);
        holder.nameText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDMeetingRoomDetailActivity.class);
                intent.putExtra("meetingModel", QDGson.getGson().toJson(room));
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
