package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One icon + label row of the file operation sheets (layout_file_operation_item).
 */
public class FileOperationItem {
    public ImageView icon;
    public TextView label;

    /**
     * A layout without these ids leaves the fields null.
     */
    public FileOperationItem(View view) {
        icon = view.findViewById(R.id.iv_operation_icon);
        label = view.findViewById(R.id.tv_operation_label);
    }
}
