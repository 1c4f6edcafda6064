/*
 * Finds the four views of one item_typeface_detail row once, so an adapter can keep this holder
 * and later set the title, swatch colour, check mark and divider without another findViewById.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One row of TypefaceDetailAdapter (item_typeface_detail): title, colour swatch, check mark and
 * divider.
 */
public class TypefaceDetailHolder {
    public TextView textView;
    public View colorView;
    public ImageView checkIcon;
    public View divider;

    public TypefaceDetailHolder(View view) {
        textView = view.findViewById(R.id.tv_name);
        colorView = view.findViewById(R.id.view_color);
        checkIcon = view.findViewById(R.id.iv_check);
        divider = view.findViewById(R.id.iv_line);
    }
}
