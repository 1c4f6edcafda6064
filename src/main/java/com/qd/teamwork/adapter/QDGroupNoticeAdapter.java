/*
 * Shows group notices as text rows with author and time, and lets the screen add, remove or
 * replace entries in the list it holds. All edits work on the list reference given to setNotices,
 * or on the one created by the first addNotice, and each ends with notifyDataSetChanged so the
 * list redraws.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.bean.QDGroupNotice;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtils;
import unnamed.NoticeViewHolder;

public class QDGroupNoticeAdapter extends BaseAdapter {

    public List<QDGroupNotice> notices;
    public Context context;

    public QDGroupNoticeAdapter(Context context) {
        this.context = context;
    }

    /**
     * With no list yet a new one is started; otherwise the notice goes in at index 0, so the
     * latest added shows first.
     */
    public void addNotice(QDGroupNotice notice) {
        if (notices == null) {
            notices = new ArrayList<>();
            notices.add(notice);
        } else {
            notices.add(0, notice);
        }
        notifyDataSetChanged();
    }

    public void removeNotice(int position) {
        notices.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public QDGroupNotice getItem(int position) {
        return notices.get(position);
    }

    public void setNotices(List<QDGroupNotice> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    public void replaceNotice(QDGroupNotice notice, int position) {
        // A null list or a position at or past the end is ignored; otherwise the old entry is
        // swapped out at the same index.
        if (notices == null || position >= notices.size()) {
            return;
        }
        notices.remove(position);
        notices.add(position, notice);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notices == null ? 0 : notices.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_notice, null);
            holder = new NoticeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }
        QDGroupNotice notice = notices.get(position);
        holder.noticeText.setText(notice.getNotice());
        // Creation time is stored in seconds and is multiplied by 1000 for formatting; the line is
        // the creator name, two spaces, then two-digit year/month/day and hour:minute.
        holder.infoText.setText(notice.getCreaterName() + "  " + DateUtils.formatTime(notice.getCreateTime() * 1000L, "yy/MM/dd HH:mm"));
        return convertView;
    }
}
