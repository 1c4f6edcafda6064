/*
 * Binds group members to small icon cells in a RecyclerView: setMembers swaps the list and
 * refreshes, each cell inflates a single image view, and onBindViewHolder picks how that image is
 * loaded from the member's role.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.bean.QDGroupMember;
import com.qd.teamwork.R;

import java.util.List;

import unnamed.ImageLoader;

public class QDGroupMemberIconAdapter extends RecyclerView.Adapter<QDGroupMemberIconAdapter.IconHolder> {

    public Context context;
    public List<QDGroupMember> members;

    public QDGroupMemberIconAdapter(Context context) {
        this.context = context;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        QDGroupMember member = members.get(position);
        // Role 3 loads the member's icon with the robot picture as fallback; every other role goes
        // through loadAvatar, which also gets the account and name.
        if (member.getRole() == 3) {
            // 机器人
            ImageLoader.getInstance().loadImageWithDefault(context, member.getIcon(), holder.icon, R.mipmap.ic_group_robot);
        } else {
            ImageLoader.getInstance().loadAvatar(context, member.getAccount(), member.getName(), member.getIcon(), holder.icon);
        }
    }

    public void setMembers(List<QDGroupMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list, before setMembers is called, shows zero cells instead of failing.
        return members == null ? 0 : members.size();
    }

    public class IconHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public IconHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
        }
    }

}
