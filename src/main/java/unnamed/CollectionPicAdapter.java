/*
 * Shows collected pictures and videos in a RecyclerView, mixing title rows with media rows. A
 * message with an empty msgId becomes a title row that shows its data as text. Any other message
 * becomes a media row: its data is decoded and parsed as JSON, then used to load an image URL or a
 * video thumbnail, or a no-permission icon when downloads are forbidden. Selection is tracked by
 * gid in selectedGids. The add, remove and clear methods do not refresh the list, so check icons
 * only change on the next bind. Taps and long presses on a media icon go to the activity's
 * ItemListener with the row position and message.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.bean.QDCollectMessage;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDCollectionPicActivity;

import java.util.ArrayList;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 收藏图片列表适配器
 */
public class CollectionPicAdapter extends RecyclerView.Adapter<CollectionPicAdapter.MessageHolder> {
    /**
     * View type for section headers, chosen when a message's msgId is empty; TYPE_CONTENT covers
     * every other message.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;

    public Context context;
    public List<QDCollectMessage> messages;
    public QDCollectionPicActivity.ItemListener listener;
    /**
     * When true, media rows show the check icon; setSelectionMode also rebinds every row.
     */
    public boolean selectionMode;
    /**
     * Gids of selected messages; addSelected does not prevent duplicates, and removeSelected drops
     * only the first match.
     */
    public List<String> selectedGids;

    public CollectionPicAdapter(Context context, QDCollectionPicActivity.ItemListener listener) {
        this.context = context;
        this.listener = listener;
        selectedGids = new ArrayList<>();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list itself, so later changes to that list appear only after another
     * notify call.
     */
    public void setMessages(List<QDCollectMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list is null until setMessages is called, and that case is reported as an empty
        // list.
        if (messages == null) {
            return 0;
        }
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads messages without a null check, so it is only valid for positions below
        // getItemCount.
        if (TextUtils.isEmpty(messages.get(position).getMsgId())) {
            return TYPE_TITLE;
        } else {
            return TYPE_CONTENT;
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_self_file_title, parent, false));
        } else {
            return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_search_photo, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final MessageHolder holder, final int position) {
        final QDCollectMessage message = messages.get(position);
        // Only nameView is filled for title rows, and their data is shown raw rather than decoded.
        if (getItemViewType(position) == TYPE_TITLE) {
            holder.nameView.setText(message.getData());
        } else {
            // Set on every bind because a recycled holder keeps the visibility from its previous
            // row.
            if (selectionMode) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            // Hidden first and shown again only for video rows, so a recycled holder does not keep
            // a play icon.
            holder.playView.setVisibility(View.GONE);
            if (selectedGids.contains(message.getGid())) {
                holder.checkView.setImageResource(R.mipmap.ic_rounded_selected);
            } else {
                holder.checkView.setImageResource(R.mipmap.ic_rounded_unselect);
            }
            // The data is decoded and then parsed into a JsonObject; its "file" member must exist,
            // because has() is called on it below.
            String dataStr = QDUtil.decodeString(message.getData());
            JsonObject data = QDGson.getGson().fromJson(dataStr, JsonObject.class);
            JsonObject file = data.getAsJsonObject("file");
            // Only the image and video types load a picture; an image with no url passes an empty
            // string to loadUrl.
            if (message.getType().equals("image")) {
                String data_url = "";
                // Example: a url of "a/b.jpg" becomes getFileUrlPrefix() + "a/b.jpg".
                if (file.has("url")) {
                    data_url = FileUtils.getFileUrlPrefix() + data.getAsJsonObject("file").get("url").getAsString();
                }
                // When FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE) is true, a no-permission placeholder is shown
                // instead of the image.
                if (FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                    ImageLoader.getInstance().loadResource(context, R.drawable.ic_no_permission, holder.iconView);
                } else {
                    ImageLoader.getInstance().loadUrl(context, data_url, holder.iconView);
                }
            } else if (message.getType().equals("video")) {
                holder.playView.setVisibility(View.VISIBLE);
                if (FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                    ImageLoader.getInstance().loadResource(context, R.drawable.ic_no_permission, holder.iconView);
                } else {
                    // A missing thumb_url passes an empty string to the loader.
                    ImageLoader.getInstance().loadUrl(context, file.has("thumb_url") ? file.get("thumb_url").getAsString() : "", holder.iconView);
                }
            }
            // The position is captured at bind time, so the listener receives the adapter position
            // as of this bind.
            holder.iconView.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, message);
                    }
                }
            });
            holder.iconView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(position, message);
                    }
                    // Returning true consumes the long press, so no normal click is performed
                    // after it.
                    return true;
                }
            });
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<QDCollectMessage> getMessages() {
        return messages;
    }

    public QDCollectMessage getItem(int position) {
        return messages.get(position);
    }

    public void addSelected(String gid) {
        selectedGids.add(gid);
    }

    /**
     * Returns the live selection list, so changes made through it affect how rows are drawn.
     */
    public List<String> getSelected() {
        return selectedGids;
    }

    public void removeSelected(String gid) {
        selectedGids.remove(gid);
    }

    public void clearSelected() {
        selectedGids.clear();
    }

    /**
     * One holder type serves both layouts; views missing from the inflated layout come back null
     * from findViewById, so title rows use only nameView.
     */
    public class MessageHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public ImageView playView;
        public ImageView checkView;

        public MessageHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.iv_icon);
            playView = itemView.findViewById(R.id.iv_play);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }
}
