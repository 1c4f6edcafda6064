/*
 * Caches the time label and the container layout of an account message row so callers can reuse
 * them without repeated lookups.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.teamwork.R;

public class AccountMsgViewHolder {
    public TextView timeText;
    public LinearLayout container;

    public AccountMsgViewHolder(View convertView){
        timeText = convertView.findViewById(R.id.tv_acc_msg_time);
        container = convertView.findViewById(R.id.ll_acc_container);
    }

}
