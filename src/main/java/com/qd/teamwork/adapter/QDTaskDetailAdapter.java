/*
 * Shows up to five avatars from a task's people as rounded 42 dp square images. The image views
 * are built in code rather than inflated from a layout. setTasks replaces the list and redraws.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eldanix.base.model.QDTask;
import com.qd.teamwork.view.round.RoundedImageView;

import java.util.List;

import unnamed.FileUtils;
import unnamed.ImageLoader;

public class QDTaskDetailAdapter extends BaseAdapter {
    public Context context;
    public List<QDTask.Bean> tasks;

    public QDTaskDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // At most five avatars are shown
        if (tasks == null) {
            return 0;
        } else {
            // Six or more entries still yield 5, so getView is only asked for positions 0 to 4.
            if (tasks.size() > 5) {
                return 5;
            }
            return tasks.size();
        }

    }

    @Override
    public QDTask.Bean getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view was created by this same branch, so only new views need their size, 5 dp
        // corner radius and center crop set.
        if (view == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FileUtils.dp2px(context, 42), FileUtils.dp2px(context, 42));
            RoundedImageView v = new RoundedImageView(context);
            v.setCornerRadius(FileUtils.dp2px(context, 5));
            v.setLayoutParams(params);
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view = v;
        }
        // The cast holds because every view this adapter returns is the RoundedImageView built
        // above.
        ImageView imageView = (ImageView) view;
        QDTask.Bean bean = tasks.get(position);
        // The avatar is loaded from the entry's id, name and avatar fields.
        ImageLoader.getInstance()
                .loadAvatar(context, bean.getId(), bean.getName(), bean.getAvatar(), imageView);
        return view;
    }

    public void setTasks(List<QDTask.Bean> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }
}
