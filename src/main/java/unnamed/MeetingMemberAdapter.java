/*
 * Lists meeting users straight from a Gson array, reading each element as a JSON object with
 * optional id and name. A null array is replaced by an empty one, so getCount returns 0 instead of
 * throwing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;

/**
 * The users of a meeting (item_contact_user) from its users JSON [{id, name, avatar}].
 */
public class MeetingMemberAdapter extends BaseAdapter {

    private final Context context;
    private final JsonArray users;

    public MeetingMemberAdapter(Context context, JsonArray users) {
        this.context = context;
        this.users = users == null ? new JsonArray() : users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public JsonObject getItem(int position) {
        return users.get(position).getAsJsonObject();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, parent, false);
            // The holder is created with the row and kept in its tag, so a reused row goes
            // straight to binding.
            convertView.setTag(new ContactViewHolder(convertView));
        }
        ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
        JsonObject user = getItem(position);
        // Missing keys give empty strings, and the picture is always the letter avatar generated
        // from id and name.
        String id = user.has("id") ? user.get("id").getAsString() : "";
        String name = user.has("name") ? user.get("name").getAsString() : "";
        holder.nameText.setText(name);
        holder.avatarImage.setImageBitmap(AvatarGenerator.createAvatar(context, id, name));
        return convertView;
    }
}
