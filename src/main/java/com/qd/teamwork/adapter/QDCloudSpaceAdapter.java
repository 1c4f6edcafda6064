/*
 * Lists shared spaces, with the entry name as the title and the creator name below it, reusing row
 * views through a holder kept in the view tag. Each row's more icon passes its entry to
 * showMoreDialog on the hosting share-space activity, so the context passed in must be that
 * activity. setClouds replaces the list and redraws.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDCloudShareSpaceActivity;
import com.qd.teamwork.entity.QDCloud;

import java.util.List;

import unnamed.MultiClickListener;

public class QDCloudSpaceAdapter extends BaseAdapter{

    public Context context;
    public List<QDCloud> clouds;

    public QDCloudSpaceAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return clouds == null ? 0 : clouds.size();
    }

    @Override
    public QDCloud getItem(int position) {
        return clouds.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud_space,null);
            holder.moreIcon = convertView.findViewById(R.id.iv_more);
            holder.titleText = convertView.findViewById(R.id.tv_title);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final QDCloud cloud = clouds.get(position);

        holder.titleText.setText(cloud.getName());
        holder.nameText.setText(cloud.getCreateName());

        // Set on every bind so that a recycled row acts on the entry it shows now, not on the one
        // it first held.
        holder.moreIcon.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                ((QDCloudShareSpaceActivity)context).showMoreDialog(cloud);
            }
        });

        return convertView;
    }

    public void setClouds(List<QDCloud> clouds) {
        this.clouds = clouds;
        notifyDataSetChanged();
    }

    public class ViewHolder{
        public ImageView moreIcon;
        public TextView titleText;
        public TextView nameText;
    }
}
