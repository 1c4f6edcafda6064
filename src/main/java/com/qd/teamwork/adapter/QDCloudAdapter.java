/*
 * Backs a list of cloud entries with row views, choosing icon, info line, progress bar and the
 * trailing action icon from the entry type (2, 3, 4 or 6), from the multi-select and delete flags,
 * and from each entry's classification level. Callers fill the list through setClouds, addClouds
 * or addCloudFirst, and change it in place through the remove, rename and update methods, each of
 * which asks the list to redraw. selectedIds is state shared with the caller: while binding, it is
 * matched against getId for type 3 rows and against getShareId for type 6 rows, and it also drives
 * removeSharedClouds. The flag setters do not redraw, so callers must refresh the list after
 * changing a mode.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.http.QDCloudFileManager;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDCloud;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtils;
import unnamed.FileUtils;
import unnamed.ItemViewHolder;
import unnamed.MultiClickListener;

public class QDCloudAdapter extends BaseAdapter {

    /**
     * May stay null until the first add or set; getCount treats null as empty, but getItem,
     * removeSharedClouds and refreshSharedIds read it without a null check.
     */
    public List<QDCloud> clouds;
    public Context context;
    public boolean multiSelect;
    public boolean deleteMode;
    /**
     * Starts empty; setSelectedIds stores the caller's list reference, so both sides then read and
     * change the same list.
     */
    public List<String> selectedIds;
    public QDCloudAdapter.OnCloudClickListener listener;
    public boolean moreVisible;

    public QDCloudAdapter(Context context){
        this.context = context;
        moreVisible = true;
        selectedIds = new ArrayList<>();
    }

    /**
     * Inserts at index 0 so the new entry appears at the top, creating the list on first use.
     */
    public void addCloudFirst(QDCloud cloud){
        if(clouds == null){
            clouds = new ArrayList<>();
        }
        this.clouds.add(0,cloud);
        notifyDataSetChanged();
    }

    public void addClouds(List<QDCloud> clouds){
        if(this.clouds == null){
            this.clouds = new ArrayList<>();
        }
        this.clouds.addAll(clouds);
        notifyDataSetChanged();
    }

    /**
     * Keeps only entries whose share id is not in selectedIds and swaps in the new list, so a list
     * obtained earlier from getClouds no longer tracks the adapter. Example: with share ids a, b
     * and c and selectedIds [b], only entries a and c remain.
     */
    public void removeSharedClouds(){
        List<QDCloud> temp = new ArrayList<>();
        for(QDCloud cloud:clouds){
            boolean selected = selectedIds.contains(cloud.getShareId());
            if(!selected){
                temp.add(cloud);
            }
        }
        this.clouds = temp;
        notifyDataSetChanged();
    }

    public List<QDCloud> getClouds() {
        return clouds;
    }

    @Override
    public int getCount() {
        return clouds==null?0:clouds.size();
    }

    @Override
    public QDCloud getItem(int position) {
        return clouds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud,null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final QDCloud cloud = clouds.get(position);

        holder.nameView.setText(cloud.getName());
        // Hidden first, so that only type 3 and type 6 rows in classified mode turn the label back
        // on.
        holder.secretView.setVisibility(View.GONE);

        if(cloud.getType() == 2){
            holder.iconView.setImageResource(R.mipmap.ic_file_folder);
            holder.infoView.setVisibility(View.GONE);

            if (moreVisible) {
                holder.moreView.setVisibility(View.VISIBLE);
            } else {
                holder.moreView.setVisibility(View.INVISIBLE);
            }

            // This check runs after the moreVisible check and sets the final visibility of the
            // more icon for folder rows.
            if(!multiSelect){
                holder.moreView.setVisibility(View.VISIBLE);
                holder.moreView.setImageResource(R.mipmap.ic_more);
            }else {
                holder.moreView.setVisibility(View.INVISIBLE);
            }

            holder.progressBar.setVisibility(View.GONE);
        }else if(cloud.getType() == 3 || cloud.getType() == 6){
            holder.iconView.setImageResource(FileUtils.getFileIcon(context,cloud.getName()));

            holder.infoView.setVisibility(View.GONE);
            // Starts invisible here; type 6 rows in multi-select, and bindCloudState for type 3
            // rows, may show it again.
            holder.moreView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.GONE);

            StringBuilder builder = new StringBuilder();

            if(cloud.getType() == 3){
                builder.append(cloud.getCreateName()).append(" ").append(FileUtils.formatFileSize(cloud.getSize()));
                // Create time is stored in seconds and is scaled to milliseconds before
                // formatting, so 1 becomes 1000.
                builder.append(" ").append(DateUtils.formatDate(cloud.getCreateTime()* 1000L,"yy/MM/dd HH:mm"));

                // In multi-select a type 3 row shows its selection state by id; otherwise the icon
                // is a close mark in delete mode or the more icon.
                if(multiSelect){
                    if(selectedIds.contains(cloud.getId())){
                        holder.moreView.setImageResource(R.mipmap.ic_rounded_selected);
                    }else {
                        holder.moreView.setImageResource(R.mipmap.ic_rounded_unselect);
                    }
                }else {
                    if (deleteMode) {
                        holder.moreView.setImageResource(R.drawable.ic_close);
                    } else {
                        holder.moreView.setImageResource(R.mipmap.ic_more);
                    }
                }
            }else if(cloud.getType() == 6){
                builder.append(cloud.getCreateName()).append(" ");
                builder.append(DateUtils.formatDate(cloud.getCreateTime() * 1000L, "yy/MM/dd HH:mm"));
                builder.append(context.getResources().getString(R.string.str_create));
                if (!multiSelect) {
                    holder.moreView.setVisibility(View.INVISIBLE);
                } else {
                    holder.moreView.setVisibility(View.VISIBLE);
                    // Type 6 rows are matched by share id, not by id.
                    if (selectedIds.contains(cloud.getShareId())) {
                        holder.moreView.setImageResource(R.mipmap.ic_rounded_selected);
                    } else {
                        holder.moreView.setImageResource(R.mipmap.ic_rounded_unselect);
                    }
                }
            }

            // In classified mode 1, any nonzero level shows a label: one text for 3, another for
            // 2, and a third for every other nonzero value.
            if(FileUtils.getSecretMode() == 1){
                int mmLevel = cloud.getMmLevel();
                if(mmLevel != 0){
                    holder.secretView.setVisibility(View.VISIBLE);
                    if(mmLevel == 3){
                        holder.secretView.setText("绝密");
                    }else if(mmLevel == 2){
                        holder.secretView.setText("机密");
                    }else {
                        holder.secretView.setText("秘密");
                    }

                }
            }

            holder.infoView.setText(builder.toString());

            // For type 3 rows, info visibility and the more icon depend on upload status, so they
            // are left to bindCloudState.
            if(cloud.getType() == 3){
                bindCloudState(holder,cloud,position);
            }else {
                holder.infoView.setVisibility(View.VISIBLE);
            }

        }else if(cloud.getType() == 4){
            holder.iconView.setImageResource(R.mipmap.ic_cloud);
            holder.infoView.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }

        // In multi-select the old listener of a recycled row is cleared so it cannot fire.
        if(!multiSelect){
            holder.moreView.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    if(listener!=null){
                        listener.onCloudClick(position, cloud);
                    }
                }
            });
        }else {
            holder.moreView.setOnClickListener(null);
            holder.moreView.setClickable(false);
        }

        return convertView;
    }

    /**
     * Status 0 shows the progress bar and registers for upload progress. Status 1 changes nothing,
     * so the info line and more icon stay hidden as getView left them. Any other status hides the
     * bar, shows the info line and decides whether the more icon is visible.
     */
    public final void bindCloudState(ItemViewHolder holder, QDCloud cloud,int position) {
        switch ((cloud).getStatus()){
            case 0: // 上传中
                holder.progressBar.setVisibility(View.VISIBLE);
                // A callback is registered on every bind of an uploading row and captures this
                // holder; the bar's tag names the item the row shows now, so progress for an item
                // whose row was recycled is not drawn.
                holder.progressBar.setTag(cloud.getMd5());
                // Only progress is drawn; success and failure do nothing here, so the row leaves
                // the uploading state only when updateUploadedCloud sets a new status and the list
                // redraws.
                QDCloudFileManager.getInstance().addUploadCallBack(cloud.getMd5(), new QDFileCallBack() {
                    @Override
                    public void onUploading(String md5, int progress) {
                        if (cloud.getMd5().equals(holder.progressBar.getTag())) {
                            holder.progressBar.setProgress(progress);
                        }
                    }

                    @Override
                    public void onUploadSuccess(Object object) {

                    }

                    @Override
                    public void onUploadFailed(String s) {

                    }
                });
                break;
            case 1: // 保持当前状态
                break;
            default:
                holder.progressBar.setVisibility(View.GONE);
                holder.infoView.setVisibility(View.VISIBLE);
                if(moreVisible){
                    // 因为密级存在所以这里需要添加判断
                    if(multiSelect || QDLoginInfo.getInstance().getMmLevel()>=cloud.getMmLevel() || FileUtils.getSecretMode()!= 1){
                        holder.moreView.setVisibility(View.VISIBLE);
                    }else {
                        holder.moreView.setVisibility(View.INVISIBLE);
                    }
                }else {
                    holder.moreView.setVisibility(View.INVISIBLE);
                }

                break;
        }

    }

    /**
     * Positions at or past the end are ignored.
     */
    public void removeCloud(int position){

        if(clouds !=null&& position < clouds.size()){
            clouds.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first type 3 entry whose md5 matches, ignoring case; type 3 entries must
     * have a non-null md5.
     */
    public void removeByMd5(String md5){
        for(int i=0;i<getCount();i++){
            QDCloud cloud = clouds.get(i);
            if(cloud.getType() == 3 && cloud.getMd5().equalsIgnoreCase(md5)){
                removeCloud(i);
                break;
            }
        }
    }

    /**
     * The position must be valid for the current list.
     */
    public void renameCloud(int position,String name){
        clouds.get(position).setName(name);
        notifyDataSetChanged();
    }

    /**
     * Refills selectedIds with every entry's share id, selecting all type 6 rows; because it
     * clears in place, a list passed to setSelectedIds changes as well.
     */
    public void refreshSharedIds(){
        selectedIds.clear();
        for(QDCloud cloud:clouds){
            selectedIds.add(cloud.getShareId());
        }
    }

    /**
     * Stores the caller's list itself, so later edits by the adapter change that list too.
     */
    public void setClouds(List<QDCloud> clouds) {
        this.clouds = clouds;
        notifyDataSetChanged();
    }

    public interface OnCloudClickListener{
        void onCloudClick(int position, QDCloud cloud);
    }

    public void setListener(OnCloudClickListener listener) {
        this.listener = listener;
    }


    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setMoreVisible(boolean moreVisible) {
        this.moreVisible = moreVisible;
    }

    /**
     * Finds the first type 3 entry whose md5 matches, ignoring case, stores the new id and status,
     * and redraws so bindCloudState runs again. For example, a status other than 0 or 1 hides the
     * progress bar and shows the info line.
     */
    public void updateUploadedCloud(String md5, int status,String id) {
        for(int i=0;i<getCount();i++){
            QDCloud cloud = clouds.get(i);
            if(cloud.getType() == 3 && cloud.getMd5().equalsIgnoreCase(md5)){
                cloud.setId(id);
                cloud.setStatus(status);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
