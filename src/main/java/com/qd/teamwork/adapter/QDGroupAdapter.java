/*
 * Feeds a list view with groups mixed with section-title entries: an entry whose id is empty is
 * drawn as a title, and any other entry as a group with its icon. setGroups and clearGroups change
 * the data and notify the list. getView asks getItemViewType which layout to inflate and whether
 * to load an icon.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.bean.QDGroup;
import com.qd.teamwork.R;

import java.util.List;

import unnamed.GroupViewHolder;
import unnamed.ImageLoader;

public class QDGroupAdapter extends BaseAdapter {

    public List<QDGroup> groups;
    public Context context;

    public QDGroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * Empties the list passed to setGroups in place, so the caller's own list object is emptied
     * too; with no list set it does nothing.
     */
    public void clearGroups() {
        if (groups != null) {
            groups.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public QDGroup getItem(int position) {
        return groups.get(position);
    }
    public void setGroups(List<QDGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list reuse a row only for a row of the same kind, so a recycled title
        // view never gets group data.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // items without an id are section titles
        if (TextUtils.isEmpty(groups.get(position).getId())) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_group_title, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_group, null);
            }
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        QDGroup group = groups.get(position);
        holder.nameText.setText(group.getName());
        // Title rows have no icon to fill, so only group rows load an image.
        if (getItemViewType(position) != 0) {
            ImageLoader.getInstance().loadImage(context, group.getIcon(), holder.icon);
        }
        return convertView;
    }
}
