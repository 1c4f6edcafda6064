/*
 * Shows scanned text from the "info" extra, labelled as a website when it starts with http and as
 * plain text otherwise. The visit button, shown only for websites, opens the text through
 * FileUtils.openUrl. The copy button puts the text on the clipboard.
 */
package com.qd.teamwork.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import unnamed.FileUtils;

public class QDScanResultActivity extends QDBaseActivity implements View.OnClickListener {
    public TextView titleView;
    public TextView contentView;
    public Button visitButton;
    public Button copyButton;
    public String info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        initTitleView();
        initView();
        tvTitleBack.setText(R.string.scan_result);
        info = getIntent().getStringExtra("info");
        // The check ignores case and looks only at the prefix, so text beginning "Http" or "HTTPS"
        // counts as a website, while an empty string is treated as text.
        if (!info.isEmpty() && info.toLowerCase().startsWith("http")) {
            titleView.setText(R.string.str_website);
            visitButton.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(R.string.str_text);
            visitButton.setVisibility(View.GONE);
        }
        contentView.setText(info);
        visitButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }

    public final void initView() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        visitButton = findViewById(R.id.btn_visit);
        copyButton = findViewById(R.id.btn_copy);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_visit:
                FileUtils.openUrl(context, info);
                break;

            case R.id.btn_copy:
                copyToClipboard();
                break;

            default:
                break;
        }
    }

    public final void copyToClipboard() {
        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // "Label" is the clip's description, not the copied text. The full info string is what
        // gets copied.
        clip.setPrimaryClip(ClipData.newPlainText("Label", info));
        QDUtil.showToast(context, "已复制到剪切板");
    }
}
