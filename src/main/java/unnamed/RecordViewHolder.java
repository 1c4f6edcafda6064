package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/** Row of a field sign-in record: place, time, note and the first photo. */
public class RecordViewHolder {
    public TextView area;
    public TextView time;
    public TextView note;
    public ImageView image;

    /**
     * Views are looked up once; an id missing from the layout leaves its field null.
     */
    public RecordViewHolder(View view) {
        area = view.findViewById(R.id.tv_area);
        time = view.findViewById(R.id.tv_time);
        note = view.findViewById(R.id.tv_note);
        image = view.findViewById(R.id.iv_image);
    }
}
