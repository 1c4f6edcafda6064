/*
 * Holds the views of one row in the move-to-folder list, looked up once from the inflated row so
 * they can be reused. They are an icon, the name, a status text, an action icon, and the image at
 * iv_arrow held as progressView.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One row of the move-to-folder list (item_file_or_folder_trans).
 */
public class FileTransViewHolder {
    public ImageView iconView;
    public TextView nameText;
    public TextView statusView;
    public ImageView actionView;
    public ImageView progressView;

    public FileTransViewHolder(View view) {
        iconView = view.findViewById(R.id.iv_icon);
        nameText = view.findViewById(R.id.tv_name);
        statusView = view.findViewById(R.id.tv_status);
        actionView = view.findViewById(R.id.iv_action);
        progressView = view.findViewById(R.id.iv_arrow);
    }
}
