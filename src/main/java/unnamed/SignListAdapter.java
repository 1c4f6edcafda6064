/*
 * Adapts a list of sign records to a ListView, one item_sign_list row each, showing time, place
 * and note. The signer's name is shown only when isSelf is false.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDSignModel;

import java.util.List;

/**
 * Rows of field sign records: time, place and note; the received reports also name the sender.
 */
public class SignListAdapter extends BaseAdapter {
    public Context context;
    public List<QDSignModel.ListBean> list;
    public boolean isSelf;

    public SignListAdapter(Context context, List<QDSignModel.ListBean> list, boolean isSelf) {
        this.context = context;
        this.list = list;
        this.isSelf = isSelf;
    }

    @Override
    public int getCount() {
        // The list is used as given and must not be null. Changes made to it appear only after the
        // adapter is notified.
        return list.size();
    }

    @Override
    public QDSignModel.ListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is stored on the row, so each bind looks the four text views up again by id,
        // including on recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sign_list, parent, false);
        }
        // createTime is in seconds and is multiplied by 1000 into milliseconds before it is
        // formatted as year-month-day hour:minute.
        QDSignModel.ListBean bean = list.get(position);
        TextView nameView = convertView.findViewById(R.id.tv_name);
        // When hidden, the name text is still set, so every bound row carries the current bean's
        // name.
        nameView.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        nameView.setText(bean.userName);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtils.format(bean.createTime * 1000, "yyyy-MM-dd HH:mm"));
        ((TextView) convertView.findViewById(R.id.tv_area)).setText(bean.area);
        ((TextView) convertView.findViewById(R.id.tv_note)).setText(bean.note);
        return convertView;
    }
}
