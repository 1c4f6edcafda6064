/*
 * Adapter for a list of labels shown as setting rows with only their title filled. setLabels
 * replaces the whole list, while addLabel, removeLabel and setLabel edit one entry at a time, and
 * each of them redraws.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.model.QDLabel;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.SettingRowHolder;

public class QDLabelListAdapter extends BaseAdapter {

    public Context context;
    public List<QDLabel> labels;

    public QDLabelListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends at the end, creating the list on the first add.
     */
    public void addLabel(QDLabel label) {
        if (labels == null) {
            labels = new ArrayList<QDLabel>();
        }
        labels.add(label);
        notifyDataSetChanged();
    }

    public void removeLabel(int position) {
        // Calls with no list, or with a position at or beyond the size, are ignored; setLabel
        // applies the same check.
        if (labels != null && position < labels.size()) {
            labels.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public QDLabel getItem(int position) {
        return labels.get(position);
    }

    public void setLabel(int position, QDLabel label) {
        if (labels != null && position < labels.size()) {
            labels.set(position, label);
            notifyDataSetChanged();
        }
    }

    public void setLabels(List<QDLabel> labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return labels == null ? 0 : labels.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingRowHolder holder;
        if (convertView == null) {

            // Each row reuses the detail-row layout, and its holder is built once per inflated row
            // and kept in the tag for recycled rows.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_user_detail, null);
            holder = new SettingRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SettingRowHolder) convertView.getTag();
        }
        holder.titleText.setText(labels.get(position).getTitle());
        return convertView;
    }
}
