/*
 * Turns a Uri returned by a picker into a file path on the device. getFileAbsolutePath handles
 * file Uris directly and sorts document Uris by provider authority. It then asks getDataColumn for
 * the `_data` column, either on the resolved media or downloads Uri or on a plain content Uri.
 * When no path comes back, or the path does not exist on disk, it falls back to copyToCache, which
 * streams the content into the app cache directory and returns the copy's path. Every failing step
 * yields null rather than throwing.
 */
package com.qd.teamwork.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 由选择器返回的 Uri 得到文件的绝对路径。文档、媒体库和下载的 Uri 按 _data 列解析；
 * 查不到路径时把内容复制到缓存目录并返回副本路径；都不行时返回 null。
 */
public class UriUtils {

    /**
     * The result is either a path that exists on disk or whatever copyToCache returns, possibly
     * null. Example: external storage document id "primary:DCIM/a.jpg" becomes the external
     * storage directory + "/DCIM/a.jpg".
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries its path, so it is returned without the existence check that
        // the other branches get.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form "type:rest". split[0] is the volume or media type and
            // split[1] the remainder; an id without a colon gives a one-element array.
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is mapped to a path; ids on other volumes leave path
                // null and end in the copy.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries the path after its 4-character prefix, e.g.
                // "raw:/storage/x.pdf" gives "/storage/x.pdf".
                if (docId.startsWith("raw:")) {
                    path = docId.substring(4);
                } else if (split.length == 1 && android.text.TextUtils.isDigitsOnly(docId)) {
                    path = getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                }
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // An id such as "image:42" selects the image table and queries the row with
                // `_id=42`; an unknown type leaves contentUri null and skips the query.
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null) {
                    path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A content Uri that is not a document Uri is queried directly for its `_data` column.
            path = getDataColumn(context, uri, null, null);
        }
        // A `_data` value can name a file that is not present, so only an existing file is
        // returned; otherwise the content is copied.
        if (path != null && new File(path).exists()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Returns the first row's `_data` string, or null when there is no cursor, no row, or an
     * exception such as a missing column.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String copyToCache(Context context, Uri uri) {
        String name = null;
        // The display name is preferred and the last path segment is the fallback; with neither
        // there is nothing to name the copy, so null is returned.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            return null;
        }
        // getName strips any directory part, so "a/b.pdf" is written as "b.pdf" directly in the
        // cache directory. A later copy with the same name replaces the earlier one.
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            // The content is copied in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
