/*
 * Static helper for picking and capturing media. It keeps shared selection state: the selected
 * photos capped at maxSelectCount, the current temporary file, and the video output Uri. It builds
 * albums from a media cursor, compresses images with Luban, and starts the in-app camera or the
 * system video recorder after storage and permission checks. loadMediaBuckets replaces the bucket
 * and clears the selection before filling albums, so earlier selections do not survive a reload.
 * prepareVideoFile or setPhotoFilePath sets photoFile, which getTempFilePath and deleteTempFile
 * then read. startVideoCapture stores the recorder's output Uri in videoUri. All fields are
 * static, so every caller sees and changes the same state.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDCameraActivity;
import com.qd.teamwork.entity.AlbumItem;
import com.qd.teamwork.entity.Photo;
import com.qd.teamwork.entity.QDBucket;
import com.qd.teamwork.view.QDWarnDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class MediaPicker {
    /**
     * Output location handed to the video recorder by startVideoCapture, and replaced on every
     * capture.
     */
    public static Uri videoUri;
    /**
     * Shared by all callers. The order of addition gives the 1-based positions returned by
     * getPhotoPosition.
     */
    public static List<Photo> selectedPhotos = new ArrayList<>();
    /**
     * Set by prepareVideoFile or setPhotoFilePath. It may name a file that has not been written
     * yet.
     */
    public static File photoFile;
    /**
     * Set to 9 in the static initializer. addSelectedPhoto refuses additions once the list has
     * reached it.
     */
    public static int maxSelectCount;
    /**
     * Chooses which all-media album title loadMediaBuckets uses: the pictures-only title when
     * true, the pictures-and-videos title otherwise.
     */
    public static boolean imageOnly;
    public static boolean extraFlag;
    public static QDBucket bucket;
    public static Rationale<List<String>> permissionRationale;

    public static int addSelectedPhoto(Photo photo) {
        // Returns -1 without adding when the list is full; with the default cap of 9, a tenth call
        // fails. Duplicates are not checked, so the same photo can take two slots.
        if (selectedPhotos.size() >= maxSelectCount) {
            return -1;
        }
        selectedPhotos.add(photo);
        return 0;
    }

    public static void clearSelectedPhotos() {
        selectedPhotos.clear();
    }

    public static void deleteTempFile() {
        File file = photoFile;
        if (file != null && file.exists()) {
            // Only deletes the file. photoFile itself is kept, so getTempFilePath returns an empty
            // string afterwards because the file no longer exists.
            photoFile.delete();
        }
    }

    public static int getPhotoPosition(Photo photo) {
        // indexOf gives -1 for a photo that is not selected, so the result is 0 when unselected
        // and 1 for the first selected photo.
        return selectedPhotos.indexOf(photo) + 1;
    }

    public static void loadMediaBuckets(Context context, Cursor cursor) {
        // A new bucket is built on every call, and the selection is cleared because it referred to
        // the previous bucket's photos.
        bucket = new QDBucket();
        clearSelectedPhotos();
        // moveToFirst is false for an empty cursor, so the loop never runs and the bucket stays
        // empty.
        boolean moveToFirst = cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex("_id");
        int columnIndex2 = cursor.getColumnIndex("_data");
        int columnIndex3 = cursor.getColumnIndex("_display_name");
        int columnIndex4 = cursor.getColumnIndex("date_modified");
        int columnIndex5 = cursor.getColumnIndex("mime_type");
        int columnIndex6 = cursor.getColumnIndex("_size");
        int columnIndex7 = cursor.getColumnIndex("duration");
        int columnIndex8 = cursor.getColumnIndex("width");
        int columnIndex9 = cursor.getColumnIndex("height");
        int columnIndex10 = cursor.getColumnIndex("bucket_display_name");
        int columnIndex11 = cursor.getColumnIndex("bucket_id");
        while (moveToFirst) {
            String string = cursor.getString(columnIndex);
            String string2 = cursor.getString(columnIndex2);
            String string3 = cursor.getString(columnIndex3);
            long j = cursor.getLong(columnIndex4);
            String string4 = cursor.getString(columnIndex5);
            // The size column is read as a double and passed to Photo as such.
            double d = cursor.getDouble(columnIndex6);
            long j2 = cursor.getLong(columnIndex7);
            int i = cursor.getInt(columnIndex8);
            int i2 = cursor.getInt(columnIndex9);
            String string5 = cursor.getString(columnIndex10);
            cursor.getString(columnIndex11);
            // A mime type containing "video" picks the video collection: video/mp4 builds the Uri
            // from the video content Uri plus the row id, while image/jpeg uses the images one.
            boolean contains = string4 != null && string4.contains("video");
            Uri withAppendedPath = Uri.withAppendedPath(contains ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, string);
            // Rows without a path or mime type are skipped, but both branches advance the cursor
            // so the loop always moves on.
            if (!TextUtils.isEmpty(string2) && !TextUtils.isEmpty(string4)) {
                Photo photo = new Photo(string, string3, string4, d, j, string2, withAppendedPath, j2, i, i2);
                String string6 = imageOnly ? context.getResources().getString(R.string.all_pic) : context.getResources().getString(R.string.all_pic_video);
                // The all-media album item is added only while bucket.isEmpty() is true. The video
                // and folder album items are added for every kept row.
                if (bucket.isEmpty()) {
                    bucket.addAlbumItem(new AlbumItem(string2, withAppendedPath, string6));
                }
                bucket.addPhoto(string6, photo);
                // A video row lands in three albums (all media, all videos, its folder) and an
                // image row in two.
                if (contains) {
                    String string7 = context.getResources().getString(R.string.all_video);
                    bucket.addAlbumItem(new AlbumItem(string2, withAppendedPath, string7));
                    bucket.addPhoto(string7, photo);
                }
                // The folder album is named by the row's bucket display name, so files from the
                // same folder share one album.
                bucket.addAlbumItem(new AlbumItem(string2, withAppendedPath, string5));
                bucket.addPhoto(string5, photo);
                moveToFirst = cursor.moveToNext();
            } else {
                moveToFirst = cursor.moveToNext();
            }
        }
        // Closes the cursor it was given, so the caller must not read it afterwards.
        cursor.close();
    }

    /**
     * Compresses the image at path str into directory str2 and reports the output file or the
     * error to downloadCallback. Despite the method name, no picker is shown.
     */
    public static void openImagePicker(Context context, String str, String str2, DownloadCallback downloadCallback) {
        Luban.Builder builder = Luban.with(context);
        builder.load(str);
        builder.setTargetDir(str2);
        // Luban's ignoreBy takes a size in KB, so images under 1024 KB are not compressed.
        builder.ignoreBy(1024);
        builder.filter(new CompressionPredicate() {
            // Accepts non-empty paths that are not GIF files
            @Override
            public boolean apply(String path) {
                // Lower-casing lets ".GIF" match as well, so GIFs in any letter case are excluded
                // from compression.
                return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
            }
        });
        builder.setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                downloadCallback.onSuccess(file);
            }

            @Override
            public void onError(Throwable e) {
                downloadCallback.onError(e);
            }
        });
        builder.setRenameListener(new OnRenameListener() {
            // Keeps the file name of the source image
            @Override
            public String rename(String path) {
                return new File(str).getName();
            }
        });
        builder.launch();
    }

    public static void prepareVideoFile() {
        // The name is Video_ plus the current time in milliseconds with a .png suffix, for example
        // Video_1700000000000.png, appended directly to FilePaths.directory.
        String str = FilePaths.directory + "Video_" + System.currentTimeMillis() + ".png";
        photoFile = new File(str);
    }

    public static void removeSelectedPhoto(Photo photo) {
        selectedPhotos.remove(photo);
    }

    public static void setPhotoFilePath(String str) {
        photoFile = new File(str);
    }

    public static String getTempFilePath() {
        File file = photoFile;
        // Returns an empty string when no file was set or the file does not exist yet, so callers
        // test for empty rather than null.
        return (file == null || !file.exists()) ? "" : photoFile.getPath();
    }

    public static String getCapturedPath(Context context) {
        return getTempFilePath();
    }

    public static void startCamera(Context context) {
        startCameraWithPermission(context, false);
    }

    public static void startCameraWithPermission(final Context context, final boolean z) {
        // On Android 11 and later without all-files access, only the storage-manager request is
        // made and the camera does not start in this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            PermissionUtil.requestManageStorage(context);
        } else {
            // The camera activity starts only from the success callback, after camera permission
            // is confirmed.
            PermissionUtil.checkCameraPermission(context, new QDResultCallBack() {
                @Override
                public void onSuccess(Object obj) {
                    MediaPicker.startCameraActivity(context, z);
                }

                @Override
                public void onError(String str) {
                    // The dialog is shown only if the camera or storage permission is still
                    // missing, with 148 and the permission list passed through.
                    if (!AndPermission.hasPermissions(context, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        PermissionUtil.showPermissionDialog(context, 148, "\u76f8\u673a\u548c\u6587\u4ef6\u5b58\u50a8", "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
                    }
                }
            });
        }
    }

    public static void startCameraFromFragment(final Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            PermissionUtil.requestManageStorage(fragment.getContext());
        } else {
            PermissionUtil.checkCameraPermission(fragment.getContext(), new QDResultCallBack() {
                @Override
                public void onSuccess(Object obj) {
                    MediaPicker.startCameraActivityForFragment(fragment);
                }

                @Override
                public void onError(String str) {
                    // Same flow as startCameraWithPermission, using the fragment's context for
                    // every check and dialog.
                    if (!AndPermission.hasPermissions(fragment.getContext(), "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        PermissionUtil.showPermissionDialog(fragment.getContext(), 148, "\u76f8\u673a\u548c\u6587\u4ef6\u5b58\u50a8", "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
                    }
                }
            });
        }
    }

    public static void startCameraActivity(Context context, boolean z) {
        Intent intent = new Intent(context, QDCameraActivity.class);
        // The context is cast to Activity, so a non-activity context throws ClassCastException.
        // The result comes back under request code 102.
        intent.putExtra("isFromChat", z);
        ((Activity) context).startActivityForResult(intent, 102);
    }

    public static void startCameraActivityForFragment(Fragment fragment) {
        // Unlike startCameraActivity, no isFromChat extra is added, and the result goes to the
        // fragment under request code 102.
        fragment.startActivityForResult(new Intent(fragment.getContext(), QDCameraActivity.class), 102);
    }

    public static Uri insertVideoUri(Context context) {
        // Uses the external video collection when storage state is "mounted", otherwise the
        // internal one, and inserts an empty row there. The returned Uri is whatever insert gives
        // back, which can be null.
        return Environment.getExternalStorageState().equals("mounted") ? context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues()) : context.getContentResolver().insert(MediaStore.Video.Media.INTERNAL_CONTENT_URI, new ContentValues());
    }

    public static void startVideoCapture(Fragment fragment, int i) {
        Context context = fragment.getContext();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Without an app that handles video capture, nothing is prepared and a toast is shown
        // instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Above Android 9 the output goes to a new MediaStore row. On older versions a file is
            // prepared and its file Uri is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                videoUri = insertVideoUri(context);
            } else {
                prepareVideoFile();
                videoUri = AndPermission.getFileUri(context, photoFile);
            }
            // Grant read access to the output Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Quality 1 asks for high quality, and the duration limit i is in seconds.
            intent.putExtra("android.intent.extra.videoQuality", 1);
            intent.putExtra("android.intent.extra.durationLimit", i);
            intent.putExtra("output", videoUri);
            ((Activity) context).startActivityForResult(intent, 136);
            return;
        }
        QDUtil.showToast(context, context.getResources().getString(R.string.camera_can_not_open));
    }

    static {
        // Defaults for the shared picker settings, applied once when the class loads.
        imageOnly = false;
        extraFlag = false;
        maxSelectCount = 9;
        // Shows a warning dialog before the permission request goes on
        permissionRationale = new Rationale<List<String>>() {
            @Override
            public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                QDWarnDialog qDWarnDialog = new QDWarnDialog(context);
                qDWarnDialog.setMessage(R.string.permission_warn);
                qDWarnDialog.setSureListener(new QDWarnDialog.SureListener() {
                    @Override
                    public void onSure() {
                        // The pending permission request continues only when the user confirms the
                        // warning dialog.
                        executor.execute();
                    }
                });
                qDWarnDialog.showDialog();
            }
        };
    }
}
