/*
 * Shows message search results in a RecyclerView. Every row gets a date. A text message row shows
 * the sender's avatar and name, plus the text with the current user's mention highlighted. A file
 * message row shows a file icon, name and size, and gets a forward popup. Rows come from the list
 * passed to setMessages. Tapping a row reports its bind-time position and message to the listener.
 * Forwarding opens a contact picker with the message attached.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDGroupSearchResultActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    public Context                                        context;
    /**
     * Null until setMessages is called. getItemCount counts null as empty, so no rows show before
     * then.
     */
    public List<QDMessage>                                messages;
    /**
     * Maps a sender account to its avatar URL for the avatar loader. An account with no entry
     * passes null.
     */
    public Map<String, String>                            avatarUrls;
    public QDGroupSearchResultActivity.OnItemClickListener listener;

    /**
     * Reached from the forward popup's only item. A null message is ignored.
     */
    public final void forwardMessage(QDMessage msg) {
        if (msg != null) {
            Intent intent = new Intent(context, QDSelectContactActivity.class);
            intent.putExtra("selectMode", 1004);
            intent.putExtra("message", msg);
            context.startActivity(intent);
        }
    }

    public SearchResultAdapter(Context context, Map<String, String> avatarUrls, QDGroupSearchResultActivity.OnItemClickListener listener) {
        this.context = context;
        this.avatarUrls = avatarUrls;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false applies the parent's layout params but
        // leaves attaching the row to the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_search_group_result, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The click listener below captures this bind-time position and message.
        final QDMessage msg = messages.get(position);
        ViewHolder.getTimeView(holder).setText(DateUtils.formatDate(context, msg.getCreateTime(), "MM-dd"));

        // Types are compared ignoring case. Types other than "text" and "file" get only the date
        // and the click listener.
        if (msg.getType().equalsIgnoreCase("text")) {
            ImageLoader.getInstance().loadAvatar(context,
                    msg.getSenderAccount(), msg.getSenderName(),
                    avatarUrls.get(msg.getSenderAccount()),
                    ViewHolder.getIconView(holder));
            ViewHolder.getNameView(holder).setText(msg.getSenderName());
            String subject = msg.getText();
            ViewHolder.getSubjectView(holder).setText("");
            // The content is parsed as a JSON object. Its optional "at" array lists mentions, each
            // with userid, username, start_position and length.
            JsonObject object = QDGson.getGson().fromJson(msg.getContent(), JsonObject.class);
            if (object.has("at")) {
                if (object.get("at").isJsonArray()) {
                    Iterator<JsonElement> iterator = object.getAsJsonArray("at").iterator();
                    while (iterator.hasNext()) {
                        JsonObject data = iterator.next().getAsJsonObject();
                        String userId = data.get("userid").getAsString();
                        // Only the first mention of the logged-in user is highlighted, matched on
                        // userid ignoring case. The break stops the scan after it.
                        if (userId.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                            String userName = data.get("username").getAsString();
                            int startPosition = data.get("start_position").getAsInt();
                            int len = data.get("length").getAsInt();
                            String userName2 = "@" + userName;
                            // shorten long texts so the mention stays visible
                            if (startPosition > 20) {
                                // Near the end, at least the last 18 characters are kept, starting
                                // no later than 5 before the mention. If the name is not
                                // found in the kept text, indexOf gives -1 and setSpan throws.
                                if (startPosition > subject.length() - 20) {
                                    // For a 100-character text with the mention at 90, this keeps
                                    // substring(min(85, 82)), the last 18 characters, after the
                                    // "...".
                                    subject = "..." + subject.substring(Math.min(startPosition - 5, subject.length() - 18));
                                } else {
                                    // For a mention at 40 in a 100-character text, the text is
                                    // kept from index 35. The mention then sits at index 8: 3 for
                                    // the dots plus 5.
                                    subject = "..." + subject.substring(startPosition - 5);
                                }
                                // The new offset comes from a case-insensitive search for "@name"
                                // in the shortened text, which includes the "..." prefix. If the
                                // name appears more than once, the first match wins.
                                startPosition = subject.toLowerCase().indexOf(userName2.toLowerCase());
                            }
                            SpannableString spannableString = new SpannableString(subject);
                            // INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes
                            // the color, while text added at its end does not.
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5487EE")), startPosition, startPosition + len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            ViewHolder.getSubjectView(holder).setText(spannableString);
                            break;
                        }
                    }
                }
            }
            // Holders are reused, so the subject view is cleared first and this check falls back to
            // the subject when no mention text was set.
            if (TextUtils.isEmpty(ViewHolder.getSubjectView(holder).getText().toString())) {
                // When no mention was highlighted, the row shows getSubject rather than getText.
                ViewHolder.getSubjectView(holder).setText(msg.getSubject());
            }

        } else if (msg.getType().equalsIgnoreCase("file")) {
            // The file info string is parsed with the shared Gson into a QDFileBody. Its name and
            // size fill the icon, name and subject views.
            QDFileBody fileBody = QDGson.getGson().fromJson(msg.getFileInfo(), QDFileBody.class);
            ViewHolder.getIconView(holder).setImageResource(FileUtils.getFileIconRes(context, fileBody.getName()));
            ViewHolder.getNameView(holder).setText(fileBody.getName());
            ViewHolder.getSubjectView(holder).setText(FileUtils.formatFileSize(fileBody.getSize()));
            // A new forward popup is bound each time a file row is bound.
            showForwardPopup(ViewHolder.getRootView(holder), msg);
        }

        // A fresh listener replaces the previous one on the reused row, so a tap reports the
        // message from this bind.
        ViewHolder.getRootView(holder).setOnClickListener(new MultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, msg);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Stores the caller's list reference rather than a copy. notifyDataSetChanged then rebinds
     * every visible row.
     */
    public void setMessages(List<QDMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Forward popup
     */
    public final void showForwardPopup(View v, final QDMessage msg) {
        // menus and resIds are parallel lists. Entry 0 is the forward label with its icon, and it
        // matches menuItemNo 0 in the switch below.
        List<String> menus = new ArrayList<>();
        List<Integer> resIds = new ArrayList<>();

        menus.add(context.getResources().getString(R.string.str_forward));
        resIds.add(R.mipmap.ic_popup_forward);

        ActionPopupMenu menu = new ActionPopupMenu();
        menu.bind(context, v,
                menus, resIds,
                new ActionPopupMenu.MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(View view, int listWindowPosition, int menuItemNo, String name) {

                        // Only item 0 exists, so only case 0 is handled. Any item added to the
                        // lists above needs its own case here.
                        switch (menuItemNo) {
                            case 0: {
                                forwardMessage(msg);
                                break;
                            }
                        }
                    }
                });

        // 16x8 dp dark gray indicator
        menu.setIndicator(menu.createIndicator(menu.dpToPx(16f), menu.dpToPx(8f), Color.DKGRAY));
    }

    /**
     * Looks up the row's views once. The static getters just return those fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView  nameView;
        public TextView  subjectView;
        public TextView  timeView;
        public View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            subjectView = itemView.findViewById(R.id.tv_subject);
            timeView = itemView.findViewById(R.id.tv_time);
            ImageView ivLine = itemView.findViewById(R.id.iv_line);
        }

        public static TextView getTimeView(ViewHolder holder) {
            return holder.timeView;
        }

        public static ImageView getIconView(ViewHolder holder) {
            return holder.iconView;
        }

        public static TextView getNameView(ViewHolder holder) {
            return holder.nameView;
        }

        public static TextView getSubjectView(ViewHolder holder) {
            return holder.subjectView;
        }

        public static View getRootView(ViewHolder holder) {
            return holder.rootView;
        }
    }
}
