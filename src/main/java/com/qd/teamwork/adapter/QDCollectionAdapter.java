/*
 * Shows collected messages in a ListView, each row holding the sender name, a month-day date and a
 * body view built for the message type. Bodies are built once by createMessageView and kept in
 * viewCache keyed by message id. They are then moved into whichever recycled row shows that
 * message, which is why attachViewTo detaches a body from its previous parent first. The list
 * comes from setMessages and can be shrunk with removeMessage; both refresh the list. Nothing here
 * clears the cache, so a removed message's body stays cached under its id.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.eldanix.base.bean.QDCollectMessage;
import com.qd.teamwork.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CollectionViewHolder;
import unnamed.DateUtils;
import unnamed.MessageViewFactory;

public class QDCollectionAdapter extends BaseAdapter {

    public Context context;

    public List<QDCollectMessage> messages;
    /**
     * Maps msgId to the body view built for it; it lives as long as the adapter and gains one
     * entry per distinct id that yields a non-null view.
     */
    public Map<String, View> viewCache;
    public QDCollectionAdapter(Context context) {
        this.context = context;
        viewCache = new HashMap<>();
    }

    /**
     * Removes from the very list object passed to setMessages, so the caller's list shrinks too;
     * position must lie in 0..getCount()-1 and messages must be set.
     */
    public void removeMessage(int position) {
        messages.remove(position);
        notifyDataSetChanged();
    }

    public List<QDCollectMessage> getMessages() {
        return messages;
    }

    @Override
    public QDCollectMessage getItem(int i) {
        return messages.get(i);
    }

    public void setMessages(List<QDCollectMessage> messages) {
        this.messages = messages;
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
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        CollectionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collection, null);
            holder = new CollectionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CollectionViewHolder) convertView.getTag();
        }
        QDCollectMessage message = messages.get(i);
        holder.nameView.setText(message.getSenderName());
        // createDate is in seconds; times 1000 gives the milliseconds formatDate takes, printed as
        // MM-dd.
        holder.dateView.setText(DateUtils.formatDate(message.getCreateDate() * 1000L, "MM-dd"));

        View messageView = viewCache.get(message.getMsgId());
        if (messageView == null) {
            messageView = createMessageView(message, i);
            // Unknown message types produce null, which is not cached, so the row's body is left
            // empty.
            if (messageView != null) {
                viewCache.put(message.getMsgId(), messageView);
                attachViewTo(holder.containerView, messageView);
            } else {
                holder.containerView.removeAllViews();
            }
        } else {
            // A cached body may last have sat in a different recycled row; attachViewTo moves it
            // into this row's container.
            attachViewTo(holder.containerView, messageView);
        }

        return convertView;
    }

    /**
     * A View can have only one parent, so the body is pulled out of its old container before being
     * added here. The target container is emptied first so it holds just this body.
     */
    public final void attachViewTo(FrameLayout frameLayout, View messageView) {
        frameLayout.removeAllViews();
        ViewGroup parentView = (ViewGroup) messageView.getParent();
        if (parentView != null) {
            parentView.removeAllViews();
        }
        frameLayout.addView(messageView);
    }

    /**
     * Maps the type string to a code 0 to 5, then the code to a MessageViewFactory builder, e.g.
     * "video" gives 3 and createVideoView. An unrecognised string leaves the code at -1, which
     * matches no case and returns null. The type must be non-null, since a switch on a null String
     * throws NullPointerException.
     */
    public final View createMessageView(QDCollectMessage message, int position) {

        String type = message.getType();
        View view = null;
        int messageType = -1;
        switch (type) {
            case "text":
                messageType = 0;
                break;
            case "image":
                messageType = 1;
                break;
            case "file":
                messageType = 2;
                break;
            case "video":
                messageType = 3;
                break;
            case "location":
                messageType = 4;
                break;
            case "audio":
                messageType = 5;
                break;
            default:
        }

        switch (messageType) {
            case 1: {
                // 图片
                view = MessageViewFactory.createImageView(context, message, position);
                break;
            }
            case 2: {
                // 聊天文件
                view = MessageViewFactory.createFileView(context, message, position);
                break;
            }
            case 3: {
                // 视频
                view = MessageViewFactory.createVideoView(context, message, position);
                break;
            }
            case 4: {
                // 位置
                view = MessageViewFactory.createLocationView(context, message, position);
                break;
            }
            case 5: {
                // 声音
                view = MessageViewFactory.createAudioView(context, message, position);
                break;
            }
            case 0: {
                // 文本消息
                view = MessageViewFactory.createTextView(context, message, position);
                break;
            }
        }

        return view;
    }

}
