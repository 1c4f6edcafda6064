/*
 * Downloads a zipped update package through the system DownloadManager, shows its percentage in a
 * waiting dialog, then unpacks it and hands the APK inside to the installer. startDownload must
 * run first: it sets downloadType, versionCode, zipPath, downloadManager and downloadId, which the
 * polling runnable, the completion receiver and installDownloadedApk all read. Progress is polled
 * every second and also checked on the DOWNLOAD_COMPLETE broadcast, and both paths go through
 * queryDownloadStatus. On failure, and for type 1 after install is granted, a dialog closes the
 * host, so the context must be an Activity.
 */
package com.qd.teamwork.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.view.QDWaitingDialog;
import com.qd.teamwork.view.QDWarnDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.FilePaths;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.install.InstallRequest;
import com.yanzhenjie.permission.AndPermission;

/**
 * 下载器
 */

public class DownloadUtils {
    /**
     * Fetched lazily in startDownload; queryDownloadStatus dereferences it, so it must not run
     * before startDownload.
     */
    public DownloadManager downloadManager;
    /**
     * Created with the constructing thread's Looper; it drives the one-second progress poll.
     */
    public Handler handler = new Handler();
    public QDWaitingDialog waitingDialog;
    public long downloadId;
    public Context context;
    /**
     * When 1, the granted install is followed by a dialog that finishes the Activity, so the app
     * cannot be used without updating.
     */
    public int downloadType;
    /**
     * Built from the version, e.g. version "3.2" gives downloadDir + "WorkPro_3.2.zip".
     */
    public String zipPath;
    public String versionCode;

    public DownloadUtils(Context context) {
        this.context = context;
        waitingDialog = new QDWaitingDialog(context);
    }


