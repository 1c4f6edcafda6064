/*
 * Shows the members of a multi-person call, one row each with avatar and name. Members whose
 * status is 0 also get an action icon and label. setMembers swaps in the list and refreshes, and
 * getMembers returns that same list object. Rows reuse a CallMemberViewHolder kept as the view's
 * tag.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDCallMember;

import java.util.List;

import unnamed.CallMemberViewHolder;
import unnamed.ImageLoader;

public class QDCallMultiAdapter extends BaseAdapter {
    public Context context;
    public List<QDCallMember> members;

    public QDCallMultiAdapter(Context context) {
        this.context = context;
    }

    public List<QDCallMember> getMembers() {
        return members;
    }

    /**
     * Stores the given list itself; null empties the list through getCount.
     */
    public void setMembers(List<QDCallMember> datas) {
        members = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (members == null) {
            return 0;
        }

        return members.size();
    }

    /**
     * Returns null, so members are read through getMembers rather than getItem.
     */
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
        CallMemberViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_call_multi, null);
            holder = new CallMemberViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CallMemberViewHolder) convertView.getTag();
        }

        QDCallMember member = members.get(position);
        ImageLoader.getInstance().load(context, member.getId(), member.getName(), member.getAvatar(), holder.avatar);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(member.getName());
        // Status 0 shows the action icon and label; any other status hides both, which also clears
        // what a recycled row showed.
        if (member.getStatus() == 0) {
            holder.actionIcon.setVisibility(View.VISIBLE);
            holder.actionLabel.setVisibility(View.VISIBLE);
        } else {
            holder.actionIcon.setVisibility(View.GONE);
            holder.actionLabel.setVisibility(View.GONE);
        }
        return convertView;
    }
}
