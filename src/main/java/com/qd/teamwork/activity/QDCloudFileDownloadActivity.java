/*
 * Shows one cloud file passed in the cloud extra, with its icon, its name and any partial
 * progress, and downloads it when the button is tapped. downloadCloudFile opens a complete local
 * copy directly. Otherwise it hides the button and has QDCloudFileManager write to the md5-named
 * local path while the progress bar follows the callback. After a successful download the button
 * reads as open, so the next tap finds the complete file and opens it.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.http.QDCloudFileManager;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDCloud;

import java.io.File;

import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.MultiClickListener;

/**
 * Shows a cloud file and downloads it; once downloaded the button opens the file.
 */
public class QDCloudFileDownloadActivity extends QDBaseActivity {

    public ImageView iconView;
    public TextView nameView;
    public ProgressBar progressBar;
    public Button downloadButton;

    public QDCloud cloud;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_file_download);
        initTitleView();
        initView();
        tvTitleBack.setText(R.string.cloud_file_detail);

        cloud = getIntent().getParcelableExtra("cloud");
        getIntent().getIntExtra("power", 0);
        // readLength is nonzero only when a partial local copy was found before this screen
        // opened. Multiplying by 100 before dividing keeps the integer percentage: 250 of 1000
        // bytes gives 25, where dividing first would give 0.
        if (cloud.getReadLength() != 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int) (100 * cloud.getReadLength() / cloud.getSize()));
        }

        iconView.setImageResource(FileUtils.getFileIcon(context, cloud.getName()));
        nameView.setText(cloud.getName());

        downloadButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Disabled before the work starts so repeated taps do not begin a second download;
                // every outcome of downloadCloudFile enables it again.
                downloadButton.setEnabled(false);
                downloadCloudFile();
            }
        });
    }

    public final void initView() {
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        TextView sizeView = findViewById(R.id.tv_info);
        progressBar = findViewById(R.id.pb_cf_bar);
        downloadButton = findViewById(R.id.btn_download);
    }

    /**
     * Opens the finished local copy if there is one, otherwise starts (or resumes) the download
     */
    public final void downloadCloudFile() {
        // Uses the same md5 plus suffix naming that the cloud home screen checks, so a copy
        // downloaded here is found there next time.
        String localPath = FilePaths.CLOUD_PATH + cloud.getMd5() + FileUtils.getFileSuffix(cloud.getName());
        File targetFile = new File(localPath);
        // A finished file already on disk is opened without downloading; a partial one is resumed.
        if (targetFile.exists() && targetFile.length() == cloud.getSize()) {
            downloadButton.setEnabled(true);
            FileUtils.openLocalFile(context, localPath, cloud.getName());
        } else {
            downloadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Passes the bytes already present as readLength, along with the expected size, the
            // url and the md5 key.
            QDCloudFileManager.getInstance().downloadFile(cloud.getMd5(), localPath, cloud.getUrl(), cloud.getSize(),
                    cloud.getReadLength(), new QDFileDownLoadCallBack() {
                        @Override
                        public void onDownLoadSuccess(String filePath) {
                            downloadButton.setEnabled(true);
                            downloadButton.setVisibility(View.VISIBLE);
                            // Only the label changes; the same listener calls downloadCloudFile
                            // again, which now finds a complete file and opens it.
                            downloadButton.setText(R.string.cloud_open_file);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onDownLoadFailed(String msg) {
                            // On failure the button returns with its old label so the download can
                            // be tried again.
                            downloadButton.setEnabled(true);
                            QDUtil.showToast(context, R.string.file_download_failed);
                            downloadButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onDownLoading(int progress) {
                            progressBar.setProgress(progress);
                        }
                    });
        }
    }
}
