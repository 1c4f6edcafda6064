/*
 * Backs one list in one of two modes fixed at construction: isMessages picks messageList or
 * fileList in getCount, getItem and getView, and the other mode's list is never shown. Rows are
 * inflated once and keep a FileViewHolder in their tag, so reused rows skip the view lookups.
 * Callers get a QDMessage or a File from getItem depending on the mode and must cast accordingly.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;

import java.io.File;
import java.util.List;

/**
 * Rows of the local file picker (QDFileFragment, QDFilePhoneFragment): received file messages
 * (isMessages) or files and folders on disk; getItem gives the QDMessage or the File. The code calls
 * it FileListAdapter, a name it also gives the group-file list adapter of another shape.
 */
public class LocalFileListAdapter extends BaseAdapter {
    public Context context;
    public boolean isMessages;
    public List<QDMessage> messageList;
    public List<File> fileList;

    public LocalFileListAdapter(Context context, boolean isMessages) {
        this.context = context;
        this.isMessages = isMessages;
    }

    public void setMessageList(List<QDMessage> messageList) {
        this.messageList = messageList;
        notifyDataSetChanged();
    }

    public void setFileList(List<File> fileList) {
        this.fileList = fileList;
        notifyDataSetChanged();
    }

    /**
     * Same as setFileList; in message mode the new files are stored but not shown.
     */
    public void updateList(List<File> fileList) {
        setFileList(fileList);
    }

    @Override
    public int getCount() {
        List<?> list = isMessages ? messageList : fileList;
        // An unset list counts as empty, so nothing shows before the first set call.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws if the chosen list is unset, but getCount is 0 then, so the list view does not
        // ask.
        return isMessages ? messageList.get(position) : fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FileViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_self_file, parent, false);
            holder = new FileViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FileViewHolder) view.getTag();
        }
        if (isMessages) {
            QDMessage message = messageList.get(position);
            // The file details are JSON in fileInfo and are decoded again on every bind; Gson
            // returns null for a null fileInfo, which leaves the name and size blank.
            QDFileBody body = QDGson.getGson().fromJson(message.fileInfo, QDFileBody.class);
            String name = body == null ? "" : body.getName();
            holder.name.setText(name);
            holder.icon.setImageResource(FileUtils.getFileIcon(context, name));
            holder.size.setText(body == null ? "" : FileUtils.formatFileSize(body.getSize()));
            holder.date.setText(DateUtils.formatDate(message.createTime, "yy/MM/dd HH:mm"));
        } else {
            File file = fileList.get(position);
            holder.name.setText(file.getName());
            // Folders get the folder icon and no size; files get an icon picked from their name
            // and their length formatted.
            if (file.isDirectory()) {
                holder.icon.setImageResource(R.mipmap.ic_file_folder);
                holder.size.setText("");
            } else {
                holder.icon.setImageResource(FileUtils.getFileIcon(context, file.getName()));
                holder.size.setText(FileUtils.formatFileSize(file.length()));
            }
            holder.date.setText(DateUtils.formatDate(file.lastModified(), "yy/MM/dd HH:mm"));
        }
        return view;
    }
}
