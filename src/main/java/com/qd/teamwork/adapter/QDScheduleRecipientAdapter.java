/*
 * List adapter showing schedule recipients as avatar-and-name rows in the shared contact layout.
 * setRecipients replaces the list and redraws it. getItem returns null, so callers read the
 * recipients list directly.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.model.QDSchedule;
import com.qd.teamwork.R;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.ContactViewHolder;

public class QDScheduleRecipientAdapter extends BaseAdapter {
    public List<QDSchedule.Bean> recipients;
    public Context context;

    public QDScheduleRecipientAdapter(Context context) {
        this.context = context;
    }

    public void setRecipients(List<QDSchedule.Bean> recipients) {
        this.recipients = recipients;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (recipients == null) {
            return 0;
        } else {
            return recipients.size();
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            // The layout is inflated without a parent, and the holder is kept in the view's tag
            // for recycled rows.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        QDSchedule.Bean recipient = recipients.get(position);

        ImageLoader.getInstance().loadAvatar(context, recipient.getId(), recipient.getName(), recipient.getAvatar(), holder.avatarImage);

        holder.nameText.setText(recipient.getName());

        // Every bound row gets a white background, whatever background the layout itself sets.
        convertView.setBackgroundColor(Color.WHITE);
        return convertView;
    }
}
