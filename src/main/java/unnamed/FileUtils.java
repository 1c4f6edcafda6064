package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDStringUtil;
import com.eldanix.base.util.QDUtil;
import com.eldanix.base.util.encrypt.QDSHA;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.ScheduleEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's shared helpers: units, server URLs, opening files and pages, the login's permission
 * bits, file types and icons, audio routing, small saved states and date labels.
 * <p>
 * Permission bits come from the login config (QDLoginInfo.config, the raw login props): the imace
 * prop holds "cflag" (QDAceConfig.C_FLAG_*, through QDUtil.isMatchCFlag), "msgace"
 * (QDAceConfig.MSG_ACE_*, set = banned), "profileview" (QDAceConfig.PROFILE_VIEW_*, set =
 * visible; absent = all visible) and "profileedit" (QDAceConfig.PROFILE_EDIT_BAN_*). Modes and
 * limits come from its client_ext prop, the WPS file service from the extserver server info.
 */
public class FileUtils {

    private static final String PREFS = "qd_app";

    // ---- units

    /** Day of the week of a calendar day, 0 = Sunday ... 6 = Saturday. */
    public static int getWeek(com.haibin.calendarview.Calendar c) {
        // The calendar library's month is 1-based and java.util.Calendar's is 0-based, hence the
        // -1. DAY_OF_WEEK runs from 1 = Sunday, so subtracting 1 gives 0 = Sunday.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(c.getYear(), c.getMonth() - 1, c.getDay());
        return cal.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5f rounds to nearest only for positive values: 10 dp at density 2.75 is 27.5,
        // which gives 28 px. Negative values round toward zero: -10 dp at 2.6 gives -25, not -26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * The long is widened to float, which loses precision above 2^24.
     */
    public static int dip2pxLong(Context context, long dp) {
        return dp2px(context, dp);
    }

    /** The px gap between the tiles of a combined group avatar. */
    public static int getAvatarLayout(Context context, float gapDp) {
        return dp2px(context, gapDp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        // Unrounded, for drawing where fractions matter.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(Context context, float sp) {
        // Same +0.5f rounding as dp2px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return spToPx(context, sp);
    }

    // ---- sizes and durations

    /** 512 -> "512 B", 1536 -> "1.5 KB", 1572864 -> "1.5 MB". */
    public static String formatFileSize(long size) {
        // Below 1024 there are no decimals: 1023 gives "1023 B", and 1024 gives "1.0 KB".
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // The unit is capped at TB, so 2^60 bytes shows as "1048576.0 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps "." as the decimal sign whatever the device language.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        // Fractions of a second are dropped: 59999 ms gives "00:59", and 3600000 gives "1:00:00".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatVideoDuration(long millis) {
        return formatDuration(millis);
    }

    /** Whole seconds of a voice clip given in milliseconds. */
    public static String formatVoiceSeconds(long millis) {
        // Truncated, not rounded: 1999 gives "1".
        return String.valueOf(millis / 1000);
    }

    // ---- server URLs

    /** The web server (serverinfo "21", else the login server's port 8002), without a trailing "/". */
    public static String getServerUrl() {
        String host = QDLoginInfo.getInstance().getWebFileServer();
        if (TextUtils.isEmpty(host)) {
            host = "http://" + QDLoginInfo.getInstance().getLoginServer() + ":8002";
        }
        if (!host.startsWith("http")) {
            host = "http://" + host;
        }
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    public static String getBaseUrl() {
        return getServerUrl();
    }

    public static String getFileServerUrl() {
        return getServerUrl();
    }

    public static String getFileUrlPrefix() {
        return getServerUrl();
    }

    public static String getDefaultFileServer() {
        return getServerUrl();
    }

    /** The WPS file service of the extserver server info ("wps_server"), or "". */
    public static String getFileServiceUrl() {
        JsonObject ext = parse(QDLoginInfo.getInstance().getExtServer());
        return ext != null && ext.has("wps_server") ? ext.get("wps_server").getAsString() : "";
    }

    /** Fills the "[webserver]" placeholder; a relative URL stays relative. */
    public static String formatUrl(String url) {
        // Null becomes "". Every occurrence of the placeholder is replaced.
        return url == null ? "" : url.replace("[webserver]", getServerUrl());
    }

    /** A server path ("/upload/a.png" or "upload/a.png") as a full URL; full and local URLs stay. */
    public static String toFullUrl(String url) {
        url = formatUrl(url);
        if (TextUtils.isEmpty(url) || url.contains("://")) return url;
        return getServerUrl() + (url.startsWith("/") ? "" : "/") + url;
    }

    public static String getFileUrl(String url) {
        return toFullUrl(url);
    }

    public static String getFullUrl(String url) {
        return toFullUrl(url);
    }

    public static String getImageUrl(String url) {
        return toFullUrl(url);
    }

    public static String getDownloadUrl(String url) {
        return toFullUrl(url);
    }

    public static String toDownloadUrl(String url) {
        return toFullUrl(url);
    }

    public static String toPreviewUrl(String url) {
        return toFullUrl(url);
    }

    public static String getAbsoluteUrl(String url) {
        return toFullUrl(url);
    }

    public static String normalizeUrl(String url) {
        return toFullUrl(url);
    }

    public static String buildWebUrl(String url) {
        return toFullUrl(url);
    }

    public static String buildAvUrl(String url) {
        return toFullUrl(url);
    }

    public static String formatIcon(String icon) {
        return toFullUrl(icon);
    }

    /** The download URL of a file: its full URL. */
    public static String getFileName(String url) {
        return toFullUrl(url);
    }

    /** The full URL with non-ASCII characters and spaces percent-encoded. */
    public static String encodeUrl(String url) {
        // The listed characters stay as they are so the URL's structure and existing %-escapes
        // survive; a space becomes %20.
        return Uri.encode(toFullUrl(url), ":/?&=%#@+,;");
    }

    /** A Glide model for a file on the web server, sent with the same headers as QDFileManager. */
    public static GlideUrl toGlideUrl(String url) {
        // The timestamp is in seconds. One read feeds both the signed authen header and the
        // timestamp header, so they always agree. The headers are fixed when this model is built.
        long timestamp = System.currentTimeMillis() / 1000;
        return new GlideUrl(toFullUrl(url), new LazyHeaders.Builder()
                .addHeader("authen", QDSHA.SHA256(QDLoginInfo.getInstance().getSsid() + timestamp))
                .addHeader("platform", "5")
                .addHeader("uid", QDLoginInfo.getInstance().getUserId())
                .addHeader("timestamp", String.valueOf(timestamp))
                .build());
    }

    // ---- opening pages and files

    /** Opens a page in the app's web screen (QDWebActivity, named so this helper needs no screen to build); an app link (qdim://...) goes to its screen. */
    public static void openUrl(Context context, String url) {
        // Any URL starting with "qdim" goes to the system instead of the web screen. A null URL
        // reaches the web screen as "".
        if (url != null && url.startsWith("qdim")) {
            openUrlExternal(context, url);
            return;
        }
        Intent intent = new Intent(context, com.qd.teamwork.activity.QDWebActivity.class);
        intent.putExtra("webUrl", toFullUrl(url));
        context.startActivity(intent);
    }

    public static void openUrl(Fragment fragment, String url) {
        // requireContext throws IllegalStateException when the fragment is not attached.
        openUrl(fragment.requireContext(), url);
    }

    public static void openWebPage(Context context, String url) {
        openUrl(context, url);
    }

    /** Opens a page in the phone's browser. */
    public static void openUrlExternal(Context context, String url) {
        try {
            // The URL passes through toFullUrl first, so a server path opens on the web server.
            // Only ActivityNotFoundException is caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(toFullUrl(url))));
        } catch (ActivityNotFoundException e) {
            QDUtil.showToast(context, R.string.no_app_to_open);
        }
    }

    /** An app link (qdim://...) goes to the screen that handles it; other links open as pages. */
    public static void openLink(Context context, String url) {
        if (url != null && url.startsWith("qdim")) {
            openUrlExternal(context, url);
        } else {
            openUrl(context, url);
        }
    }

    /** A work-tab target: type 2 opens in the browser, the rest as openLink. */
    public static void openTarget(Context context, String url, int targetType) {
        // Type 2 goes straight to the browser, skipping the qdim check.
        if (targetType == 2) {
            openUrlExternal(context, url);
        } else {
            openLink(context, url);
        }
    }

    public static void openFile(Context context, String path) {
        // The path doubles as the name, so the type comes from the path's extension.
        openLocalFile(context, path, path);
    }

    /**
     * Opens a local file in another app (ACTION_VIEW through the FileProvider
     * "<package>.fileprovider"); the type is taken from name's extension.
     */
    public static void openLocalFile(Context context, String path, String name) {
        File file = new File(path);
        // A missing file only shows a toast.
        if (!file.exists()) {
            QDUtil.showToast(context, R.string.file_not_exist);
            return;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(name));
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // The read grant lets the receiving app open the content URI. NEW_TASK allows starting
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            QDUtil.showToast(context, R.string.no_app_to_open);
        }
    }

    // ---- file names and types

    /** "a.PDF" -> "pdf"; "" without a dot. */
    private static String getExtension(String name) {
        // Null gives "". A dot before the last "/" belongs to a folder, so "a.b/c" gives "". A
        // trailing dot gives "", and ".bashrc" gives "bashrc".
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** "a.pdf" -> ".pdf"; "" without a dot. */
    public static String getFileSuffix(String name) {
        String ext = getExtension(name);
        // "a.PDF" gives ".pdf"; "a" gives "".
        return ext.isEmpty() ? "" : "." + ext;
    }

    /**
     * EDIT_TYPES is a subset of PREVIEW_TYPES: pdf and txt can be previewed but not edited.
     */
    private static final List<String> EDIT_TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "et", "dps");
    private static final List<String> PREVIEW_TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "et", "dps", "pdf", "txt");

    /** Whether the online preview (WPS) takes the file. */
    public static boolean isPreviewable(String name) {
        return PREVIEW_TYPES.contains(getExtension(name));
    }

    public static boolean isPreviewSupported(String name) {
        return isPreviewable(name);
    }

    public static boolean canPreview(String name) {
        return isPreviewable(name);
    }

    public static boolean isOnlinePreviewType(String name) {
        return isPreviewable(name);
    }

    /** Whether the online editor (WPS) takes the file. */
    public static boolean isEditable(String name) {
        return EDIT_TYPES.contains(getExtension(name));
    }

    public static boolean isEditSupported(String name) {
        return isEditable(name);
    }

    public static boolean isPdfPreviewType(String name) {
        return isEditable(name);
    }

    /** The icon of a file by its extension. */
    public static int getFileIcon(Context context, String name) {
        // Matching uses the lower-cased extension, so "A.JPG" gets the image icon.
        switch (getExtension(name)) {
            case "doc": case "docx": case "wps":
                return R.drawable.ic_file_word;
            case "xls": case "xlsx": case "et": case "csv":
                return R.drawable.ic_file_excel;
            case "ppt": case "pptx": case "dps":
                return R.drawable.ic_file_ppt;
            case "pdf":
                return R.drawable.ic_file_pdf;
            case "txt": case "log":
                return R.drawable.ic_file_txt;
            case "zip": case "rar": case "7z": case "tar": case "gz":
                return R.drawable.ic_file_zip;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return R.drawable.ic_file_image;
            case "mp4": case "3gp": case "mov": case "avi": case "mkv":
                return R.drawable.ic_file_video;
            case "mp3": case "wav": case "aac": case "amr": case "m4a":
                return R.drawable.ic_file_audio;
            case "apk":
                return R.drawable.ic_file_apk;
            default:
                return R.drawable.ic_file_unknown;
        }
    }

    public static int getFileIconRes(Context context, String name) {
        return getFileIcon(context, name);
    }

    public static int getIconResource(Context context, String name) {
        return getFileIcon(context, name);
    }

    /** Size limit in bytes for online preview and editing: client_ext "preview_file_size" in MB, 20 by default. */
    public static long getMaxPreviewSize() {
        JsonObject ext = clientExt();
        // The value is in megabytes, 20 when absent, so 20 gives 20971520 bytes. The product is
        // computed in long, so large values do not overflow int.
        return (ext != null && ext.has("preview_file_size") ? ext.get("preview_file_size").getAsLong() : 20) * 1024 * 1024;
    }

    public static long getPreviewMaxSize() {
        return getMaxPreviewSize();
    }

    public static long getPreviewSizeLimit() {
        return getMaxPreviewSize();
    }

    public static long getMaxOnlineSize() {
        return getMaxPreviewSize();
    }

    public static long getOnlineFileMaxSize() {
        return getMaxPreviewSize();
    }

    // ---- login config: permission bits, modes

    private static JsonObject parse(String json) {
        // Empty or malformed JSON yields null, never an exception, so every caller must handle
        // null.
        if (TextUtils.isEmpty(json)) return null;
        try {
            return QDGson.getGson().fromJson(json, JsonObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A JSON prop of the login config (stored escaped). */
    private static JsonObject configProp(String name) {
        JsonObject config = parse(QDLoginInfo.getInstance().getConfig());
        // The prop is an escaped string holding JSON, so it is decoded before parsing. The whole
        // config is parsed again on every call.
        return config != null && config.has(name) ? parse(QDStringUtil.DeCodeString(config.get(name).getAsString())) : null;
    }

    private static JsonObject clientExt() {
        return configProp("client_ext");
    }

    private static int clientExtInt(String key) {
        JsonObject ext = clientExt();
        // 0 when client_ext or the key is absent, so every mode defaults to off.
        return ext != null && ext.has(key) ? ext.get(key).getAsInt() : 0;
    }

    /** The imace mask named key, or -1 when it is absent. */
    private static long aceMask(String key) {
        JsonObject ace = configProp("imace");
        // -1 marks an absent mask, kept apart from 0 so profileview can tell "no mask" (all
        // visible) from "empty mask" (nothing visible).
        return ace != null && ace.has(key) ? ace.get(key).getAsLong() : -1;
    }

    private static boolean msgAce(int flag) {
        long mask = aceMask("msgace");
        // Only a positive mask bans. Absent (-1), 0 and negative masks ban nothing.
        return mask > 0 && (mask & flag) != 0;
    }

    /** QDAceConfig.C_FLAG_* bits. */
    public static boolean hasFeature(int flag) {
        return QDUtil.isMatchCFlag(flag);
    }

    public static boolean hasFunction(int flag) {
        return hasFeature(flag);
    }

    public static boolean hasFlag(int flag) {
        return hasFeature(flag);
    }

    public static boolean hasPermission(int flag) {
        return hasFeature(flag);
    }

    public static boolean isFeatureEnabled(int flag) {
        return hasFeature(flag);
    }

    public static boolean isFunctionEnabled(int flag) {
        return hasFeature(flag);
    }

    public static boolean isFlagSet(int flag) {
        return hasFeature(flag);
    }

    public static boolean isEnabled(int flag) {
        return hasFeature(flag);
    }

    public static boolean isAllowed(int flag) {
        return hasFeature(flag);
    }

    public static boolean isPatchEnabled(int flag) {
        return hasFeature(flag);
    }

    public static boolean isPatchControlEnabled(int flag) {
        return hasFeature(flag);
    }

    public static boolean isFeatureDisabled(int flag) {
        return hasFeature(flag);
    }

    public static boolean isScreenshotBanned(int flag) {
        return hasFeature(flag);
    }

    /** QDAceConfig.MSG_ACE_* bans. */
    public static boolean isForbidden(int flag) {
        return msgAce(flag);
    }

    public static boolean hasRestriction(int flag) {
        return msgAce(flag);
    }

    public static boolean isRestricted(int flag) {
        return msgAce(flag);
    }

    public static boolean isPermissionDenied(int flag) {
        return msgAce(flag);
    }

    public static boolean isBanned(int flag) {
        return msgAce(flag);
    }

    public static boolean isSdkAtLeast(int flag) {
        return msgAce(flag);
    }

    public static boolean isFlagEnabled(int flag) {
        return msgAce(flag);
    }

    public static boolean hasFeatureFlag(int flag) {
        return msgAce(flag);
    }

    public static boolean isFeatureHidden(int flag) {
        return msgAce(flag);
    }

    /** Whether a QDAceConfig.PROFILE_VIEW_* field of other users is hidden. */
    public static boolean isViewBanned(int flag) {
        long mask = aceMask("profileview");
        // The sense is inverted: a set bit means visible. An absent mask hides nothing and mask 0
        // hides every field. With mask 5, flag 2 is hidden and flag 4 is not.
        return mask >= 0 && (mask & flag) == 0;
    }

    /** Whether editing a QDAceConfig.PROFILE_EDIT_BAN_* field of one's own profile is banned. */
    public static boolean isServerBanned(int flag) {
        long mask = aceMask("profileedit");
        // Same sense as msgace: a positive mask with the bit set bans the edit.
        return mask > 0 && (mask & flag) != 0;
    }

    /**
     * With user levels on (C_FLAG_OPEN_LEVEL), a user whose seclevel_info "ace" holds the
     * QDAceConfig.LEVEL_* bit is reachable only from his own department.
     */
    private static boolean levelAllows(String id, String secLevelInfo, String deptInfo, int flag) {
        // Oneself is always reachable, and so is everyone while levels are off.
        if (TextUtils.equals(id, QDLoginInfo.getInstance().getUserId()) || !hasFeature(QDAceConfig.C_FLAG_OPEN_LEVEL)) {
            return true;
        }
        JsonObject level = parse(secLevelInfo);
        // Missing or unparsable level info, or a clear bit, allows.
        if (level == null || !level.has("ace") || (level.get("ace").getAsInt() & flag) == 0) return true;
        String ownDept = QDLoginInfo.getInstance().getOwnDeptInfo();
        // The whole first "|" entry of the own dept info is tested as a substring of the other
        // user's deptInfo. With own "o1,A/d1,X|o2,B", a deptInfo containing "o1,A/d1,X" matches.
        // An empty own dept info never matches.
        return !TextUtils.isEmpty(ownDept) && deptInfo != null && deptInfo.contains(ownDept.split("\\|")[0]);
    }

    public static boolean hasChatPermission(String id, String secLevelInfo, String deptInfo) {
        return levelAllows(id, secLevelInfo, deptInfo, QDAceConfig.LEVEL_BAN_CHAT);
    }

    public static boolean canChatWith(String id, String secLevelInfo, String deptInfo) {
        return hasChatPermission(id, secLevelInfo, deptInfo);
    }

    /** A search hit carries its user's level bits (grade) and org (orgId) instead of the profile fields. */
    public static boolean canChatWith(String id, String orgId, int grade) {
        // The grade is wrapped as {"ace":grade}, and orgId takes the place of the dept info in the
        // containment test.
        return hasChatPermission(id, "{\"ace\":" + grade + "}", orgId);
    }

    /** Friends always see each other's contact fields. */
    public static boolean canViewContact(String secLevelInfo, String deptInfo, QDFriend friend) {
        // A null id skips the self check unless the own user id is null too.
        return friend != null || levelAllows(null, secLevelInfo, deptInfo, QDAceConfig.LEVEL_BAN_SEE_INFO);
    }

    /** 1 when classified (mm level) files are in force (client_ext "secret_mode"). */
    public static int getSecretMode() {
        return clientExtInt("secret_mode");
    }

    /** 1 when a one-to-one call goes through the call server (client_ext "call_mode"). */
    public static int getCallMode() {
        return clientExtInt("call_mode");
    }

    /** 1 when incoming audio/video requests open the call screens (client_ext "av_mode"). */
    public static int getAvMode() {
        return clientExtInt("av_mode");
    }

    /** 1 when meetings run in the web meeting page (client_ext "meeting_mode"). */
    public static int getMeetingMode() {
        return clientExtInt("meeting_mode");
    }

    /** Whether this version is below client_ext "client_min_version" (dotted numbers). */
    public static boolean isClientVersionTooLow() {
        JsonObject ext = clientExt();
        if (ext == null || !ext.has("client_min_version")) return false;
        String[] min = ext.get("client_min_version").getAsString().split("\\.");
        String[] own = getVersionName(QDLoginInfo.getInstance().context).split("\\.");
        // The versions are compared part by part as numbers, with missing parts counting 0. "2.10"
        // against "2.9" is not too low because 10 > 9, and "2.1" equals "2.1.0".
        for (int i = 0; i < Math.max(min.length, own.length); i++) {
            int a = i < own.length ? QDStringUtil.strToInt(own[i]) : 0;
            int b = i < min.length ? QDStringUtil.strToInt(min[i]) : 0;
            // The first differing part decides.
            if (a != b) return a < b;
        }
        return false;
    }

    /** The own organisations (owndeptinfo "orgId,orgName/deptId,deptName|..."), id to name, in order. */
    public static Map<String, String> getSelfAppGroupMap() {
        Map<String, String> map = new LinkedHashMap<>();
        String deptInfo = QDLoginInfo.getInstance().getOwnDeptInfo();
        if (TextUtils.isEmpty(deptInfo)) return map;
        for (String entry : deptInfo.split("\\|")) {
            // Only the org pair of each entry is read, the text before ";" and then before "/".
            // The first entry for an org id wins, and a nameless org maps to its id:
            // "o1,A/d1,X|o1,A/d2,Y" gives {o1=A}.
            String[] org = entry.split(";")[0].split("/")[0].split(",");
            if (!TextUtils.isEmpty(org[0]) && !map.containsKey(org[0])) {
                map.put(org[0], org.length > 1 ? org[1] : org[0]);
            }
        }
        return map;
    }

    public static Map<String, String> getCalendarMap() {
        return getSelfAppGroupMap();
    }

    // ---- texts

    /** The text for an error code: the login codes of QDLoginInfo and the server's, else a generic one. */
    public static String getErrorText(Context context, int code) {
        switch (code) {
            case 1:
                return context.getString(R.string.error_account_or_pwd);
            case 29:
                return context.getString(R.string.error_need_sms_code);
            case 30:
                return context.getString(R.string.error_sms_server);
            case 31:
                return context.getString(R.string.error_sms_code_invalid);
            case 32:
                return context.getString(R.string.error_sms_code_expired);
            case 10086:
                return context.getString(R.string.error_login_timeout);
            case 10087:
                return context.getString(R.string.error_no_network);
            default:
                return context.getString(R.string.error_code, code);
        }
    }

    /** As getErrorText for a numeric code; any other text is shown as it is. */
    public static String getErrorText(Context context, String error) {
        // At most 9 digits, with an optional minus, are parsed, so parseInt cannot overflow.
        // Longer numbers are shown as text.
        return error != null && error.matches("-?\\d{1,9}") ? getErrorText(context, Integer.parseInt(error)) : error;
    }

    public static String getErrorMessage(Context context, int code) {
        return getErrorText(context, code);
    }

    public static String getErrorMessage(Context context, String error) {
        return getErrorText(context, error);
    }

    /** The presence of a subscribed user as a word. */
    public static String getUserLabel(Context context, String id) {
        // Codes other than 1, 2, 3 and 5 show as offline.
        switch (QDClient.getInstance().getUserStatus(id)) {
            case 1:
                return context.getString(R.string.user_status_online);
            case 2:
                return context.getString(R.string.user_status_leave);
            case 3:
                return context.getString(R.string.user_status_busy);
            case 5:
                return context.getString(R.string.user_status_no_disturb);
            default:
                return context.getString(R.string.user_status_offline);
        }
    }

    /** The section letter of a name's pinyin: "A" to "Z", else "#". */
    public static String getFirstLetter(String name) {
        // Only the first character is tested, so a name not starting with a Latin letter falls
        // under "#". The caller must pass the pinyin.
        char c = TextUtils.isEmpty(name) ? '#' : Character.toUpperCase(name.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    public static String getHeader(String name) {
        return getFirstLetter(name);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Password strength: level 1 needs letters and digits, level 2 also upper and lower case and a symbol; both 8 or more characters. */
    public static boolean checkPwdLevel(int level, String pwd) {
        // Levels other than 1 and 2 accept any password, null included.
        if (level != 1 && level != 2) return true;
        if (pwd == null || pwd.length() < 8 || !pwd.matches(".*[A-Za-z].*") || !pwd.matches(".*\\d.*")) return false;
        // "abcd1234" passes level 1 but fails level 2; "Abcd123!" passes both.
        return level == 1 || (pwd.matches(".*[a-z].*") && pwd.matches(".*[A-Z].*") && pwd.matches(".*[^A-Za-z0-9].*"));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // ---- dates

    /** The name of a Calendar.DAY_OF_WEEK (1 = Sunday). */
    public static String getWeekName(Context context, int dayOfWeek) {
        // week_day_names must start with Sunday: 1 maps to 0, 2 (Monday) to 1 and 7 to 6.
        return context.getResources().getStringArray(R.array.week_day_names)[(dayOfWeek + 6) % 7];
    }

    public static String getWeekDayName(Context context, int dayOfWeek) {
        return getWeekName(context, dayOfWeek);
    }

    /** "今天", "明天", "后天" or "昨天" for a day near today, else "". */
    public static String getDayLabel(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        // Rounded, not floored, so a 23- or 25-hour day across a daylight-saving change still
        // counts as one day.
        long days = Math.round((startOfDay(day) - startOfDay(today)) / 86400000.0);
        String[] labels = {"昨天", "今天", "明天", "后天"};
        // Only -1 to 2 have labels; days = 0 picks labels[1].
        return days >= -1 && days <= 2 ? labels[(int) days + 1] : "";
    }

    public static String formatDayInfo(long millis) {
        return getDayLabel(millis);
    }

    public static String formatDate(long millis) {
        return getDayLabel(millis);
    }

    private static long startOfDay(Calendar calendar) {
        // Works on a clone so the caller's calendar is left unchanged.
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static boolean isToday(Calendar calendar) {
        return startOfDay(calendar) == startOfDay(Calendar.getInstance());
    }

    /** Now as "yyyy-MM-dd HH:mm". */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    /** The first millisecond of a month (1 to 12). */
    public static long getMonthStart(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time of day that getInstance filled in. Without it, the start
        // would carry that time.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getTimeInMillis();
    }

    /** The last millisecond of a month (1 to 12). */
    public static long getMonthEnd(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getMonthStart(year, month));
        c.add(Calendar.MONTH, 1);
        // The start of the next month minus 1 ms. Month 12 rolls over to January of the next year
        // through add.
        return c.getTimeInMillis() - 1;
    }

    public static long firstDayMillis(int year, int month) {
        return getMonthStart(year, month);
    }

    public static long lastDayMillis(int year, int month) {
        return getMonthEnd(year, month);
    }

    /**
     * "该日程将于每周一重复，截止到2024年03月05日". repeatType 1 to 4 repeats daily, weekly, monthly or
     * yearly from startTime; 5 every repeatInterval days, weeks, months or years (repeatRate 1 to 4)
     * on repeatData (weekdays 1 = Monday to 7, or days of month). repeatEndTime 0 repeats forever,
     * up to 1000 is a count of times, else the last day in milliseconds.
     */
    public static String getRepeatText(Context context, int repeatType, long startTime, long repeatEndTime,
                                       int repeatRate, int repeatInterval, List<Integer> repeatData) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startTime);
        String[] weeks = context.getResources().getStringArray(R.array.week_day_names);
        StringBuilder text = new StringBuilder("该日程将于");
        // For type 5 the unit comes from repeatRate; for the other types it is the type itself, 1
        // day to 4 year.
        int rate = repeatType == 5 ? repeatRate : repeatType;
        // Intervals below 1 count as 1.
        int interval = repeatType == 5 ? Math.max(1, repeatInterval) : 1;
        // The unit index is clamped to 1..4, so an out-of-range rate still yields a unit. Interval
        // 2 with rate 2 gives "每2周".
        text.append(interval == 1 ? "每" : "每" + interval).append(new String[]{"天", "周", "月", "年"}[Math.max(1, Math.min(4, rate)) - 1]);
        List<String> days = new ArrayList<>();
        if (rate == 2) {
            if (repeatType == 5 && repeatData != null) {
                // Weekdays 1 (Monday) to 7 map onto the Sunday-first array through % 7, so 7 gives
                // 0 (Sunday).
                for (int d : repeatData) days.add(weeks[d % 7]);
            } else {
                days.add(weeks[(start.get(Calendar.DAY_OF_WEEK) + 6) % 7]);
            }
        } else if (rate == 3) {
            if (repeatType == 5 && repeatData != null) {
                for (int d : repeatData) days.add(d + "日");
            } else {
                days.add(start.get(Calendar.DAY_OF_MONTH) + "日");
            }
        } else if (rate == 4) {
            // Yearly repeats name the start's month and day.
            days.add((start.get(Calendar.MONTH) + 1) + "月" + start.get(Calendar.DAY_OF_MONTH) + "日");
        }
        // "的" separates the unit from the days only after an interval number.
        if (!days.isEmpty()) text.append(interval == 1 ? "" : "的").append(TextUtils.join("、", days));
        text.append("重复");
        // Up to 1000 is a count and above that an end date in ms. 0 or less adds nothing.
        if (repeatEndTime > 1000) {
            text.append("，截止到").append(new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(repeatEndTime)));
        } else if (repeatEndTime > 0) {
            text.append("，共").append(repeatEndTime).append("次");
        }
        return text.toString();
    }

    public static String getRepeatDescription(Context context, int repeatType, long startTime, long repeatEndTime,
                                              int repeatRate, int repeatInterval, List<Integer> repeatData) {
        return getRepeatText(context, repeatType, startTime, repeatEndTime, repeatRate, repeatInterval, repeatData);
    }

    /** The calendars the user has unfocused in the schedule settings. */
    public static List<String> getUnfocusCalendarIds() {
        String list = QDSDKConfig.getInstance().getConfigScheduleCalendarUnfocusList();
        // The setting is a comma-separated id list; empty means nothing is unfocused.
        return TextUtils.isEmpty(list) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.split(",")));
    }

    /** A new list of the schedules whose calendar is not unfocused. */
    public static List<ScheduleEntity> filterSchedules(List<ScheduleEntity> schedules) {
        List<ScheduleEntity> result = new ArrayList<>();
        if (schedules == null) return result;
        List<String> unfocused = getUnfocusCalendarIds();
        for (ScheduleEntity schedule : schedules) {
            // Ids are compared exactly. A null calendar id is always kept, since split never
            // yields null.
            if (!unfocused.contains(schedule.getCalendarId())) result.add(schedule);
        }
        return result;
    }

    public static List<ScheduleEntity> copyList(List<ScheduleEntity> schedules) {
        return filterSchedules(schedules);
    }

    // ---- bitmaps and media

    /**
     * Loads a picture on a worker thread and posts it to handler as msg.obj (null when it fails).
     */
    public static void loadBitmap(final Context context, final String url, final Handler handler) {
        // Glide's submit().get() blocks, so it runs on its own thread and the result returns
        // through the handler. The application context keeps the load off any screen's lifecycle.
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = Glide.with(context.getApplicationContext()).asBitmap().load(toGlideUrl(url)).submit().get();
            } catch (Exception e) {
                // a failed load posts null
            }
            // what = 0, and obj is null on failure.
            handler.sendMessage(handler.obtainMessage(0, bitmap));
        }).start();
    }

