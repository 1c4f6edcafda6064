/*
 * List adapter for the comments on a schedule, hosted by QDScheduleDetailActivity. Each row shows
 * the creator's avatar, name and time, the text with emoji parsed, and one view per attachment.
 * Tapping an attachment opens an image preview. Only the logged-in user's own comments show a
 * delete button, which passes the position and comment id to the activity's delete dialog.
 * setComments, removeComment and addComment change the list and redraw it, and addComment puts new
 * comments at the top.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanix.base.model.QDComment;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDPreviewImgActivity;
import com.qd.teamwork.activity.QDScheduleDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ImageLoader;
import unnamed.FileUtils;
import unnamed.EmojiTextFormatter;
import unnamed.ScheduleCommentViewHolder;
import unnamed.DateUtils;

public class QDScheduleCommentAdapter extends BaseAdapter {
    public Context context;
    public List<QDComment> comments;
    public Map<String, View> viewCache;

    public QDScheduleCommentAdapter(Context context) {
        this.context = context;
        this.viewCache = new HashMap<>();
    }

    @Override
    public int getCount() {
        if (comments == null) {
            return 0;
        } else {
            return comments.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null, so callers must read the comments list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ScheduleCommentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_comment, null);
            holder = new ScheduleCommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ScheduleCommentViewHolder) convertView.getTag();
        }

        final QDComment comment = comments.get(position);
        ImageLoader.getInstance().loadAvatar(context, comment.getCreator().getId(), comment.getCreator().getName(), comment.getCreator().getAvatar(), holder.avatarImage);
        holder.nameText.setText(comment.getCreator().getName());
        // create_time is in seconds, so it is multiplied by 1000 before formatting as month-day
        // hour:minute.
        holder.timeText.setText(DateUtils.formatTime(comment.getCreate_time() * 1000L, "MM-dd HH:mm"));
        holder.contentText.setText(EmojiTextFormatter.getInstance().parseEmoji(comment.getIntro()));

        if (comment.getAttachs() == null || comment.getAttachs().size() == 0) {
            holder.attachLayout.setVisibility(View.GONE);
        } else {
            holder.attachLayout.setVisibility(View.VISIBLE);
            // A recycled row may still hold another comment's attachments, so the layout is
            // emptied before it is filled again.
            holder.attachLayout.removeAllViews();
            for (QDComment.Bean bean : comment.getAttachs()) {
                View attachView;
                // An attachment found in viewCache under its id is reused instead of built again.
                // Either way, addAttachmentView moves it into this row's layout.
                if (viewCache.get(bean.getId()) == null) {
                    attachView = createAttachmentView(bean);
                    addAttachmentView(holder.attachLayout, attachView);
                } else {
                    attachView = viewCache.get(bean.getId());
                    addAttachmentView(holder.attachLayout, attachView);
                }
            }
        }

        if (comment.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QDScheduleDetailActivity)context).showDeleteCommentDialog(position, comment.getId());
            }
        });
        return convertView;
    }

    public final void addAttachmentView(LinearLayout layout, View attachView) {
        // A View can have only one parent, and adding one that is still attached elsewhere throws
        // IllegalStateException. So any old parent gives it up first.
        ViewGroup vg = (ViewGroup)attachView.getParent();
        if (vg != null) {
            vg.removeView(attachView);
        }
        layout.addView(attachView);
    }

    public final View createAttachmentView(final QDComment.Bean bean) {
        // Full width with a 10dp top margin, converted to pixels for the device density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, FileUtils.dip2px(context, 10), 0, 0);
        View view = LayoutInflater.from(context).inflate(R.layout.view_comment_img, null);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvSize = view.findViewById(R.id.tv_size);
        tvName.setText(bean.getName());
        tvSize.setText(FileUtils.formatFileSize(bean.getSize()));
        // Attachments listed here get no delete control.
        view.findViewById(R.id.iv_del).setVisibility(View.GONE);
        view.setLayoutParams(lp);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDPreviewImgActivity.class);
                ArrayList<String> urlList = new ArrayList<>(1);
                // The preview gets a one-item list under "imgList": the server URL with the
                // attachment's own url appended.
                urlList.add(FileUtils.getServerUrl() + bean.getUrl());
                intent.putStringArrayListExtra("imgList", urlList);
                context.startActivity(intent);
            }
        });
        return view;
    }

    public void setComments(List<QDComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void removeComment(int position) {
        // Needs comments to be set, and the position must match the list the rows were drawn from.
        comments.remove(position);
        notifyDataSetChanged();
    }

    public void addComment(QDComment comment) {
        // Creates the list if none was set. Inserting at index 0 shows the newest comment first.
        if (comments == null) {
            comments = new ArrayList<>();
        }
        comments.add(0, comment);
        notifyDataSetChanged();
    }
}
