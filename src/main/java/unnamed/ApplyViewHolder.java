package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One row of ApplyAdapter (item_application, or item_contact_title for a title row, where only
 * name is found).
 */
public class ApplyViewHolder {
    public ImageView avatar;
    public TextView name;
    public TextView validation;
    public TextView actionButton;
    // QDSearchRemoteAdapter's names for the same views
    public ImageView avatarView;
    public TextView nameView;
    public TextView descView;
    // QDServiceAccountAddAdapter's section header
    public TextView headerView;

    /**
     * On item_contact_title only name is found, and the other fields stay null.
     */
    public ApplyViewHolder(View view) {
        avatar = view.findViewById(R.id.iv_icon);
        name = view.findViewById(R.id.tv_name);
        validation = view.findViewById(R.id.tv_subject);
        actionButton = view.findViewById(R.id.tv_action);
        // The alias fields hold the same view objects, so a write through either name changes the
        // same view.
        avatarView = avatar;
        nameView = name;
        descView = validation;
        headerView = view.findViewById(R.id.tv_header);
    }
}
