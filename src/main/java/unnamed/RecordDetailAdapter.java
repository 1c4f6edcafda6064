/*
 * Adapts a list of JsonObject rows to item_self_record_detail views, each showing its "title" and
 * "info" strings. A reused view brings its RecordItemHolder tag, so findViewById runs once per
 * inflated view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.JsonObject;
import com.qd.teamwork.R;

import java.util.List;

/** Lists the days built by QDSelfRecordDetailFragment, each with "title" and "info". */
public class RecordDetailAdapter extends BaseAdapter {
    public Context context;
    public List<JsonObject> records;

    public RecordDetailAdapter(Context context, List<JsonObject> records) {
        this.context = context;
        // The list is kept as given. It must not be null, and changes show only after
        // notifyDataSetChanged.
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RecordItemHolder holder;
        if (view == null) {
            // Inflated with no parent, so the root layout parameters of the row layout are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_self_record_detail, null);
            holder = new RecordItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (RecordItemHolder) view.getTag();
        }
        // Each row needs both keys as strings; a missing key makes get return null and this call
        // throw.
        holder.titleView.setText(records.get(position).get("title").getAsString());
        holder.infoView.setText(records.get(position).get("info").getAsString());
        return view;
    }
}
