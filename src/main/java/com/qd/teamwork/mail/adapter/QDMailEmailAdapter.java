/*
 * Shows a Gson JsonArray of search hits directly, reading the name and email members of each
 * object when a row is drawn. setArray replaces the array without redrawing, so the caller must
 * call notifyDataSetChanged. The array must not be null, since getCount reads its size.
 */
package com.qd.teamwork.mail.adapter;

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
 * The address suggestions of the compose screen: users found by searchEmail, as name and email.
 */
public class QDMailEmailAdapter extends BaseAdapter {
    private final Context context;
    private JsonArray array;

    public QDMailEmailAdapter(Context context, JsonArray array) {
        this.context = context;
        this.array = array;
    }

    public void setArray(JsonArray array) {
        this.array = array;
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public JsonObject getItem(int position) {
        return array.get(position).getAsJsonObject();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mail_email, parent, false);
        }
        // Each element must be a JSON object with string name and email members; Gson throws for
        // an element that is not an object, and a missing member gives null here.
        JsonObject object = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(object.get("name").getAsString());
        ((TextView) convertView.findViewById(R.id.tv_info)).setText(object.get("email").getAsString());
        return convertView;
    }
}
