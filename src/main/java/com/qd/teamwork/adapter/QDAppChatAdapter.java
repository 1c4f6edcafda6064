/*
 * Renders messages from app accounts as cards built in code from each message's JSON ext data. The
 * adapter keeps the message list and a list of the ids that addMessages and replaceMessages have
 * taken in, using it to skip duplicates; prependMessages inserts at the top. getView parses the
 * ext data into a QDAppItem, fills the container with header and body labels and adds a divider.
 * It then fills the footer with either a footer label or action buttons and wires a row click that
 * opens the item's target URL. createLabelView turns one label into an image or a styled TextView.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDAppChatActivity;
import com.qd.teamwork.entity.QDAppItem;
import com.qd.teamwork.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;
import unnamed.DateUtils;

public class QDAppChatAdapter extends BaseAdapter {
    public Context context;
    public List<QDMessage> messages;
    /**
     * Ids are checked with List.contains, so each check scans the whole list.
     */
    public List<String> msgIds;

    public QDAppChatAdapter(Context context) {
        this.context = context;
        msgIds = new ArrayList<>();
        messages = new ArrayList<>();
    }

    /**
     * Appends in the given order and skips any message whose id is already recorded, including
     * repeats within the same batch.
     */
    public void addMessages(List<QDMessage> msgList) {
        for (QDMessage item : msgList) {
            if (!msgIds.contains(item.getMsgId())) {
                msgIds.add(item.getMsgId());
                messages.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void prependMessages(List<QDMessage> datas) {
        if (datas.size() == 0) {
            return;
        }

        // Each item goes to index 0, so the batch ends up reversed at the top: prepending [a, b]
        // to [x] gives [b, a, x].
        for (QDMessage item : datas) {
            messages.add(0, item);
        }
        notifyDataSetChanged();
    }

    public void clearMessages() {
        messages.clear();
        msgIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps only the first message of each id from the new batch; for example [a, b, a2] with a2
     * sharing a's id becomes [a, b].
     */
    public void replaceMessages(List<QDMessage> datas) {
        messages.clear();
        msgIds.clear();
        for (QDMessage item : datas) {
            String msgId = item.getMsgId();
            if (!msgIds.contains(msgId)) {
                msgIds.add(msgId);
                messages.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (messages == null) {
            return 0;
        }

        return messages.size();
    }

    @Override
    public QDMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_chat, null);
            holder = new ChatViewHolder();
            holder.containerLayout = convertView.findViewById(R.id.ll_container);
            holder.footerLayout = convertView.findViewById(R.id.ll_footer);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        final QDMessage item = messages.get(position);
        long offsetTime = QDLoginInfo.getInstance().getOffsetTime();
        // createTime is in milliseconds; dividing by 1000 gives seconds before the login info's
        // offset is subtracted, e.g. 1500000 with offset 0 gives 1500.
        long time = item.getCreateTime() / 1000 - offsetTime;
        String dayDesc = DateUtils.formatTime(context, time);
        holder.timeView.setText(dayDesc);
        final QDAppItem data = QDGson.getGson().fromJson(item.getExtData(), QDAppItem.class);
        List<QDAppItem.LabelBean> headers = data.getHeader();
        List<QDAppItem.LabelBean> bodies = data.getBody();

        // Recycled rows still hold the previous message's labels, so both containers are cleared
        // before refilling.
        if (holder.containerLayout.getChildCount() != 0) {
            holder.containerLayout.removeAllViews();
        }

        if (headers != null) {
            for (QDAppItem.LabelBean bean : headers) {
                View view = createLabelView(bean, true);
                holder.containerLayout.addView(view);
            }
        }

        if (bodies != null) {
            for (QDAppItem.LabelBean bean : bodies) {
                View view = createLabelView(bean, false);
                holder.containerLayout.addView(view);
            }
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, FileUtils.dp(context, 1));
        params.setMargins(0, FileUtils.dp(context, 10), 0, 0);
        // The divider is always added but gets a colour only when a footer or action follows;
        // otherwise it has no background and only its margin and height take space.
        final View lineView = new View(context);
        lineView.setLayoutParams(params);
        holder.containerLayout.addView(lineView);

        QDAppItem.LabelBean footer = data.getFooter();
        QDAppItem.ActionBean action = data.getAction();
        if (holder.footerLayout.getChildCount() != 0) {
            holder.footerLayout.removeAllViews();
        }
        if (footer != null || action != null) {
            lineView.setBackgroundColor(context.getResources().getColor(R.color.colorLine));
        }
        // A footer label wins over an action, so when both are present no action buttons are
        // shown.
        if (footer != null) {
            View footerView = createLabelView(footer, false);
            footerView.setPadding(0, FileUtils.dp(context, 10), 0,
                    FileUtils.dp(context, 10));
            holder.footerLayout.addView(footerView);
        } else if (action != null) {
            // Buttons are drawn only when the action has no value; a non-empty value leaves the
            // footer empty.
            if (TextUtils.isEmpty(action.getValue())) {
                // Zero width with weight 1 makes the buttons share the row equally, e.g. three
                // buttons each get a third; one params object serves all of them.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                for (QDAppItem.LabelBean bean : action.getBtns()) {
                    // The cast needs each button label to have no image, since createLabelView
                    // returns an image view for labels that have one.
                    TextView actionView = (TextView) createLabelView(bean, false);
                    actionView.setLayoutParams(p);
                    actionView.setGravity(Gravity.CENTER);
                    actionView.setPadding(0, FileUtils.dp(context, 10), 0,
                            FileUtils.dp(context, 10));
                    holder.footerLayout.addView(actionView);
                }
            }
        }

        convertView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Items without a target do nothing on click; otherwise the visit is reported,
                // which needs the adapter's context to be a QDAppChatActivity.
                if (data.getTarget() == null) {
                    return;
                }

                ((QDAppChatActivity) context).reportVisit();
                FileUtils.openUrl(context, data.getTarget().getUrl());
            }
        });

        return convertView;
    }

    /**
     * An image URL takes precedence over any text. For text, the label and title are joined by
     * four spaces, e.g. label "Amount" and title "5" give "Amount    5".
     */
    public final View createLabelView(QDAppItem.LabelBean bean, boolean isHeader) {
        if (!TextUtils.isEmpty(bean.getImage())) {
            RoundedImageView imageView = new RoundedImageView(context);
            imageView.setCornerRadius(FileUtils.dp(context, 5));
            ImageLoader.getInstance().load(context, bean.getImage(), imageView);
            return imageView;
        }

        String label = bean.getLabel();
        String title = bean.getTitle();
        String text = !TextUtils.isEmpty(label) ? label + "    " + title : title;
        TextView textView = new TextView(context);
        textView.setPadding(0, FileUtils.dp(context, 5), 0, 0);
        textView.setText(text);
        // An explicit colour string goes through Color.parseColor; without one, headers use the
        // normal text colour and other labels gray.
        if (!TextUtils.isEmpty(bean.getColor())) {
            textView.setTextColor(Color.parseColor(bean.getColor()));
        } else if (isHeader) {
            textView.setTextColor(context.getResources().getColor(R.color.colorTextNormal));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.colorTextGray));
        }

        // Size m or no size gives 14sp, s gives 12sp and l gives 16sp; any other value keeps the
        // TextView's default size.
        if (TextUtils.isEmpty(bean.getSize()) || bean.getSize().equalsIgnoreCase("m")) {
            textView.setTextSize(14);
        } else if (bean.getSize().equalsIgnoreCase("s")) {
            textView.setTextSize(12);
        } else if (bean.getSize().equalsIgnoreCase("l")) {
            textView.setTextSize(16);
        }

        return textView;
    }

    /**
     * Caches the card's two containers and its time view on the row's tag.
     */
    public class ChatViewHolder {
        public LinearLayout containerLayout;
        public LinearLayout footerLayout;
        public TextView timeView;
    }
}
