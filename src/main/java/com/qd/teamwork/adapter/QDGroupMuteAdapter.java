/*
 * Lists a group's muted members as contact rows, each with a red remove button that asks the
 * hosting activity to unmute that member. setMembers stores the list and refreshes. getView binds
 * avatar and name and builds a new click handler on every bind, and the handler reaches the
 * activity through the static getContext helper.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.bean.QDGroupMember;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDGroupMuteActivity;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.TypefaceItemHolder;

public class QDGroupMuteAdapter extends BaseAdapter {

    public Context context;
    public List<QDGroupMember> members;

    public QDGroupMuteAdapter(Context context) {
        this.context = context;
    }

    /**
     * Static accessor that the anonymous click listener uses to reach the adapter's context.
     */
    public static Context getContext(QDGroupMuteAdapter adapter) {
        return adapter.context;
    }

    public void setMembers(List<QDGroupMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        TypefaceItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
            holder = new TypefaceItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TypefaceItemHolder) convertView.getTag();
        }
        // Set on each bind so a recycled row always comes back with a white background.
        convertView.setBackgroundColor(Color.WHITE);
        final QDGroupMember member = members.get(position);
        String name = member.getName();
        // A non-empty nickname only feeds the avatar loader; the text line below still shows
        // getName.
        if (!TextUtils.isEmpty(member.getNickName())) {
            name = member.getNickName();
        }
        ImageLoader.getInstance().loadAvatar(context, member.getAccount(), name, member.getIcon(), holder.icon);
        holder.nameText.setText(member.getName());
        holder.removeText.setVisibility(View.VISIBLE);
        holder.removeText.setTextColor(Color.WHITE);
        holder.removeText.setBackgroundResource(R.drawable.bg_red_round_4dp_btn);
        holder.removeText.setText(R.string.str_remove);
        // The listener captures this bind's member and position, and casts the context to
        // QDGroupMuteActivity, so the adapter must be built with that activity or a click throws
        // ClassCastException.
        holder.removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QDGroupMuteActivity) getContext(QDGroupMuteAdapter.this)).unmuteMember(member.getAccount(),position);
            }
        });

        return convertView;
    }
}
