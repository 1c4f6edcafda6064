package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One person row (item_contact_user) with a text action on the right.
 */
public class ContactUserViewHolder {
    public ImageView avatarView;
    public TextView nameView;
    public TextView actionView;

    public ContactUserViewHolder(View view) {
        avatarView = view.findViewById(R.id.iv_icon);
        nameView = view.findViewById(R.id.tv_name);
        // The action text is the layout's tv_remove view, whatever the action is.
        actionView = view.findViewById(R.id.tv_remove);
    }
}
