/*
 * Lists remote search results that mix QDFriend and QDGroup objects in one list, and every row
 * uses the same layout. Each row shows an avatar, a name, a description and an action button. The
 * button is disabled and grey when the id is in addedIds, or when the friend is the logged-in
 * user. Otherwise the button opens QDAddContactActivity, or, for a group that needs no request,
 * calls joinGroup on the hosting QDSearchRemoteActivity. The keyword highlight is applied after
 * the name is set. The append and set methods create items on first use.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDAddContactActivity;
import com.qd.teamwork.activity.QDSearchRemoteActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApplyViewHolder;
import unnamed.ImageLoader;

public class QDSearchRemoteAdapter extends BaseAdapter {

    /**
     * Holds QDFriend and QDGroup objects. getView binds only those two types.
     */
    public List<Object> items;
    /**
     * Friend accounts and group ids share this list, and either one marks a row as already added.
     */
    public List<String> addedIds;
    public Context context;
    public String keyword;

    public QDSearchRemoteAdapter(Context context) {
        this.context = context;
        addedIds = new ArrayList<>();
    }

    public void appendFriends(List<QDFriend> friends) {
        if (items == null) items = new ArrayList<>();
        items.addAll(friends);
        this.notifyDataSetChanged();
    }

    public void appendGroups(List<QDGroup> groups) {
        if (items == null) items = new ArrayList<>();
        items.addAll(groups);
        this.notifyDataSetChanged();
    }

    /**
     * Ignores an id already present, and refreshes only when the list actually grows.
     */
    public void addAddedId(String id) {
        if (!addedIds.contains(id)) {
            addedIds.add(id);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Replaces every item, so a list that holds both friends and groups has to be built with the
     * append methods.
     */
    public void setFriends(List<QDFriend> friends) {
        if (items == null) items = new ArrayList<>();
        else items.clear();

        items.addAll(friends);
        this.notifyDataSetChanged();
    }

    public void setGroups(List<QDGroup> groups) {
        if (items == null) items = new ArrayList<>();
        else items.clear();

        items.addAll(groups);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the list without refreshing. A null list would make addAddedId and getView throw.
     */
    public void setAddedIds(List<String> addedIds) {
        this.addedIds = addedIds;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View itemView;
        ApplyViewHolder holder;

        if (convertView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_application, null);
            holder = new ApplyViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ApplyViewHolder) convertView.getTag();
        }

        Object obj = items.get(i);
        if (obj instanceof QDFriend) {
            QDFriend friend = (QDFriend) obj;
            ImageLoader.getInstance().loadAvatar(context, friend.getAccount(), friend.getName(), friend.getIcon(), holder.avatarView);
            holder.nameView.setText(friend.getName());

            if (!TextUtils.isEmpty(friend.getDepInfo())) {
                holder.descView.setVisibility(View.VISIBLE);
                // A department path of one or two segments is shown whole. Three or more are
                // shortened to first/last, for example "A/B/C/D" becomes "A/D".
                String[] depItems = friend.getDepInfo().split("/");
                int length = depItems.length;
                if (length == 1 || length == 2) {
                    holder.descView.setText(friend.getDepInfo());
                } else {
                    holder.descView.setText(depItems[0] + "/" + depItems[length - 1]);
                }
            } else {
                holder.descView.setVisibility(View.GONE);
            }

            // A match with the logged-in user is case-insensitive. Such a row gets a disabled
            // button with empty text rather than the "added" label.
            if (addedIds.contains(friend.getAccount()) || friend.getAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                holder.actionButton.setEnabled(false);
                // Resource 0 removes the button background.
                holder.actionButton.setBackgroundResource(0);
                holder.actionButton.setTextColor(Color.parseColor("#909090"));

                if (friend.getAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    holder.actionButton.setText("");
                } else {
                    holder.actionButton.setText(context.getResources().getString(R.string.str_added));
                }
            } else {
                holder.actionButton.setEnabled(true);
                holder.actionButton.setBackgroundResource(R.drawable.bg_blue_round_4dp_btn);
                holder.actionButton.setTextColor(Color.WHITE);
                holder.actionButton.setText(context.getResources().getString(R.string.search_add_friend));
            }
            // The listener is set even on a disabled button, which does not deliver clicks.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, QDAddContactActivity.class);
                    intent.putExtra("userId", friend.getAccount());
                    intent.putExtra("userName", friend.getName());
                    intent.putExtra("userAvatar", friend.getIcon());
                    context.startActivity(intent);
                }
            });
        } else if (obj instanceof QDGroup) {
            QDGroup group = (QDGroup) obj;
            ImageLoader.getInstance().loadIcon(context, group.getIcon(), holder.avatarView);
            holder.nameView.setText(group.getName());

            if (TextUtils.isEmpty(group.getDescription())) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(group.getDescription());
            }

            if (addedIds.contains(group.getId())) {
                holder.actionButton.setEnabled(false);
                holder.actionButton.setBackgroundResource(0);
                holder.actionButton.setTextColor(Color.parseColor("#909090"));
                holder.actionButton.setText(context.getResources().getString(R.string.search_had_joined));
            } else {
                holder.actionButton.setEnabled(true);
                holder.actionButton.setBackgroundResource(R.drawable.bg_blue_round_4dp_btn);
                holder.actionButton.setTextColor(Color.WHITE);
                holder.actionButton.setText(context.getResources().getString(R.string.search_add_group));
            }
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A request flag of 0 joins through the hosting activity, which must be a
                    // QDSearchRemoteActivity. Otherwise QDAddContactActivity opens in mode 1 with
                    // the group id passed under "userId".
                    if (group.getIsRequest() == 0) {
                        //直接加入
                        ((QDSearchRemoteActivity) context).joinGroup(group.getId());
                    } else {
                        Intent intent = new Intent(context, QDAddContactActivity.class);
                        intent.putExtra("userId", group.getId());
                        intent.putExtra("userName", group.getName());
                        intent.putExtra("userAvatar", group.getIcon());
                        intent.putExtra("groupDesc", group.getDescription());
                        intent.putExtra("mode", 1);
                        context.startActivity(intent);
                    }
                }
            });
        }

        if (TextUtils.isEmpty(keyword) == false) {
            // Reads the text back from nameView, so one highlight step serves both friend and
            // group rows. For example, "Design Team" with keyword "team" gives idx 7, and the span
            // covers 7 to 11.
            String name = holder.nameView.getText().toString();
            int idx = name.toLowerCase().indexOf(keyword.toLowerCase());
            if (idx != -1) {
                try {
                    SpannableString ss = new SpannableString(name);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5487EE")), idx, idx + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.nameView.setText(ss);
                } catch (Exception e) {
                    // On failure the name stays as plain text.
                    e.printStackTrace();
                }
            }
        }
        itemView.setBackgroundColor(Color.WHITE);

        return itemView;
    }

}
