/*
 * Shows each element of a JSON array, read as an object, in the merge row layout: the sender name
 * as title, the subject with emoji parsing as content, and the send time at the bottom. A null
 * array becomes empty, and absent or JSON-null text fields show as empty strings through string().
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;

/**
 * The rows of a merge-forwarded message (its extData array, made by createMergeMessage): sender,
 * time and subject of each.
 */
public class MergeMessageAdapter extends BaseAdapter {
    public Context context;
    public JsonArray items;

    public MergeMessageAdapter(Context context, JsonArray items) {
        this.context = context;
        this.items = items == null ? new JsonArray() : items;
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_merge, parent, false);
        }
        JsonObject item = getItem(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(string(item, "sendername"));
        ((TextView) view.findViewById(R.id.tv_content)).setText(EmojiTextFormatter.getInstance().parseEmoji(string(item, "subject")));
        // A missing or 0 senddate leaves the time blank; any other value is divided by 1000 before
        // formatting, so 5000 becomes 5.
        long time = item.has("senddate") ? item.get("senddate").getAsLong() : 0;
        ((TextView) view.findViewById(R.id.tv_bottom)).setText(time == 0 ? "" : DateUtils.formatTime(time / 1000, "yyyy-MM-dd HH:mm"));
        return view;
    }

    /**
     * Returns the value as a string, or an empty string when the key is absent or holds JSON null.
     */
    static String string(JsonObject item, String key) {
        return item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsString() : "";
    }
}
