package com.eldanix.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.eldanix.base.callback.QDSessionCallBackManager;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.google.gson.JsonObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers of the SDK and the app.
 */
public class QDUtil {

    /**
     * Prefix of a per-user preference key. The user id is appended, so each account keeps its own
     * sync id.
     */
    private static final String BAD_WORD_SYNC_ID = "badWordSyncId_";

    public static void showToast(final Context context, final String text) {
        // Toasts must be shown on the main thread. From any other thread the call is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * Message extdata travels as Base64 of its UTF-8 text; decodeString inverts it.
     */
    public static String encoderString(String str) {
        // Null or empty text is returned unchanged, not encoded.
        if (TextUtils.isEmpty(str)) return str;
        return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String decodeString(String str) {
        if (TextUtils.isEmpty(str)) return str;
        // The MIME decoder skips line breaks and other non-Base64 characters, so wrapped text
        // still decodes.
        return new String(Base64.getMimeDecoder().decode(str), StandardCharsets.UTF_8);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The network must be connected, not just connecting. No active network counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    /**
     * Ids of the organisations in the user's department info ("orgId,orgName/deptId,deptName;...",
     * one entry per organisation, entries joined by "|"), in their order.
     */
    private static List<String> getOwnOrgIds() {
        String deptInfo = QDLoginInfo.getInstance().getOwnDeptInfo();
        if (TextUtils.isEmpty(deptInfo)) return Collections.emptyList();
        List<String> ids = new ArrayList<>();
        // Example: "o1,Org A/d1,Dept A;...|o2,Org B/d2,Dept B" yields [o1, o2].
        for (String entry : deptInfo.split("\\|")) {
            if (TextUtils.isEmpty(entry)) continue;
            // The id is the text before the first ',' of the first '/' part of the first ';' part.
            String id = entry.split(";")[0].split("/")[0].split(",")[0];
            // A repeated organisation is listed once, at its first place.
            if (!TextUtils.isEmpty(id) && !ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    /**
     * All own organisation ids, joined by ",".
     */
    public static String getOwnOrgId() {
        // Returns "" when the user has no department info.
        return TextUtils.join(",", getOwnOrgIds());
    }

    /**
     * The first own organisation id, or "".
     */
    public static String getSingleOwnOrgId() {
        List<String> ids = getOwnOrgIds();
        return ids.isEmpty() ? "" : ids.get(0);
    }

    /**
     * The push channel of this device, from its maker (QDConst.PUSH_TYPE_*); FCM for the rest.
     */
    public static int getPushType() {
        // Maker and brand are both lowercased and checked, so either one naming the vendor
        // matches.
        String brand = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        // Honor is tested before Huawei, so a device whose name holds both gets the Honor channel.
        if (brand.contains("honor")) return QDConst.PUSH_TYPE_HONOR;
        if (brand.contains("huawei")) return QDConst.PUSH_TYPE_HUAWEI;
        if (brand.contains("xiaomi") || brand.contains("redmi")) return QDConst.PUSH_TYPE_XIAOMI;
        if (brand.contains("meizu")) return QDConst.PUSH_TYPE_MEIZU;
        if (brand.contains("vivo")) return QDConst.PUSH_TYPE_VIVO;
        if (brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus")) return QDConst.PUSH_TYPE_OPPO;
        return QDConst.PUSH_TYPE_FCM;
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 32 hex characters, the UUID without its dashes. newGuid keeps the 36-character form.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The login props (QDLoginInfo config) as JSON, or null.
     */
    private static JsonObject getLoginConfig() {
        String config = QDLoginInfo.getInstance().getConfig();
        if (TextUtils.isEmpty(config)) return null;
        // Config text that is not JSON makes Gson throw here.
        return QDGson.getGson().fromJson(config, JsonObject.class);
    }

    /**
     * 1 when the login config's client_ext has enable_morefileserver = 1 (uploads go to the
     * user's own file server), else 0.
     */
    public static int getEnableMoreFileServer() {
        JsonObject config = getLoginConfig();
        if (config == null || !config.has("client_ext")) return 0;
        // client_ext goes through QDStringUtil.DeCodeString before it is parsed.
        String clientExt = QDStringUtil.DeCodeString(config.get("client_ext").getAsString());
        if (TextUtils.isEmpty(clientExt)) return 0;
        JsonObject ext = QDGson.getGson().fromJson(clientExt, JsonObject.class);
        // A missing key counts as off.
        return ext.has("enable_morefileserver") ? ext.get("enable_morefileserver").getAsInt() : 0;
    }

    /**
     * Tests a QDAceConfig.C_FLAG_* bit in "cflag" of the login's imace prop.
     */
    public static boolean isMatchCFlag(int flag) {
        JsonObject config = getLoginConfig();
        if (config == null || !config.has("imace")) return false;
        String imace = QDStringUtil.DeCodeString(config.get("imace").getAsString());
        if (TextUtils.isEmpty(imace)) return false;
        JsonObject ace = QDGson.getGson().fromJson(imace, JsonObject.class);
        // cflag is read as a long and masked with the flag, e.g. cflag 6 matches flags 2 and 4 but
        // not 1.
        return ace.has("cflag") && (ace.get("cflag").getAsLong() & flag) != 0;
    }

    /**
     * True while the user's do-not-disturb is on and the time of day lies in its window
     * (disturbStart to disturbEnd as HHmm; a window past midnight such as 2300-0800 wraps).
     */
    public static boolean isDisturb() {
        QDLoginInfo info = QDLoginInfo.getInstance();
        // Style 0 means off; any other style applies the window.
        if (info.getDisturbStyle() == 0) return false;
        int start = QDStringUtil.strToInt(info.getDisturbStart());
        int end = QDStringUtil.strToInt(info.getDisturbEnd());
        Calendar now = Calendar.getInstance();
        // Time of day as HHmm, e.g. 9:05 becomes 905, in the same form as start and end.
        int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        if (start <= end) {
            // Same-day window: start is included and end excluded, so an equal start and end never
            // matches.
            return time >= start && time < end;
        }
        // Window past midnight, e.g. 2300-0800 matches 2330 and 0730 but not 1200.
        return time >= start || time < end;
    }

    public static void deleteGroupSessionAndMessage(String groupId) {
        // The session goes first and then its messages; listeners refresh only after both are
        // gone.
        QDSessionDao.getInstance().deleteSessionById(groupId);
        QDMessageDao.getInstance().deleteMessageByGroupId(groupId);
        QDSessionCallBackManager.getInstance().onRefresh();
    }

    /**
     * Milliseconds of a date text in the local time zone, or 0 when it does not parse.
     */
    public static long strDateToLong(String date, String format) {
        if (TextUtils.isEmpty(date)) return 0;
        try {
            // Parses in the device time zone and locale. Text that parses only in part still
            // yields its leading date.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Rewrites a GMT date text as local time in the same format, or "" when it does not parse.
     */
    public static String gmt2local(String gmtDate, String format) {
        if (TextUtils.isEmpty(gmtDate)) return "";
        SimpleDateFormat gmt = new SimpleDateFormat(format, Locale.getDefault());
        // Only the parser is set to GMT; the formatter keeps the device zone, which makes the
        // shift. E.g. 08:00 GMT prints as 16:00 at UTC+8.
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).format(gmt.parse(gmtDate));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void saveBadWordSyncId(Context context, String syncId) {
        context.getSharedPreferences(QDLoginInfo.SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(BAD_WORD_SYNC_ID + QDLoginInfo.getInstance().getUserId(), syncId).apply();
    }

    public static String getBadWordSyncId(Context context) {
        return context.getSharedPreferences(QDLoginInfo.SP_NAME, Context.MODE_PRIVATE)
                .getString(BAD_WORD_SYNC_ID + QDLoginInfo.getInstance().getUserId(), "");
    }

    /**
     * The first IPv4 address of an active, non-loopback interface, or "".
     */
    public static String getIPAddress(Context context) {
        try {
            // Any failure while listing interfaces falls through to "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped. The first IPv4 address found wins, in the order
                    // the system lists interfaces.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The ANDROID_ID of this device (IMEI needs a privileged permission), or "".
     */
    public static String getDeviceId(Context context) {
        // ANDROID_ID changes on a factory reset. A null value is returned as "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text.
     */
    public static String getMd5(String str) {
        try {
            // Always 16 bytes, giving 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two digits per byte, high nibble first. The mask turns negative bytes into 0-f,
                // e.g. -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform has MD5, so this mostly catches a null str, which also ends
            // here.
            throw new IllegalStateException(e);
        }
    }
}
