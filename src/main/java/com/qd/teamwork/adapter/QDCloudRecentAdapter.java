/*
 * Shows a recent-activity list in a RecyclerView that mixes three row kinds, chosen by entry type:
 * type 7 becomes a title row, type 8 a photo tile, and any other type a file row. getItemViewType
 * maps those types to 0, 1 and 2, onCreateViewHolder inflates one layout per view type, and
 * onBindViewHolder fills the row and attaches a click handler that dispatches on view type again.
 * Clicks call methods on the hosting activity, so the context passed in must be a QDCloudActivity.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.eldanix.base.config.QDAceConfig;

import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDCloudActivity;
import com.qd.teamwork.entity.QDCloud;

import java.util.List;

import unnamed.DateUtils;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;

public class QDCloudRecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public Context context;

    /**
     * Null until setItems runs; getItemCount treats null as empty.
     */
    public List<QDCloud> items;

    public QDCloudRecentAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType ==  0){
            return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_contact_title,parent,false));
        }else if(viewType == 1){
            return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_photo,parent,false));
        }else {
            return new CloudViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cloud,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The entry is read before dispatching, so every view type binds from the same entry.
        final QDCloud cloud = items.get(position);
        if(holder instanceof TitleViewHolder){
            ((TitleViewHolder)holder).nameText.setText(cloud.getName());
        }else if(holder instanceof PhotoViewHolder){
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            // While the mobile-download restriction is active, a no-permission image is shown in
            // place of the photo.
            if (FileUtils.isRestricted(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                ImageLoader.getInstance().loadResource(context, R.drawable.ic_no_permission, viewHolder.icon);
            } else {
                ImageLoader.getInstance().loadUrl(context, cloud.getUrl(), viewHolder.icon);
            }
            // A nonzero count shows a +N overlay, so 4 becomes "+4"; clicking such a tile opens
            // all pictures for that date instead of a single preview.
            int moreCount = cloud.getMoreCount();
            if(moreCount != 0){
                viewHolder.countText.setVisibility(View.VISIBLE);
                viewHolder.topView.setVisibility(View.VISIBLE);
                viewHolder.countText.setText("+"+moreCount);
            }else {
                viewHolder.countText.setVisibility(View.GONE);
                viewHolder.topView.setVisibility(View.GONE);
            }
        }else {
            CloudViewHolder cloudViewHolder = (CloudViewHolder) holder;

            cloudViewHolder.nameText.setText(cloud.getName());
            cloudViewHolder.icon.setImageResource(FileUtils.getFileIcon(context,cloud.getName()));
            cloudViewHolder.infoText.setVisibility(View.VISIBLE);
            cloudViewHolder.moreIcon.setVisibility(View.INVISIBLE);

            String name = context.getResources().getString(R.string.recent_browsing);
            // Op time is stored in seconds and is scaled to milliseconds before formatting.
            String time = DateUtils.formatDate(cloud.getOpTime() * 1000L,"yyyy-MM-dd HH:mm");

            cloudViewHolder.infoText.setText(name + " " + time);

            // Levels outside 1 to 3 hide the label, and every path sets visibility, because a
            // recycled row may still carry a label from its last bind.
            if(FileUtils.getSecretMode() == 1){
                int mmLevel = cloud.getMmLevel();
                if(mmLevel != 0) {
                    cloudViewHolder.secretText.setVisibility(View.VISIBLE);
                    if (mmLevel == 3) {
                        cloudViewHolder.secretText.setText("绝密");
                    } else if (mmLevel == 2) {
                        cloudViewHolder.secretText.setText("机密");
                    } else if (mmLevel == 1) {
                        cloudViewHolder.secretText.setText("秘密");
                    }else {
                        cloudViewHolder.secretText.setVisibility(View.GONE);
                    }
                }else {
                    cloudViewHolder.secretText.setVisibility(View.GONE);
                }
            }else {
                cloudViewHolder.secretText.setVisibility(View.GONE);
            }

        }

        // The handler is replaced on each bind and captures this bind's position and entry; title
        // rows, view type 0, do nothing when clicked.
        holder.itemView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Both photo calls pass the op time formatted as yyyy-MM-dd.
                if(getItemViewType(position) == 1){
                    if(cloud.getMoreCount() == 0){
                        ((QDCloudActivity)context).openImagePreview(
                                DateUtils.formatDate(cloud.getOpTime() *1000L,"yyyy-MM-dd"),
                                cloud.getUrl());
                    }else {
                        ((QDCloudActivity)context).openAllPics(DateUtils.formatDate(cloud.getOpTime() * 1000L,"yyyy-MM-dd"));
                    }
                }else if(getItemViewType(position) == 2){
                    // A file opens only if the user's level is at least the file's, or if
                    // classified mode is off; otherwise a toast refuses the action.
                    if (QDLoginInfo.getInstance().getMmLevel() >= cloud.getMmLevel() || FileUtils.getSecretMode() != 1) {
                        ((QDCloudActivity)context).openCloudFile(cloud);
                    }else {
                        QDUtil.showToast(context,"该文件为密级文件，你无权操作");
                    }
                }
            }
        });
    }

    /**
     * Stores the caller's list reference and rebinds every row.
     */
    public void setItems(List<QDCloud> items){
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    /**
     * Called only for valid positions, so items must be non-null by then.
     */
    @Override
    public int getItemViewType(int position) {
        if(items.get(position).getType() == 7){
            return 0;
        }else if(items.get(position).getType() == 8){
            return 1;
        }
        return 2;
    }


    /**
     * Looks up more views from the shared item layout than it keeps; binding uses only the fields
     * stored here.
     */
    public static class CloudViewHolder extends RecyclerView.ViewHolder{

        public ImageView icon;
        public ImageView moreIcon;
        public TextView nameText;
        public TextView infoText;
        public TextView secretText;
        public CloudViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_icon);
            ImageView imgLine=itemView.findViewById(R.id.iv_line);
            moreIcon = itemView.findViewById(R.id.iv_more);
            nameText = itemView.findViewById(R.id.tv_name);
            infoText = itemView.findViewById(R.id.tv_info);
            secretText = itemView.findViewById(R.id.tv_secret);
            LinearLayout layout = itemView.findViewById(R.id.ll_content);
            ProgressBar progressBar=itemView.findViewById(R.id.pb_item_progress);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder{

        public TextView nameText;

        public TitleViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * topView and countText are shown or hidden together as the +N overlay.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder{

        public ImageView icon;
        public View topView;
        public TextView countText;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_icon);
            topView = itemView.findViewById(R.id.view_top);
            countText = itemView.findViewById(R.id.tv_count);
        }
    }
}
