/*
 * Renders the main screen's tabs, each with a name and an unread badge whose count comes from a
 * map keyed by tab id. setTabs and setBadgeCounts each replace their data and redraw, and getView
 * reads both on every bind.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.bean.QDTabEntity;
import com.qd.teamwork.R;

import java.util.List;
import java.util.Map;

import unnamed.TabViewHolder;

public class QDMainAdapter extends BaseAdapter {

    public Context context;
    public List<QDTabEntity> tabs;
    public Map<String, Integer> badgeCounts;

    public QDMainAdapter(Context context) {
        this.context = context;
    }

    @Override
    public QDTabEntity getItem(int position) {
        return tabs.get(position);
    }

    public void setBadgeCounts(Map<String, Integer> badgeCounts) {
        this.badgeCounts = badgeCounts;
        notifyDataSetChanged();
    }

    public void setTabs(List<QDTabEntity> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main, null);
            holder = new TabViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TabViewHolder) convertView.getTag();
        }
        QDTabEntity tab = tabs.get(position);
        holder.nameText.setText(tab.getName());
        // Hidden first so a recycled row never keeps another tab's badge; it stays hidden for a
        // missing key or a count of zero or less.
        holder.badgeText.setVisibility(View.GONE);
        if (badgeCounts != null) {
            if (badgeCounts.containsKey(tab.getId())) {
                int num = badgeCounts.get(tab.getId());
                // Counts above 99 are capped, so 150 shows "99+"; counts from 1 to 99 show the
                // number after a space, so 7 becomes " 7".
                if (num > 99) {
                    holder.badgeText.setVisibility(View.VISIBLE);
                    holder.badgeText.setText("99+");
                } else if (num > 0) {
                    holder.badgeText.setVisibility(View.VISIBLE);
                    holder.badgeText.setText(" " + num);
                }
            }
        }
        return convertView;
    }

}
