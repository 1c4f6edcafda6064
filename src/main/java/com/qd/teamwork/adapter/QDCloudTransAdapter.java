/*
 * Backs a ListView of cloud file transfer entries that mixes two row layouts. Entries with an
 * empty md5 render as title rows showing name and info. All others render as file rows with an
 * icon chosen from the file name and an info line built from creator name, formatted size and
 * creation time. The list arrives through setTransList, which also refreshes the view; until then
 * the adapter reports zero rows. getView picks the layout by getItemViewType, and the holder
 * stored as the view's tag is reused on recycling.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldanix.base.bean.QDCloudFileTrans;
import com.qd.teamwork.R;

import java.util.List;

import unnamed.DateUtils;
import unnamed.FileUtils;
import unnamed.ItemViewHolder;

public class QDCloudTransAdapter extends BaseAdapter {

    public Context context;
    public List<QDCloudFileTrans> transList;

    public QDCloudTransAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // Two types match the 0 and 1 returned by getItemViewType; the framework hands a recycled
        // convertView back only to a row of the same type, so a title holder never meets a file
        // entry.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // entries without an md5 are section titles
        if (TextUtils.isEmpty(transList.get(position).getMd5())) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public QDCloudFileTrans getItem(int i) {
        return transList.get(i);
    }

    public void setTransList(List<QDCloudFileTrans> transList) {
        this.transList = transList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (transList == null) {
            return 0;
        }
        return transList.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ItemViewHolder holder;
        if (convertView == null) {

            if (getItemViewType(i) == 0) {
                // Title rows wire only the two text views by hand, and the title branch below
                // touches nothing else on the holder.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud_title, null);
                holder = new ItemViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud, null);
                holder = new ItemViewHolder(convertView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        QDCloudFileTrans trans = transList.get(i);

        if (getItemViewType(i) == 0) {

            holder.nameView.setText(trans.getName());
            holder.infoView.setText(trans.getInfo());

        } else {
            holder.iconView.setImageResource(FileUtils.getFileIcon(context, trans.getName()));
            holder.nameView.setText(trans.getName());
            String owner = trans.getCreateName();
            String size = FileUtils.formatSize(trans.getSize());
            // createTime is treated as seconds and scaled to milliseconds for formatDate, e.g.
            // 1700000000 becomes 1700000000000.
            String date = DateUtils.formatDate(trans.getCreateTime() * 1000L, "yy/MM/dd HH:mm");
            holder.infoView.setText(owner + " " + size + " " + date);
            holder.infoView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
