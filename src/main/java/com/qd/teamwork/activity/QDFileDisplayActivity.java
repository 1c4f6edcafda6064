/*
 * Passes a downloaded file on to another screen for display. It sets the title from the title
 * extra, or from the file name when that extra is empty, and makes sure a TbsReaderTemp folder
 * exists in external storage. It then starts QDFileDisplayThirdActivity with the path and title
 * and finishes itself.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanix.base.util.QDLog;
import com.qd.teamwork.R;

import java.io.File;

import unnamed.FileUtils;
import unnamed.MultiClickListener;

public class QDFileDisplayActivity extends QDBaseActivity {

    public String filePath;

    public TextView pathView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        initTitleView();
        FrameLayout container = findViewById(R.id.frame_layout);
        pathView = findViewById(R.id.tv_path);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        filePath = getIntent().getStringExtra("filePath");
        String info = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(info)) {
            // With no title, the last path segment is used; for example,
            // /sdcard/Download/report.pdf gives report.pdf, and a path with no slash gives index
            // -1, so the whole string is shown.
            int index = filePath.lastIndexOf("/");
            tvTitleBack.setText(filePath.substring(index + 1));
        } else {
            tvTitleBack.setText(info);
        }
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.mipmap.ic_title_more);

        String tempFilePath = Environment.getExternalStorageDirectory()
                + File.separator + "TbsReaderTemp";
        File bsReaderTemp = new File(tempFilePath);
        pathView.setText("文件已下载至" + filePath);
        // mkdir creates only the last directory level and returns false if it cannot; a failure is
        // logged and display still goes ahead.
        if (!bsReaderTemp.exists()) {
            QDLog.d("TAG", "准备创建/storage/emulated/0/TbsReaderTemp！！");
            boolean mkdir = bsReaderTemp.mkdir();
            if (!mkdir) {
                QDLog.e("TAG", "创建/storage/emulated/0/TbsReaderTemp失败！！！！！");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", tempFilePath);
        // The title is forwarded as fileInfo, and the next screen shows it in place of the file
        // name when it is non-empty.
        Intent intent = new Intent(context, QDFileDisplayThirdActivity.class);
        intent.putExtra("filePath", filePath);
        intent.putExtra("fileInfo", info);
        startActivity(intent);
        finish();
        ivTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                FileUtils.openFile(context, filePath);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
