package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * Row of a file list (item_self_file: icon, name, size, date); title rows have only the name.
 */
public class FileViewHolder {
    public ImageView icon;
    public TextView name;
    public TextView size;
    public TextView date;

    /**
     * On title rows only tv_name exists, so icon, size and date are null there; check them before
     * use.
     */
    public FileViewHolder(View view) {
        icon = view.findViewById(R.id.iv_icon);
        name = view.findViewById(R.id.tv_name);
        size = view.findViewById(R.id.tv_size);
        date = view.findViewById(R.id.tv_date);
    }
}
