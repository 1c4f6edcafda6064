/*
 * Finds the views of a person row once and keeps them for rebinding.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One person row (item_contact_user): avatar, name, action text and check icon.
 */
public class ContactViewHolder {
    public ImageView icon;
    public ImageView avatarImage;
    public TextView nameText;
    public TextView removeText;
    public ImageView checkIcon;

    public ContactViewHolder(View view) {
        // icon and avatarImage point to the same ImageView, so either name sets that one avatar.
        icon = avatarImage = view.findViewById(R.id.iv_icon);
        nameText = view.findViewById(R.id.tv_name);
        removeText = view.findViewById(R.id.tv_remove);
        checkIcon = view.findViewById(R.id.iv_check);
    }
}
