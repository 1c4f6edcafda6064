/*
 * Shows a ListView of records taken straight from a Gson JsonArray. Each row gives an area, an
 * optional time, an optional note and at most one attachment image. getView reads fields by name
 * from each JsonObject, so area, note and attachs must be present; create_time may be absent.
 * Tapping the image opens a preview activity with a one-element list holding a preview form of the
 * attachment URL.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDPreviewImgActivity;

import java.util.ArrayList;

import unnamed.DateUtils;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.RecordViewHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class QDSelfRecordAdapter extends BaseAdapter {
    public Context context;
    /**
     * Parsed data held as given; it is null until setRecords, and getCount reports null as zero
     * rows.
     */
    public JsonArray records;

    public QDSelfRecordAdapter(Context context) {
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
    public JsonObject getItem(int position) {
        // getAsJsonObject is called without a type check, so the element at the position must be a
        // JSON object.
        return records.get(position).getAsJsonObject();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RecordViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_record, null);
            viewHolder = new RecordViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RecordViewHolder) view.getTag();
        }
        JsonObject object = records.get(position).getAsJsonObject();
        // JsonObject.get returns null for a missing key, so every record must carry an area.
        // getAsString also throws on a JSON null value.
        viewHolder.area.setText(object.get("area").getAsString());
        // The key is optional. When it is absent this call leaves the time view's text as it was.
        if (object.has("create_time")) {
            // create_time is in seconds
            long time = object.get("create_time").getAsLong() * 1000L;
            // The conversion uses a long multiply, e.g. 1,700,000,000 seconds becomes
            // 1,700,000,000,000 ms, which would not fit in an int.
            viewHolder.time.setText(DateUtils.formatDate(time));
        }
        String note = object.get("note").getAsString();
        // An empty or missing-text note hides the view. The else branch sets VISIBLE again because
        // a recycled row may have been hidden earlier.
        if (TextUtils.isEmpty(note)) {
            viewHolder.note.setVisibility(View.GONE);
        } else {
            viewHolder.note.setVisibility(View.VISIBLE);
            viewHolder.note.setText(note);
        }

        // attachs is either a single object or an array whose first entry is shown
        JsonElement attachs = object.get("attachs");
        JsonObject attach = null;
        // attachs must exist and be either an object or an array. Any other JSON kind makes
        // getAsJsonArray throw.
        if (attachs.isJsonObject()) {
            attach = attachs.getAsJsonObject();
        } else if (attachs.getAsJsonArray().size() > 0) {
            // For a non-empty array, index 0 is read directly. An empty attachs array leaves
            // attach null.
            attach = attachs.getAsJsonArray().get(0).getAsJsonObject();
        }
        // Only an attachment with a url key shows the image. Otherwise the view is hidden so a
        // recycled row cannot keep an older picture.
        if (attach != null && attach.has("url")) {
            viewHolder.image.setVisibility(View.VISIBLE);
            // url is effectively final, which lets the click listener below capture it.
            String url = attach.get("url").getAsString();
            ImageLoader.getInstance().load(context, url, viewHolder.image);
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QDPreviewImgActivity.class);
                    // The preview screen receives exactly one entry under the imgList key,
                    // converted by FileUtils.toPreviewUrl.
                    ArrayList<String> list = new ArrayList<>(1);
                    list.add(FileUtils.toPreviewUrl(url));
                    intent.putStringArrayListExtra("imgList", list);
                    context.startActivity(intent);
                }
            });
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Replaces the whole array and redraws.
     */
    public void setRecords(JsonArray records) {
        this.records = records;
        notifyDataSetChanged();
    }
}
