/*
 * Shows a downloaded file as an icon and a name, with a button that opens it through
 * FileUtils.openFile. The icon is chosen from the file name. The name shown is the fileInfo extra
 * when that is non-empty, and otherwise the file's own name.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

import java.io.File;

import unnamed.FileUtils;

public class QDFileDisplayThirdActivity extends QDBaseActivity {

    public ImageView iconView;

    public TextView nameView;

    public Button openButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display_third);
        initTitleView();
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        openButton = findViewById(R.id.btn_open);
        final String filePath = getIntent().getStringExtra("filePath");
        String s = getIntent().getStringExtra("fileInfo");
        // filePath must not be null, because the File constructor throws NullPointerException on a
        // null path.
        File file = new File(filePath);
        int iconResource = FileUtils.getIconResource(context, file.getName());
        iconView.setImageResource(iconResource);
        if (!TextUtils.isEmpty(s)) {
            nameView.setText(s);
        } else {
            nameView.setText(file.getName());
        }
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openFile(context, filePath);
            }
        });
    }
}
