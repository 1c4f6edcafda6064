/*
 * Reuses the merge row layout for plain messages: the title is the sender, and the content is the
 * subject or, when that is empty, the message content. The adapter owns a copy of the messages.
 * addMessages appends at the end and addHistoryMessages inserts at the front, so older pages
 * loaded later still appear above.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldanix.base.bean.QDMessage;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The read-only message list of a service-account chat (QDAccChatActivity): sender, time and
 * subject (or content) of each message, oldest first.
 */
public class MessageAdapter extends BaseAdapter {
    public Context context;
    public List<QDMessage> messages;

    public MessageAdapter(Context context, List<QDMessage> messages) {
        this.context = context;
        // Copied so that later changes to the caller's list do not reach the adapter without a
        // notify; a null list starts empty.
        this.messages = messages == null ? new ArrayList<>() : new ArrayList<>(messages);
    }

    public void addMessages(List<QDMessage> list) {
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public void addHistoryMessages(List<QDMessage> list) {
        // Keeps the batch's order ahead of the current rows: [c, d] plus [a, b] becomes [a, b, c,
        // d].
        messages.addAll(0, list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public QDMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_merge, parent, false);
        }
        QDMessage message = getItem(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(message.getSenderName());
        String text = TextUtils.isEmpty(message.getSubject()) ? message.getContent() : message.getSubject();
        ((TextView) view.findViewById(R.id.tv_content)).setText(text);
        // A create time of 0 shows blank; unlike the merge rows, the value goes to formatTime with
        // no division.
        long time = message.getCreateTime();
        ((TextView) view.findViewById(R.id.tv_bottom)).setText(time == 0 ? "" : DateUtils.formatTime(time, "yyyy-MM-dd HH:mm"));
        return view;
    }
}
