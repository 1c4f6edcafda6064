/*
 * Lists files and folders for a transfer screen from a list of QDFileModel supplied through
 * setFiles, which refreshes the list; until then there are no rows. Each row shows the name and an
 * icon, and the rest of the row depends on the entry's kind. Folders, where isFolder is 1, show
 * the progress view and hide action and status. Files get a type icon from their name, show the
 * action view and keep the status view's space while invisible.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.model.QDFileModel;
import com.qd.teamwork.R;

import java.util.List;

import unnamed.FileTransViewHolder;
import unnamed.FileUtils;
import unnamed.MultiClickListener;

public class QDFileOrFolderTransAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        if (files == null) {
            return 0;
        }
        return files.size();
    }

    @Override
    public QDFileModel getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        FileTransViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file_or_folder_trans, null);
            holder = new FileTransViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FileTransViewHolder) convertView.getTag();
        }

        QDFileModel file = files.get(position);
        // Both branches set all three visibilities and the icon, so a recycled row never carries
        // the other kind's state over.
        if (file.getIsFolder() == 1) {
            holder.iconView.setImageResource(R.mipmap.ic_file_folder);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.actionView.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.GONE);
        } else {
            holder.iconView.setImageResource(FileUtils.getFileIcon(context, file.getName()));
            holder.progressView.setVisibility(View.GONE);
            holder.actionView.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.INVISIBLE);
        }

        holder.nameText.setText(file.getName());

        holder.actionView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {

            }
        });

        return convertView;
    }

    public Context context;
    public List<QDFileModel> files;

    public QDFileOrFolderTransAdapter(Context context) {
        this.context = context;
    }

    public List<QDFileModel> getFiles() {
        // Returns the list held by reference, the same object passed to setFiles.
        return files;
    }

    public void setFiles(List<QDFileModel> files) {
        this.files = files;
        notifyDataSetChanged();
    }
}