    /**
     * Reschedules itself every second until a success or failure status removes it.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The next poll is posted first, so a finished or failed download's removeCallbacks
            // cancels it.
            handler.postDelayed(progressRunnable, 1000);
            queryDownloadStatus();
        }
    };

    /**
     * Reads the single row for downloadId; pending and paused statuses match no case and leave the
     * dialog unchanged.
     */
    public final void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_RUNNING:
                    long download = c.getLong(c
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = c.getLong(c
                            .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // Multiplying before dividing keeps the percentage from truncating to 0, e.g.
                    // 2,500,000 of 10,000,000 bytes gives 25.
                    long progress = download * 100 / total;
                    waitingDialog.setMessage("正在下载(" + progress + "/100)%....");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    waitingDialog.dismissDialog();
                    // Stops the poll so the poll does not install a second time.
                    handler.removeCallbacks(progressRunnable);
                    installDownloadedApk(versionCode);
                    break;
                case DownloadManager.STATUS_FAILED:
                    waitingDialog.dismissDialog();
                    handler.removeCallbacks(progressRunnable);
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    // The completion receiver is unregistered only on this path.
                    context.unregisterReceiver(downloadReceiver);
                    QDWarnDialog warnDialog = new QDWarnDialog(context);
                    warnDialog.setContent("下载包失败");
                    warnDialog.setOnSureListener(new QDWarnDialog.SureListener() {
                        @Override
                        public void onSure() {
                            ((Activity) context).finish();
                        }
                    });
                    warnDialog.showDialog();
                    break;
            }
        }
        c.close();
    }


    public final void installApk(String path) {
        InstallRequest installTask = AndPermission.with(context)
                .install();
        installTask.file(new File(path));
        installTask.onGranted(new Action<File>() {
            @Override
            public void onAction(File apk) {
                if (downloadType == 1) {
                    QDWarnDialog warnDialog = new QDWarnDialog(context);
                    warnDialog.setContent("请先安装更新包");
                    warnDialog.setOnSureListener(new QDWarnDialog.SureListener() {
                        @Override
                        public void onSure() {
                            ((Activity) context).finish();
                        }
                    });
                    warnDialog.showDialog();
                }
            }
        });
        installTask.start();
    }

    /**
     * Extracts into a folder named after the version beside the zip, e.g. WorkPro_3.2; an existing
     * folder is reused without unzipping again.
     */
    public final void installDownloadedApk(String version) {
        String folderPath = FilePaths.downloadDir + "WorkPro_" + version;
        File file = new File(folderPath);
        if (!file.exists()) {
            unzip(zipPath, folderPath);
        }
        File[] files = file.listFiles();
        String unzipApkPath = "";
        if (files != null) {
            // Matches the extension case-insensitively; if several APKs exist, the last one in the
            // listing wins.
            for (File value : files) {
                if (value.getName().toLowerCase().endsWith(".apk")) {
                    unzipApkPath = value.getAbsolutePath();
                }
            }
        }
        // Nothing installable was extracted, so the user gets a toast and no install is attempted.
        if (TextUtils.isEmpty(unzipApkPath) || !new File(unzipApkPath).exists()) {
            QDUtil.showToast(context, R.string.im_downloading_unzip_failed);
            return;
        }
        installApk(unzipApkPath);
        // The zip is only marked for removal when the JVM exits normally, not deleted now.
        new File(zipPath).deleteOnExit();
    }

    /**
     * Does not read the download id from the intent; it always re-queries this object's
     * downloadId.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryDownloadStatus();
        }
    };

    /***
     * zip 解压
     */
    public static void unzip(final String zipPath, final String outputDirectory) {
        // Streams each entry under outputDirectory; any exception is only printed, leaving
        // whatever was already extracted in place.
        try {
            InputStream in = new FileInputStream(zipPath);
            ZipInputStream zin = new ZipInputStream(in);
            File outputDir = new File(outputDirectory);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    //  为文件目录
                    String outputPath = ze.getName();
                    // Directory entry names end in a separator, e.g. "lib/" becomes "lib".
                    outputPath = outputPath.substring(0, outputPath.length() - 1);
                    File file = new File(outputDirectory + File.separator + outputPath);
                    // Entries whose resolved path falls outside the output directory are skipped.
                    if (!isInsideDirectory(outputDir, file)) {
                        continue;
                    }
                    //  创建文件夹

                    file.mkdirs();
                } else {
                    //  输出文件路径信息   文件路径（压缩包内路径）
                    File file = new File(outputDirectory + File.separator + ze.getName());
                    if (!isInsideDirectory(outputDir, file)) {
                        continue;
                    }
                    if (!file.exists()) {
                        // Missing parent folders are created first so a file entry can appear
                        // before its directory entry.
                        File parentFile = file.getParentFile();

                        parentFile.mkdirs();
                        file.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    int b = 0;
                    // Copies the current entry in 1024-byte chunks; read returns -1 at the end of
                    // this entry, not of the whole zip.
                    byte[] buffer = new byte[1024];
                    while ((b = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, b);
                        out.flush();
                    }
                    out.close();
                }
            }
            zin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links; adding the separator stops a sibling match,
     * e.g. base /d/WorkPro_1 would otherwise accept /d/WorkPro_10/x.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * type is kept in downloadType; fileSize is the expected byte length of the zip.
     */
    public void startDownload(String url, String version, int type, long fileSize) {
        downloadType = type;
        versionCode = version;
        zipPath = FilePaths.downloadDir + "WorkPro_" + version + ".zip";
        File file = new File(zipPath);
        // A zip already on disk with exactly the expected non-zero length skips the download and
        // goes straight to unzip and install.
        if (file.exists() && file.length() > 0 && file.length() == fileSize) {
            installDownloadedApk(version);
            return;
        }
        waitingDialog.setMessage("正在下载(0/100)%....");
        waitingDialog.showDialog();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("正在下载文件");
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(Uri.fromFile(file));
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if (downloadManager != null) {
            downloadId = downloadManager.enqueue(request);
        }
        // First progress poll runs one second after enqueueing.
        handler.postDelayed(progressRunnable, 1000);
        // This action string is the value of DownloadManager.ACTION_DOWNLOAD_COMPLETE, so the
        // receiver fires when the system reports a finished download.
        context.registerReceiver(downloadReceiver,
                new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }


}
