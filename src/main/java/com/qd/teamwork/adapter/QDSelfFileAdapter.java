/*
 * Drives a ListView of files in which items of type 0 are section titles showing only a name;
 * every other item is a file row with icon, size and date. getView inflates the layout that
 * matches the item's view type and caches a FileViewHolder in the view's tag. It then chooses the
 * icon source from the file type. Images and videos use a local path when there is one; otherwise
 * they use either a remote URL or a no-permission drawable. Other files get an icon picked from
 * their name.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.eldanix.base.config.QDAceConfig;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDSelfFile;

import java.util.List;

import unnamed.FileUtils;
import unnamed.FileViewHolder;
import unnamed.ImageLoader;

public class QDSelfFileAdapter extends BaseAdapter {
    public Context context;
    /**
     * Null until setFiles is called; getCount reports that as zero rows.
     */
    public List<QDSelfFile> files;

    public QDSelfFileAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1), so the
        // ListView only hands back a recycled view of the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks a title row. Any other type, including 101 and 102, maps to view type 1.
        if (getItem(position).getType() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCount() {
        if (files == null) {
            return 0;
        }
        return files.size();
    }

    @Override
    public QDSelfFile getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int viewType = getItemViewType(position);
        FileViewHolder viewHolder;
        // Both layouts are wrapped by the same FileViewHolder class. A recycled view therefore
        // already carries a holder in its tag that can be cast back.
        if (view == null) {
            if (viewType == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.item_self_file_title, null);
            } else if (viewType == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.item_self_file, null);
            }
            viewHolder = new FileViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FileViewHolder) view.getTag();
        }
        QDSelfFile file = files.get(position);
        viewHolder.name.setText(file.getName());
        // Title rows stop after the name, so the icon, size and date views are only touched for
        // file rows.
        if (viewType == 0) {
            return view;
        }
        // 101: image, 102: video (thumbnail), others: generic file icon
        if (file.getType() == 101) {
            // With no local path the image comes from the remote URL. The exception is when the
            // FileUtils check on that config constant returns true; then a fixed no-permission
            // drawable is shown instead.
            if (TextUtils.isEmpty(file.getFilePath())) {
                if (FileUtils.isSdkAtLeast(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                    ImageLoader.getInstance().loadResource(context, R.drawable.ic_no_permission, viewHolder.icon);
                } else {
                    ImageLoader.getInstance().load(context, file.getFileRemoteUrl(), viewHolder.icon);
                }
            } else {
                ImageLoader.getInstance().loadLocal(context, file.getFilePath(), viewHolder.icon);
            }
        } else if (file.getType() == 102) {
            // Videos follow the same order as images, but they use the thumbnail path and
            // thumbnail URL rather than the video itself.
            if (TextUtils.isEmpty(file.getThumbPath())) {
                if (FileUtils.isSdkAtLeast(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                    ImageLoader.getInstance().loadResource(context, R.drawable.ic_no_permission, viewHolder.icon);
                } else {
                    ImageLoader.getInstance().load(context, file.getThumbRemoteUrl(), viewHolder.icon);
                }
            } else {
                ImageLoader.getInstance().loadLocal(context, file.getThumbPath(), viewHolder.icon);
            }
        } else {
            // Any type other than 101 or 102 gets a static icon looked up from the file name.
            viewHolder.icon.setImageResource(FileUtils.getFileIconRes(context, file.getName()));
        }
        viewHolder.size.setText(FileUtils.formatFileSize(file.getSize()));
        viewHolder.date.setText(file.getDate());
        return view;
    }

    /**
     * Replaces the list and redraws all rows.
     */
    public void setFiles(List<QDSelfFile> files) {
        this.files = files;
        notifyDataSetChanged();
    }
}
