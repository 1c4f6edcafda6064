/*
 * Shows per-user summary rows from a Gson JsonArray: avatar, name, the last part of the department
 * path, and a count formatted from the length of the record's sign_list array. Each record needs a
 * user object with id, name and avatar strings, plus a sign_list array. dept_name is optional.
 */
package com.qd.teamwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;

import unnamed.ImageLoader;
import unnamed.SummaryViewHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class QDSummaryAdapter extends BaseAdapter {
    public Context context;
    public JsonArray records;

    public QDSummaryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (records == null) {
            return 0;
        }
        return records.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the record serialised back to a JSON string, not the JsonObject itself.
        return records.get(position).getAsJsonObject().toString();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Suppresses the lint check on format argument mismatches for the clock_count format call
     * below.
     */
    @SuppressLint("StringFormatMatches")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SummaryViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_summary, null);
            viewHolder = new SummaryViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SummaryViewHolder) view.getTag();
        }
        JsonObject object = records.get(position).getAsJsonObject();
        JsonObject user = object.get("user").getAsJsonObject();
        ImageLoader.getInstance()
                .loadAvatar(context, user.get("id").getAsString(), user.get("name").getAsString(), user.get("avatar").getAsString(), viewHolder.avatar);
        // Stays empty when dept_name is absent, so the path trimming below is skipped.
        String dept = "";
        if (user.has("dept_name")) {
            dept = user.get("dept_name").getAsString();
            viewHolder.dept.setText(dept);
            viewHolder.dept.setVisibility(View.VISIBLE);
        } else {
            // Cleared and hidden explicitly because the row may be recycled from a user who had a
            // department.
            viewHolder.dept.setText("");
            viewHolder.dept.setVisibility(View.GONE);
        }
        viewHolder.name.setText(user.get("name").getAsString());
        // Show only the last segment of a department path
        if (!TextUtils.isEmpty(dept) && dept.contains("/")) {
            // Keeps only the text after the last slash, e.g. Sales/East/Team A shows Team A. A
            // path ending in a slash shows empty text.
            viewHolder.dept.setText(dept.substring(dept.lastIndexOf("/") + 1));
        }
        // The count argument is the number of entries in sign_list, e.g. three entries fill the
        // format with 3.
        viewHolder.count.setText(String.format(context.getResources().getString(R.string.clock_count), object.get("sign_list").getAsJsonArray().size()));
        return view;
    }

    public void setRecords(JsonArray records) {
        this.records = records;
        notifyDataSetChanged();
    }
}
