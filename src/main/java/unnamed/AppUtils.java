/*
 * Wraps platform services for downloads and version queries. downloadApk queues a system download
 * with a notification, and downloadFile copies an HTTP stream itself and reports failure as an
 * empty path. getVersion and getVersionName read package info through getPackageInfo and return 0
 * or "" when it is missing.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App helpers of the web view's JS bridge: version of this app and downloads asked by the page.
 */
public class AppUtils {

    /**
     * Hands the APK to the system download manager, which shows the progress and opens the
     * finished file from its notification.
     */
    public static void downloadApk(String url, Context context) {
        Uri uri = Uri.parse(url);
        // A URL with no path segment falls back to the name update.apk.
        String name = uri.getLastPathSegment() == null ? "update.apk" : uri.getLastPathSegment();
        // Only the part after the last separator is kept, so the file lands directly in the app's
        // download folder.
        name = new File(name).getName();
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(name);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /**
     * Downloads the file into the public Download folder on the calling (bridge) thread.
     *
     * @return the local path, or "" when the download fails
     */
    public static String downloadFile(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            String name = Uri.parse(url).getLastPathSegment();
            if (name == null) {
                // With no path segment, the current time in milliseconds becomes the file name.
                name = String.valueOf(System.currentTimeMillis());
            }
            name = new File(name).getName();
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The result of mkdirs is not checked; if the folder cannot be made, opening the
            // output fails and the catch returns "".
            dir.mkdirs();
            File file = new File(dir, name);
            // Both streams are closed before the path is returned, and any connection or write
            // error lands in the catch.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                // The connection is released on success and on failure alike.
                connection.disconnect();
            }
        }
    }

    public static long getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns the full long version code, or 0 when package info could not be read.
        return info == null ? 0 : info.getLongVersionCode();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A null here makes both version getters return their fallback of 0 or "".
            return null;
        }
    }
}
