/*
 * Shows one flat list in a grid, where items with an empty id are date headers and all others are
 * image or video thumbnails. setFiles replaces the whole list and redraws it. getItemViewType
 * picks the header or grid layout, and onBindViewHolder fills in the header name or loads a local
 * picture, passing taps on file items to the listener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDSelfFile;

import java.util.List;

/**
 * Grid of the images and videos of my chats; an item with an empty id is a date header.
 */
public class SelfFileGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnFileClickListener {
        void onFileClick(int position, QDSelfFile file);
    }

    public Context context;
    public OnFileClickListener listener;
    public List<QDSelfFile> files;

    public SelfFileGridAdapter(Context context, OnFileClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setFiles(List<QDSelfFile> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for a header (null or empty id) and 1 for a file. It is only called for
        // positions below getItemCount, which is 0 while files is null.
        return TextUtils.isEmpty(files.get(position).getId()) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == 0 ? R.layout.item_self_file_title : R.layout.item_self_file_grid, parent, false);
        // A plain anonymous holder is enough because the row's views are looked up again on every
        // bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final QDSelfFile file = files.get(position);
        FileViewHolder viewHolder = new FileViewHolder(holder.itemView);
        if (getItemViewType(position) == 0) {
            viewHolder.name.setText(file.getName());
            return;
        }
        ImageView icon = viewHolder.icon;
        // Type 101 loads the file path itself and other types load their thumbnail path. With no
        // local path, a placeholder drawable is shown instead.
        String local = file.getType() == 101 ? file.getFilePath() : file.getThumbPath();
        if (TextUtils.isEmpty(local)) {
            ImageLoader.getInstance().loadResource(context, R.drawable.ic_no_permission, icon);
        } else {
            ImageLoader.getInstance().loadLocal(context, local, icon);
        }
        // The position is read when the tap happens, so it follows moves made after binding; the
        // file is the one captured at this bind.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onFileClick(holder.getAdapterPosition(), file);
        });
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }
}
