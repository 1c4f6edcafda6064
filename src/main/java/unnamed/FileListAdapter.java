/*
 * Feeds a ListView with group file and folder rows from a list of QDFileModel. setData replaces
 * the list, treating null as empty. removeItem and updateName change one row after a bounds check,
 * and every change refreshes the list. getView fills a new or recycled item_group_file row with an
 * icon, the name, and a line of creator, time and, for files only, size. The more button reports
 * the row to the ItemActionListener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.model.QDFileModel;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one group folder (or of a group file search): icon, name, creator and time, and a more
 * button that hands the row to the ItemActionListener.
 */
public class FileListAdapter extends BaseAdapter {
    public Context context;
    public List<QDFileModel> data = new ArrayList<>();
    public ItemActionListener listener;

    public FileListAdapter(Context context, ItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<QDFileModel> getData() {
        return data;
    }

    public void setData(List<QDFileModel> data) {
        // The given list itself is kept, not copied, so later changes the caller makes to it show
        // on the next refresh.
        this.data = data == null ? new ArrayList<QDFileModel>() : data;
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // A position outside the list is ignored instead of throwing.
        if (position >= 0 && position < data.size()) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    public void updateName(int position, String name) {
        if (position >= 0 && position < data.size()) {
            data.get(position).setName(name);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public QDFileModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_file, parent, false);
        }
        final QDFileModel model = data.get(position);
        ImageView iconView = convertView.findViewById(R.id.iv_icon);
        TextView nameView = convertView.findViewById(R.id.tv_name);
        TextView subjectView = convertView.findViewById(R.id.tv_subject);
        ImageView moreView = convertView.findViewById(R.id.iv_more);
        // isFolder 1 marks a folder. Any other value is a file whose icon is chosen by the
        // extension of its name.
        if (model.getIsFolder() == 1) {
            iconView.setImageResource(R.mipmap.ic_file_folder);
        } else {
            iconView.setImageResource(FileUtils.getFileIcon(context, model.getName()));
        }
        nameView.setText(model.getName());
        // createTime is in seconds and becomes milliseconds for DateUtils. Example: creator "A"
        // and a 1536-byte file give "A  <time>  1.5 KB". A null creator drops the name and its two
        // spaces.
        String subject = (model.getCreateUname() == null ? "" : model.getCreateUname() + "  ")
                + DateUtils.formatTime(context, model.getCreateTime() * 1000L);
        if (model.getIsFolder() != 1) {
            subject += "  " + FileUtils.formatFileSize(model.getSize());
        }
        subjectView.setText(subject);
        moreView.setImageResource(R.mipmap.ic_more);
        // A new listener is set on every bind, so a recycled row reports its current position and
        // model, not those of the row it was first made for.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(position, model);
                }
            }
        });
        return convertView;
    }

    public interface ItemActionListener {
        void onItemAction(int position, QDFileModel model);
    }
}
