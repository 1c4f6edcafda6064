package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One logged-in device row (item_account_device): platform icon, name, system and login time.
 */
public class DeviceViewHolder {
    public ImageView icon;
    public TextView nameView;
    public TextView osView;
    public TextView timeView;

    /**
     * Each field comes from its id in item_account_device. An id absent there leaves the field
     * null.
     */
    public DeviceViewHolder(View view) {
        icon = view.findViewById(R.id.iv_icon);
        nameView = view.findViewById(R.id.tv_name);
        osView = view.findViewById(R.id.tv_os);
        timeView = view.findViewById(R.id.tv_time);
    }
}