    public static void loadIconBitmap(Context context, String url, Handler handler) {
        loadBitmap(context, url, handler);
    }

    /**
     * Posts a user's avatar bitmap to handler as msg.obj: the icon, or the letter avatar when there
     * is none or it fails to load.
     */
    public static void fetchAvatar(final Context context, final String id, final String name, final String icon, final Handler handler) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                if (!TextUtils.isEmpty(icon)) {
                    bitmap = Glide.with(context.getApplicationContext()).asBitmap().load(toGlideUrl(icon)).submit().get();
                }
            } catch (Exception e) {
                // falls back to the letter avatar
            }
            // An empty icon skips the network and goes straight to the letter avatar.
            handler.sendMessage(handler.obtainMessage(0, bitmap != null ? bitmap : AvatarGenerator.createAvatar(context, id, name)));
        }).start();
    }

    /** Writes the bitmap (PNG for ".png", else JPEG); returns the path, or null on failure. */
    public static String saveBitmap(Bitmap bitmap, String path) {
        // try-with-resources closes the stream even when compress throws. A failed open or write
        // returns null.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 90 matters only for JPEG; PNG ignores it.
            bitmap.compress(path.toLowerCase(Locale.ROOT).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            return path;
        } catch (Exception e) {
            return null;
        }
    }

    public static String saveImage(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG at 100 is lossless. The bitmap is recycled only after compressing, since a recycled
        // bitmap cannot be read.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) bitmap.recycle();
        return out.toByteArray();
    }

    /** Lets the media store (gallery) pick up the file. */
    public static void addToGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    public static void handleDownloadedFile(Context context, String path, String name) {
        addToGallery(context, new File(path));
    }

    /** A video's first frame saved as FilePaths.imageDir + name + ".png"; returns its path. */
    public static String getVideoThumbPath(String name, String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            // Only the last part of name is used, so "/x/v.mp4" becomes imageDir + "v.mp4.png". No
            // frame gives "", and a failed save gives null.
            return frame == null ? "" : saveBitmap(frame, FilePaths.imageDir + new File(name).getName() + ".png");
        } catch (RuntimeException e) {
            return "";
        } finally {
            // release is guarded so an error there cannot replace the result already chosen.
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
    }

    /** A video's length in whole seconds. */
    public static long getVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // METADATA_KEY_DURATION is in milliseconds and is truncated to seconds: 61999 gives
            // 61.
            return duration == null ? 0 : Long.parseLong(duration) / 1000;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
    }

    /** The watermark background: the user's name and account written slantwise over color. */
    public static Drawable getBackgroundDrawable(final Context context, final int color) {
        final String mark = QDLoginInfo.getInstance().getUserName() + " " + QDLoginInfo.getInstance().getAccount();
        return new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                canvas.drawColor(color);
                // Black at alpha 0x1A, about 10% opaque.
                paint.setColor(0x1A000000);
                paint.setTextSize(spToPx(context, 14));
                int step = dp2px(context, 120);
                canvas.save();
                // Tilting about the centre and drawing from -1 to 2 times the bounds leaves no
                // unmarked corners.
                canvas.rotate(-20, getBounds().centerX(), getBounds().centerY());
                for (int y = -getBounds().height(); y < getBounds().height() * 2; y += step) {
                    // Columns are twice as far apart as rows: 240 dp across and 120 dp down.
                    for (int x = -getBounds().width(); x < getBounds().width() * 2; x += step * 2) {
                        canvas.drawText(mark, x, y, paint);
                    }
                }
                canvas.restore();
            }

            @Override
            public void setAlpha(int alpha) {
                // Alpha and filter change the text only, not the background color.
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }

    public static void showSoftInput(View view, Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the capabilities are null, which reads as not Wi-Fi.
        NetworkCapabilities caps = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    // ---- audio routing (the "hook" setting plays through the earpiece)

    /** Routes sound to the earpiece (true) or the loudspeaker (false). */
    public static void setEarpieceMode(Context context, boolean earpiece) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Communication mode with the speakerphone off plays through the earpiece; normal mode
        // with it on plays through the loudspeaker.
        audio.setMode(earpiece ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audio.setSpeakerphoneOn(!earpiece);
    }

    public static void setHookEnabled(Context context, boolean earpiece) {
        setEarpieceMode(context, earpiece);
    }

    public static void updateHookState(Context context, boolean earpiece) {
        setEarpieceMode(context, earpiece);
    }

    public static void setAudioMode(Context context, boolean earpiece) {
        setEarpieceMode(context, earpiece);
    }

    public static void setSpeakerMode(Context context, boolean earpiece) {
        setEarpieceMode(context, earpiece);
    }

    /** Puts the audio in call mode, or back to normal when the call ends. */
    public static void setInCall(Context context, boolean inCall) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(inCall ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
    }

    // ---- small saved states

    private static SharedPreferences prefs(Context context) {
        // All saved states share the private "qd_app" preferences file.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setForeground(Context context, boolean foreground) {
        prefs(context).edit().putBoolean("foreground", foreground).apply();
    }

    /** The members picked for the last sign-in report, as QDSignFragment writes them. */
    public static void setSignUsers(Context context, String users) {
        prefs(context).edit().putString("signUsers", users).apply();
    }

    public static String getSignUsers(Context context) {
        return prefs(context).getString("signUsers", "");
    }

    /** Records now as the last punch of an attendance group. */
    public static void saveClockTime(Context context, String groupId) {
        // One key per group, "clockTime_" + groupId. A group with no punch reads as 0.
        prefs(context).edit().putLong("clockTime_" + groupId, System.currentTimeMillis()).apply();
    }

    public static long getClockTime(Context context, String groupId) {
        return prefs(context).getLong("clockTime_" + groupId, 0);
    }

    public static void saveSelectedAttendanceId(Context context, String id) {
        prefs(context).edit().putString("attendanceId", id).apply();
    }

    public static String getSelectedAttendanceId(Context context) {
        return prefs(context).getString("attendanceId", "");
    }
}
