/*
 * A list adapter over a JsonArray of to-do rows. setData and setItems replace the array, addItems
 * appends to it, removeItem drops a row and markItemDone sets a row's status to 1. getView parses
 * each row's nested message to build a title and a body text. It shows the complete action only on
 * pending rows when a listener exists.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDAppItem;

/**
 * To-do (inbox) rows. Each row's "msg" is the message JSON whose body.extdata, decoded, is a
 * QDAppItem; its header labels make the title and its body labels the lines below. A row with
 * status 0 shows a "complete" action when a listener is given.
 */
public class AppDealAdapter extends BaseAdapter {

    public interface OnCompleteListener {
        void onComplete(int position);
    }

    /**
     * This adds no members, so any ItemCompleteListener can be passed wherever an
     * OnCompleteListener is expected.
     */
    public interface ItemCompleteListener extends OnCompleteListener {
    }

    private final Context context;
    private final OnCompleteListener listener;
    private JsonArray items = new JsonArray();

    public AppDealAdapter(Context context, OnCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(JsonArray data) {
        // The array passed in is kept, not copied, so later addItems, removeItem and markItemDone
        // change the caller's array too.
        items = data == null ? new JsonArray() : data;
        notifyDataSetChanged();
    }

    public void setItems(JsonArray data) {
        setData(data);
    }

    public void addItems(JsonArray data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored, as in markItemDone.
        if (position < 0 || position >= items.size()) return;
        items.remove(position);
        notifyDataSetChanged();
    }

    public void markItemDone(int position) {
        if (position < 0 || position >= items.size()) return;
        // Status 1 is not pending in getView, so after the redraw the row's complete action is
        // hidden.
        items.get(position).getAsJsonObject().addProperty("status", 1);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public JsonObject getItem(int position) {
        return items.get(position).getAsJsonObject();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_deal, parent, false);
        }
        TextView titleTv = convertView.findViewById(R.id.tv_title);
        TextView contentTv = convertView.findViewById(R.id.tv_content);
        TextView completeTv = convertView.findViewById(R.id.tv_complete);
        JsonObject item = getItem(position);
        StringBuilder title = new StringBuilder();
        StringBuilder content = new StringBuilder();
        // Any failure while parsing, such as a missing field, bad JSON or a failed decode, is
        // caught. The row then shows whatever text was built before the failure.
        try {
            JsonObject msg = QDGson.getGson().fromJson(item.get("msg").getAsString(), JsonObject.class);
            String body = QDUtil.decodeString(msg.getAsJsonObject("body").get("extdata").getAsString());
            QDAppItem appItem = QDGson.getGson().fromJson(body, QDAppItem.class);
            if (appItem.getHeader() != null) {
                for (QDAppItem.LabelBean label : appItem.getHeader()) {
                    // Header labels are joined with no separator. Each uses its title, or its
                    // label when the title is empty.
                    title.append(TextUtils.isEmpty(label.title) ? label.label : label.title);
                }
            }
            if (appItem.getBody() != null) {
                for (QDAppItem.LabelBean label : appItem.getBody()) {
                    // Each body label goes on its own line, as "title: label" or just the label.
                    // For example, a label titled From with label Mon, followed by one that has
                    // only the label note, gives "From: Mon" then "note".
                    if (content.length() > 0) content.append('\n');
                    if (!TextUtils.isEmpty(label.title)) content.append(label.title).append(": ");
                    content.append(label.label == null ? "" : label.label);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleTv.setText(title);
        contentTv.setText(content);
        // A row with no status field counts as pending, just like status 0.
        boolean pending = !item.has("status") || item.get("status").getAsInt() == 0;
        completeTv.setVisibility(listener != null && pending ? View.VISIBLE : View.GONE);
        // The listener is reattached on every bind, because recycled rows would otherwise report
        // their old position. It can only fire while the view is visible, and the view is visible
        // only when a listener is set.
        completeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onComplete(position);
            }
        });
        return convertView;
    }
}
