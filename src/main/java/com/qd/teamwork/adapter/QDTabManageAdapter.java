/*
 * Lists tabs by name, with a badge count and a divider between rows. Counts are looked up by tab
 * id in a map that setCounts replaces. Unlike setTabs, setCounts does not trigger a redraw, so new
 * counts appear only on the next rebind. bindBadge turns each count into a hidden badge or a sized
 * number label.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldanix.base.bean.QDTabEntity;
import com.qd.teamwork.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.TabViewHolder;

public class QDTabManageAdapter extends BaseAdapter {
    public Context context;
    public List<QDTabEntity> tabs;
    /**
     * Keyed by tab id. It starts empty, so a tab with no entry shows no badge.
     */
    public Map<String, Integer> counts;

    public QDTabManageAdapter(Context context) {
        this.context = context;
        counts = new HashMap<>();
    }

    @Override
    public int getCount() {
        if (tabs == null) {
            return 0;
        }
        return tabs.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        TabViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tab_manage, null);
            viewHolder = new TabViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TabViewHolder) view.getTag();
        }
        final QDTabEntity tab = tabs.get(position);
        String id = tab.getId();
        viewHolder.nameText.setText(tab.getName());
        int count = 0;
        // A missing id means a count of 0. The map itself must not be null, because containsKey is
        // called on it directly.
        if (counts.containsKey(id)) {
            count = counts.get(id);
        }
        bindBadge(viewHolder.badgeText, count);
        // No divider after the last row
        if (position == getCount() - 1) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setTabs(List<QDTabEntity> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    /**
     * Only stores the map. Call setTabs or notifyDataSetChanged afterwards to redraw with the new
     * counts.
     */
    public void setCounts(Map<String, Integer> counts) {
        this.counts = counts;
    }

    /**
     * Zero or negative counts hide the badge. 1 to 9 use text size 13 and 10 to 98 use size 11. 99
     * or more show 99+ at size 9, so exactly 99 also appears as 99+.
     */
    public final void bindBadge(TextView badge, int count) {
        if (count <= 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            if (count < 10) {
                badge.setTextSize(13);
                badge.setText(String.valueOf(count));
            } else if (count < 99) {
                badge.setTextSize(11);
                badge.setText(String.valueOf(count));
            } else {
                badge.setTextSize(9);
                badge.setText("99+");
            }
        }
    }
}
