package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * Views of one shift rule row of the check-in screen (layout_punch): title, open-window punch
 * area with the running clock, status, error and note for a posted or missed rule.
 */
public class PunchViewHolder {
    public TextView titleView;
    /**
     * lineView is the row's line image, found at iv_line.
     */
    public ImageView lineView;
    public ImageView clockIcon;
    public View punchLayout;
    public TextView clockView;
    public TextView tipView;
    public View punchButton;
    public TextView statusView;
    public View abnormalView;
    public TextView errorView;
    public View noteButton;

    /**
     * Each view is looked up once; an id missing from the layout leaves its field null and fails
     * only when that field is used.
     */
    public PunchViewHolder(View itemView) {
        titleView = itemView.findViewById(R.id.tv_title);
        lineView = itemView.findViewById(R.id.iv_line);
        clockIcon = itemView.findViewById(R.id.iv_clock);
        punchLayout = itemView.findViewById(R.id.layout_punch);
        clockView = itemView.findViewById(R.id.tv_clock);
        tipView = itemView.findViewById(R.id.tv_tip);
        punchButton = itemView.findViewById(R.id.btn_punch);
        statusView = itemView.findViewById(R.id.tv_status);
        abnormalView = itemView.findViewById(R.id.layout_abnormal);
        errorView = itemView.findViewById(R.id.tv_error);
        noteButton = itemView.findViewById(R.id.btn_note);
    }
}
