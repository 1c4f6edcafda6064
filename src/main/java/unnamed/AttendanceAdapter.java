/*
 * Fills the rows of a sign-group list from one of two sources: a JSON array of groups or a list of
 * QDAttendance records. Whenever groupList is non-null it wins in both getCount and getView, so
 * the records are ignored until the group list is set back to null. Each row reuses an
 * AttendanceViewHolder stored in the view's tag. The row at selectedPosition gets a checked icon
 * and every other row gets the normal one.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eldanix.base.bean.QDAttendance;
import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;

import java.util.List;

public class AttendanceAdapter extends BaseAdapter {
    public List<QDAttendance> attendances;
    public Context context;
    public JsonArray groupList;
    /**
     * Starts at 0, so the first row shows as checked until a caller sets another position.
     */
    public int selectedPosition;

    public AttendanceAdapter(Context context, boolean flag) {
        this.context = context;
    }

    public void setGroupList(JsonArray groupList) {
        this.groupList = groupList;
        this.notifyDataSetChanged();
    }

    public void setAttendances(List<QDAttendance> attendances) {
        this.attendances = attendances;
        this.notifyDataSetChanged();
    }

    /**
     * Does not refresh the list, so the new check icon appears only once rows are bound again, for
     * example after a setter that calls notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        // The count follows the same precedence as getView: with 3 groups and 5 attendance records
        // set, the list shows 3 rows.
        if (this.groupList == null) {
            List<QDAttendance> list;
            if ((list = this.attendances) == null) {
                return 0;
            } else {
                return list.size();
            }
        } else {
            return this.groupList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttendanceViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_sign_group, (ViewGroup)null);
            holder = new AttendanceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The holder was attached when this view was first inflated, so recycled views skip
            // the view lookups.
            holder = (AttendanceViewHolder)convertView.getTag();
        }

        if (this.groupList != null) {
            // Each group object needs string members name, time_begin, time_end and area, since
            // get returns null for a missing member and getAsString would then throw.
            JsonObject group = this.groupList.get(position).getAsJsonObject();
            holder.firstLabelView.setText(R.string.punch_time);
            holder.secondLabelView.setText(R.string.punch_address);
            holder.nameView.setText(group.get("name").getAsString());
            // Begin and end times are joined with a tilde, for example "09:00" and "18:00" become
            // "09:00~18:00".
            holder.firstValueView.setText(group.get("time_begin").getAsString() + "~" + group.get("time_end").getAsString());
            holder.secondValueView.setText(group.get("area").getAsString());
            holder.firstValueView.setVisibility(View.VISIBLE);
        } else {
            QDAttendance attendance = this.attendances.get(position);
            holder.nameView.setText(attendance.getName());
            // GPS and Wi-Fi lists are stored as JSON text and parsed on every bind, and only the
            // first entry of each is shown.
            JsonArray gpsList = QDGson.getGson().fromJson(attendance.getGpsList(), JsonArray.class);
            holder.firstLabelView.setText(R.string.punch_address);
            if (gpsList.size() > 0) {
                holder.firstValueView.setText(gpsList.get(0).getAsJsonObject().get("address").getAsString());
            } else {
                // Text is cleared explicitly because a recycled view may still hold a value from
                // an earlier row.
                holder.firstValueView.setText("");
            }

            JsonArray wifiList = QDGson.getGson().fromJson(attendance.getWifiList(), JsonArray.class);
            holder.secondLabelView.setText(R.string.punch_wifi);
            if (wifiList.size() > 0) {
                holder.secondValueView.setText(wifiList.get(0).getAsJsonObject().get("name").getAsString());
            } else {
                holder.secondValueView.setText("");
            }
        }

        // Both branches set the drawable, so a recycled row never keeps a stale check mark.
        if (position == this.selectedPosition) {
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_sign_group_check_select, 0, 0, 0);
        } else {
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_sign_group_check_normal, 0, 0, 0);
        }

        return convertView;
    }
}
