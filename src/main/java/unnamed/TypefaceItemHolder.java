/*
 * Caches the icon, name, subject, remove-label and check-mark views found by id in one inflated
 * row, so callers reach them through fields.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

public class TypefaceItemHolder {

    public ImageView icon;

    public TextView nameText;

    public TextView subjectText;

    public TextView removeText;

    public ImageView checkIcon;

    /**
     * Any id absent from the row's layout leaves its field null, since findViewById returns null
     * when nothing matches.
     */
    public TypefaceItemHolder(View convertView) {
        icon = convertView.findViewById(R.id.iv_icon);
        nameText = convertView.findViewById(R.id.tv_name);
        subjectText = convertView.findViewById(R.id.tv_subject);
        removeText = convertView.findViewById(R.id.tv_remove);
        checkIcon = convertView.findViewById(R.id.iv_check);
        ImageView viewById = convertView.findViewById(R.id.iv_line);
    }
}
