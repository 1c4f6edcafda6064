package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/** Header row with a user's avatar, name, a subtitle line and a count. */
public class UserHeaderView {
    public ImageView avatar;
    public TextView nameText;
    public TextView subtitle;
    public TextView countText;

    /**
     * Each view is found once by id; a view the layout lacks stays null.
     */
    public UserHeaderView(View view) {
        avatar = view.findViewById(R.id.iv_avatar);
        nameText = view.findViewById(R.id.tv_name);
        subtitle = view.findViewById(R.id.tv_subtitle);
        countText = view.findViewById(R.id.tv_count);
    }
}
