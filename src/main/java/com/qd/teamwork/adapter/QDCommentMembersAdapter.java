/*
 * Lists members from a Gson JsonArray of user objects. Each row shows an avatar loaded from the
 * user's id, name and avatar path, plus the name as text. Members arrive through setMembers, which
 * refreshes the list; with none set the list is empty.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;

import unnamed.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.TypefaceItemHolder;

public class QDCommentMembersAdapter extends BaseAdapter {

    public Context context;
    public JsonArray members;

    public QDCommentMembersAdapter(Context context) {
        this.context = context;
    }

    public void setMembers(JsonArray members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (members == null) {
            return 0;
        }
        return members.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null, so code that needs a member reads members by position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        TypefaceItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
            holder = new TypefaceItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TypefaceItemHolder) convertView.getTag();
        }
        // Each element must be a JSON object with id, name and avatar fields; a missing field
        // makes get return null, so the following getAsString call fails.
        JsonObject user = members.get(i).getAsJsonObject();
        String id = user.get("id").getAsString();
        String name = user.get("name").getAsString();
        String avatarPath = user.get("avatar").getAsString();
        ImageLoader.getInstance().loadAvatar(context, id, name, avatarPath, holder.icon);
        String nameText = user.get("name").getAsString();
        holder.nameText.setText(nameText);
        return convertView;
    }
}
