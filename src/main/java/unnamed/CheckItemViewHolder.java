/*
 * Holds the check icon, time and info views of one item layout, looked up once so callers can fill
 * them without repeated findViewById calls.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

public class CheckItemViewHolder {
    public ImageView checkView;
    public TextView timeView;
    public TextView infoView;

    public CheckItemViewHolder(View itemView) {
        checkView = itemView.findViewById(R.id.iv_check);
        timeView = itemView.findViewById(R.id.tv_time);
        infoView = itemView.findViewById(R.id.tv_info);
    }
}
