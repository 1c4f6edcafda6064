package com.qd.teamwork.mail.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * One row of the mail drawer or the folder popup (layout item_mail_menu): icon, name, count,
 * arrow, a function text and a divider line.
 */
public class MailHolder {
    public ImageView ivIcon, ivArrow, ivLine;
    public TextView tvName, tvInfo, tvFunc;

    /**
     * findViewById gives null for an id the inflated layout lacks, and that field stays null.
     */
    public MailHolder(View view) {
        ivIcon = view.findViewById(R.id.iv_icon);
        ivArrow = view.findViewById(R.id.iv_arrow);
        ivLine = view.findViewById(R.id.iv_line);
        tvName = view.findViewById(R.id.tv_name);
        tvInfo = view.findViewById(R.id.tv_info);
        tvFunc = view.findViewById(R.id.tv_func);
    }
}
