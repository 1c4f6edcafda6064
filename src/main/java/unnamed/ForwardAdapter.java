/*
 * Shows message search results as a RecyclerView list mixing title rows and media rows.
 * getItemViewType separates them by whether a message id is present, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it. For media rows the thumbnail comes from a
 * local file if one exists. Otherwise it shows a no-permission image when mobile downloads are
 * restricted, and if they are not it loads a remote URL. Tapping the thumbnail reports the
 * position and message to the listener. A popup with one forward entry opens the contact picker,
 * carrying the message as an extra.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDGroupSearchResultActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ForwardAdapter extends RecyclerView.Adapter<ForwardAdapter.MessageViewHolder> {
    public Context context;
    public QDGroupSearchResultActivity.OnItemClickListener listener;
    public List<QDMessage> messages;

    public ForwardAdapter(Context context, QDGroupSearchResultActivity.OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null message does nothing, and putExtra with a QDMessage compiles only if the class is
     * Parcelable or Serializable.
     */
    public final void openSelectContact(QDMessage message) {
        if (message != null) {
            Intent intent = new Intent(this.context, QDSelectContactActivity.class);
            intent.putExtra("selectMode", 1004);
            intent.putExtra("message", message);
            this.context.startActivity(intent);
        }
    }

    @Override
    public void onBindViewHolder(ForwardAdapter.MessageViewHolder holder, int position) {
        QDMessage message = this.messages.get(position);
        // Title rows set only the name, because the play and time fields belong to the media
        // layout.
        if (this.getItemViewType(position) == 0) {
            holder.nameView.setText(message.getSubject());
        } else {
            // The file info JSON supplies the remote URL, the thumbnail URL and the duration used
            // below.
            QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
            // The check ignores case, and any other type takes the second branch, which shows a
            // play icon and a duration.
            boolean isImage = message.getType().equalsIgnoreCase("image");
            // Path stays empty when no local file is recorded, so the existence check below
            // decides between the placeholder and a download.
            String path = "";
            if (isImage) {
                holder.timeView.setText("");
                holder.playView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(message.getFilePath())) {
                    path = message.getFilePath();
                }

                if ((new File(path)).exists()) {
                    ImageLoader.getInstance().displayFile(this.context, path, holder.iconView);
                } else if (FileUtils.isRestricted(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                    ImageLoader.getInstance().displayResource(this.context, R.drawable.ic_no_permission, holder.iconView);
                } else {
                    ImageLoader.getInstance().displayUrl(this.context, body.getUrl(), holder.iconView);
                }
            } else {
                holder.playView.setVisibility(View.VISIBLE);
                // Duration comes from the parsed file body and is formatted by
                // FileUtils.formatDuration.
                holder.timeView.setText(FileUtils.formatDuration(body.getDuration()));
                if (!TextUtils.isEmpty(message.getThumbPath())) {
                    path = message.getThumbPath();
                }

                if ((new File(path)).exists()) {
                    ImageLoader.getInstance().displayFile(this.context, path, holder.iconView);
                } else if (FileUtils.isRestricted(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                    ImageLoader.getInstance().displayResource(this.context, R.drawable.ic_no_permission, holder.iconView);
                } else {
                    ImageLoader.getInstance().displayUrl(this.context, body.getThumbUrl(), holder.iconView);
                }
            }

            // The listener is replaced on every bind, so a recycled view reports the position and
            // message it was last bound to.
            holder.iconView.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    if (ForwardAdapter.this.listener != null) {
                        ForwardAdapter.this.listener.onItemClick(position, message);
                    }

                }
            });
            // The popup is bound again on every bind, so each icon always targets its current
            // message.
            this.showForwardPopup(holder.iconView, message);
        }

    }

    public void setMessages(List<QDMessage> messages) {
        this.messages = messages;
        this.notifyDataSetChanged();
    }

    /**
     * The menu has a single entry, so index 0 always means forward. The indicator is sized as 16
     * by 8 dp through the menu's own dpToPx.
     */
    public final void showForwardPopup(View view, QDMessage message) {
        List<String> titles = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        titles.add(this.context.getResources().getString(R.string.str_forward));
        icons.add(Integer.valueOf(R.mipmap.ic_popup_forward));
        ActionPopupMenu popupMenu = new ActionPopupMenu();
        popupMenu.bind(this.context, view, titles, icons, new ActionPopupMenu.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(View itemView, int viewPosition, int menuIndex, String title) {
                if (menuIndex == 0) {
                    ForwardAdapter.this.openSelectContact(message);
                }

            }
        });
        popupMenu.setIndicator(popupMenu.createIndicator(popupMenu.dpToPx((float)16), popupMenu.dpToPx((float)8), -12303292));
    }

    @Override
    public ForwardAdapter.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 uses the title layout and anything else uses the photo layout. Passing
        // parent with attachToRoot false keeps the parent's layout params without adding the view
        // yet.
        return (ForwardAdapter.MessageViewHolder)(viewType == 0 ? new ForwardAdapter.MessageViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_contact_title, parent, false)) : new ForwardAdapter.MessageViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_search_photo, parent, false)));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no other method reads it before setMessages is called.
        return this.messages == null ? 0 : this.messages.size();
    }

    // Title rows carry no message id
    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty treats a null id the same as an empty one.
        return TextUtils.isEmpty(this.messages.get(position).getMsgId()) ? 0 : 1;
    }

    /**
     * One holder class serves both layouts, and views missing from the title layout are only used
     * for media rows.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView playView;
        public TextView timeView;

        public MessageViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.tv_name);
            this.iconView = view.findViewById(R.id.iv_icon);
            this.playView = view.findViewById(R.id.iv_play);
            this.timeView = view.findViewById(R.id.tv_time);
        }
    }
}
