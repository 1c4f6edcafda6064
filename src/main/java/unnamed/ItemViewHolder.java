/*
 * Caches the icon, more, name, info and secret views and the progress bar of one item layout, so
 * adapters can fill them directly.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qd.teamwork.R;

public class ItemViewHolder {
    public ImageView iconView;
    public ImageView moreView;
    public TextView nameView;
    public TextView infoView;
    public TextView secretView;

    public ProgressBar progressBar;

    /**
     * The no-argument constructor leaves every view field null, so whoever uses it must assign the
     * views before binding data.
     */
    public ItemViewHolder() {
    }

    public ItemViewHolder(View itemView) {
        iconView = itemView.findViewById(R.id.iv_icon);
        ImageView line = itemView.findViewById(R.id.iv_line);
        moreView = itemView.findViewById(R.id.iv_more);
        nameView = itemView.findViewById(R.id.tv_name);
        infoView = itemView.findViewById(R.id.tv_info);
        secretView = itemView.findViewById(R.id.tv_secret);
        LinearLayout contentView = itemView.findViewById(R.id.ll_content);
        progressBar = itemView.findViewById(R.id.pb_item_progress);
    }
}
