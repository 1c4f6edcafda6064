/*
 * Looks up the five text views of an attendance picker row once in the constructor, so that
 * refilling a reused row needs no new lookups.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.qd.teamwork.R;

/** Row of the attendance group picker: name and two label/value lines. */
public class AttendanceViewHolder {
    public TextView nameView;
    public TextView firstLabelView;
    public TextView firstValueView;
    public TextView secondLabelView;
    public TextView secondValueView;

    public AttendanceViewHolder(View view) {
        nameView = view.findViewById(R.id.tv_name);
        firstLabelView = view.findViewById(R.id.tv_first_label);
        firstValueView = view.findViewById(R.id.tv_first_value);
        secondLabelView = view.findViewById(R.id.tv_second_label);
        secondValueView = view.findViewById(R.id.tv_second_value);
    }
}
