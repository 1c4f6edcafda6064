package unnamed;

import android.view.View;
import android.widget.TextView;

import com.qd.teamwork.R;

/** Row of a month's record list: the day and its clock times. */
public class RecordItemHolder {
    public TextView titleView;
    public TextView infoView;

    /**
     * RecordDetailAdapter keeps this holder as the row view's tag.
     */
    public RecordItemHolder(View view) {
        titleView = view.findViewById(R.id.tv_title);
        infoView = view.findViewById(R.id.tv_info);
    }
}
