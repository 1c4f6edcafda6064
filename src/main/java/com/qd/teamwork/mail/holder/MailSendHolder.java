package com.qd.teamwork.mail.holder;

import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.qd.teamwork.R;
import com.qd.teamwork.view.FlowLayout;

/**
 * One header row of the compose screen (layout item_mail_send): a label, the chips and input of
 * the addresses (or a spinner for the sender), an add button and an end button.
 */
public class MailSendHolder {
    public TextView tvTag;
    public EditText etContent;
    public FlowLayout flowLayout;
    public ImageView ivAdd, ivEnd;
    public HorizontalScrollView scrollView;
    public Spinner spinner;

    /**
     * Each field stays null when its id is absent from the inflated layout, so check a field
     * before use on a row whose layout may lack that view.
     */
    public MailSendHolder(View view) {
        tvTag = view.findViewById(R.id.tv_tag);
        etContent = view.findViewById(R.id.et_content);
        flowLayout = view.findViewById(R.id.flow_layout);
        ivAdd = view.findViewById(R.id.iv_add);
        ivEnd = view.findViewById(R.id.iv_end);
        scrollView = view.findViewById(R.id.scroll_view);
        spinner = view.findViewById(R.id.spinner);
    }
}
