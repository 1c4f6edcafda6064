package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/** Row of the sign summary: a member's avatar, name, department and sign count. */
public class SummaryViewHolder {
    public ImageView avatar;
    public TextView name;
    public TextView dept;
    public TextView count;

    /**
     * Each view is looked up once by id; a view the layout lacks stays null.
     */
    public SummaryViewHolder(View view) {
        avatar = view.findViewById(R.id.iv_avatar);
        name = view.findViewById(R.id.tv_name);
        dept = view.findViewById(R.id.tv_dept);
        count = view.findViewById(R.id.tv_count);
    }
}
