/*
 * Lists the account's logged-in devices from a Gson JsonArray, one row per element. setDevices
 * replaces the array and refreshes the list. getView reads platform, device_name, device_os and
 * login_time from each object and recycles rows through a view holder stored as the row's tag.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;

import unnamed.DateUtils;
import unnamed.DeviceViewHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class QDAccountDeviceAdapter extends BaseAdapter {
    public Context context;
    public JsonArray devices;

    public QDAccountDeviceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the array itself, not a copy; null empties the list through getCount.
     */
    public void setDevices(JsonArray devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        if (devices == null) {
            return 0;
        }
        return devices.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        if (convertView == null) {
            // A holder is created only for a freshly inflated row and kept as its tag, so recycled
            // rows skip the view lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account_device, null);
            holder = new DeviceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        JsonObject obj = devices.get(position).getAsJsonObject();
        // Platform 1 shows the PC icon; every other value shows the mobile icon.
        if (obj.get("platform").getAsInt() == 1) {
            holder.icon.setImageResource(R.mipmap.ic_device_pc);
        } else {
            holder.icon.setImageResource(R.mipmap.ic_device_mobile);
        }
        holder.nameView.setText(obj.get("device_name").getAsString());
        holder.osView.setText(context.getString(R.string.device_system, obj.get("device_os").getAsString()));
        long time = obj.get("login_time").getAsLong();
        // login_time is in seconds and is formatted as milliseconds; for example 90 becomes 90000
        // ms.
        String timeStr = DateUtils.format(time * 1000L, "yyyy/MM/dd HH:mm:ss");
        holder.timeView.setText(context.getString(R.string.device_login_time, timeStr));
        return convertView;
    }
}
