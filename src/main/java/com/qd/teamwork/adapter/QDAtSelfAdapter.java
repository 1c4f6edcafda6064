/*
 * Lists messages in the session row layout: sender avatar, name, subject, time, group name and an
 * unread dot. setMessages swaps in the caller's list and refreshes. getView reads the avatar from
 * each message's sender-info JSON and reuses row views through a SessionViewHolder kept as the
 * tag.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.SessionViewHolder;
import com.google.gson.JsonObject;
import unnamed.DateUtils;

public class QDAtSelfAdapter extends BaseAdapter {
    public Context context;
    public List<QDMessage> messages;

    public QDAtSelfAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return 3;
    }

    @Override
    public QDMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Keeps the caller's list object, so later changes to it show after the next
     * notifyDataSetChanged; null empties the list.
     */
    public void setMessages(List<QDMessage> datas) {
        messages = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (messages == null) {
            return 0;
        }
        return messages.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_session, null);
            holder = new SessionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SessionViewHolder) convertView.getTag();
        }
        QDMessage msg = messages.get(position);
        // The avatar key is optional: without it an empty avatar string is passed alongside the
        // sender's account and name.
        JsonObject obj = QDGson.getGson().fromJson(msg.getSenderInfo(), JsonObject.class);
        ImageLoader.getInstance().load(context, msg.getSenderAccount(), msg.getSenderName(),
                obj.has("avatar") ? obj.get("avatar").getAsString() : "", holder.avatar);
        // isRead 0 shows the unread dot; any other value hides it, which also resets a recycled
        // row.
        if (msg.getIsRead() == 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }
        holder.nameView.setText(msg.getSenderName());
        holder.subjectView.setText(msg.getSubject());
        // createTime is in milliseconds and is formatted as seconds, e.g. 2000 becomes 2.
        String time = DateUtils.formatTime(context, msg.getCreateTime() / 1000);
        holder.timeView.setText(time);
        // Made visible on every bind so a recycled row always shows the group name.
        holder.groupNameView.setVisibility(View.VISIBLE);
        holder.groupNameView.setText(msg.getGroupName());
        return convertView;
    }

}
