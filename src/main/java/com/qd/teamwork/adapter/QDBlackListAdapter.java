/*
 * Lists blocked contacts, each row showing an avatar, a name and a red remove action. Tapping the
 * action asks the hosting blacklist activity to confirm removal, passing the friend's account and
 * the row position. The adapter holds the friend list, and setFriends, addFriend and removeFriend
 * each refresh the list view after changing it. With no list set, it reports zero rows.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.bean.QDFriend;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDBlackListActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactUserViewHolder;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;

public class QDBlackListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list itself rather than a copy, so outside changes to it appear after the
     * next refresh; null until setFriends or addFriend.
     */
    private List<QDFriend> friends;

    public QDBlackListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads row data straight from the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactUserViewHolder holder;
        // A view is inflated only when none is passed in for recycling, and its holder is kept in
        // the view's tag so reused rows skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
            holder = new ContactUserViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactUserViewHolder) convertView.getTag();
        }
        QDFriend friend = friends.get(position);
        ImageLoader.getInstance().loadAvatar(context, friend.getAccount(), friend.getName(), friend.getIcon(), holder.avatarView);
        holder.nameView.setText(friend.getName());
        holder.actionView.setText(R.string.str_remove);
        holder.actionView.setTextColor(context.getResources().getColor(R.color.colorTextRed));
        holder.actionView.setVisibility(View.VISIBLE);
        // The listener captures this row's friend and position, and the context must be a
        // QDBlackListActivity for the cast to succeed on tap.
        holder.actionView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                ((QDBlackListActivity) context).showRemoveWarning(friend.getAccount(), position);
            }
        });
        return convertView;
    }

    public void setFriends(List<QDFriend> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    public void addFriend(QDFriend friend) {
        if (friends == null) {
            friends = new ArrayList<>();
        }
        friends.add(friend);
        notifyDataSetChanged();
    }

    public void removeFriend(int position) {
        if (friends != null) {
            // Removes by index, so the position must still be valid for the current list, or
            // List.remove throws IndexOutOfBoundsException.
            friends.remove(position);
            notifyDataSetChanged();
        }
    }
}
