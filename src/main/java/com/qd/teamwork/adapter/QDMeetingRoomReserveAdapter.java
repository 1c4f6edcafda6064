/*
 * Shows the entries of a JSON schedule array as member rows with avatar and name. setSchedule
 * swaps the array and redraws, and getView reads each element as an object and passes its fields
 * to the avatar loader and the name view.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

import unnamed.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class QDMeetingRoomReserveAdapter extends BaseAdapter {

    public Context context;
    public JsonArray schedule;

    public QDMeetingRoomReserveAdapter(Context context) {
        this.context = context;
    }

    public void setSchedule(JsonArray schedule) {
        this.schedule = schedule;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return schedule == null ? 0 : schedule.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberHolder holder;
        // A MemberHolder is filled with the two views once per inflated row and kept in the tag,
        // so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_member, null);
            holder = new MemberHolder();
            holder.avatar = convertView.findViewById(R.id.iv_icon);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (MemberHolder) convertView.getTag();
        }
        // Each element must be an object whose "id", "name" and "avatar" keys hold strings; for a
        // missing key get returns null and the next call throws.
        JsonObject member = schedule.get(position).getAsJsonObject();
        ImageLoader.getInstance().loadAvatar(context, member.get("id").getAsString(), member.get("name").getAsString(), member.get("avatar").getAsString(), holder.avatar);
        holder.nameView.setText(member.get("name").getAsString());
        return convertView;
    }

    /**
     * Plain holder for one row's avatar image and name text.
     */
    public class MemberHolder {
        public ImageView avatar;
        public TextView nameView;
    }
}
