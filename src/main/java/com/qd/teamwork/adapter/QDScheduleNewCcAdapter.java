/*
 * List adapter showing schedule users as avatar-and-name rows, using the shared contact layout and
 * ContactViewHolder. setUsers replaces the list but does not redraw, so the caller must redraw
 * afterwards.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.ScheduleDetailEntity;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.ContactViewHolder;

public class QDScheduleNewCcAdapter extends BaseAdapter {
    public Context context;
    public List<ScheduleDetailEntity.Users> users;

    public QDScheduleNewCcAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (users == null) {
            return 0;
        } else {
            return users.size();
        }
    }

    @Override
    public ScheduleDetailEntity.Users getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // A fresh row caches its holder in the view's tag, and recycled rows read it back, so
        // views are looked up only once.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        ScheduleDetailEntity.Users user = users.get(position);
        // The avatar loader gets the user's id and name along with the avatar value and the image
        // view to fill.
        ImageLoader.getInstance().loadAvatar(context, user.getUserId(), user.getUserName(), user.getAvatar(), holder.avatarImage);
        holder.nameText.setText(user.getUserName());
        return convertView;
    }

    /**
     * Stores the list without calling notifyDataSetChanged.
     */
    public void setUsers(List<ScheduleDetailEntity.Users> users) {
        this.users = users;
    }
}
