package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.eldanix.base.bean.QDAttendance;
import com.eldanix.base.bean.QDPunch;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.manager.QDSignManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * New-mode (kqx) punch helper: loads groups and rules through QDSignManager (which caches them in
 * the DAOs), matches the device's GPS fix or Wi-Fi against a group's places and sends a punch.
 * Callers use two name sets for the same calls.
 */
public class PunchManager {

    public static void requestAttendanceList(QDResultCallBack<List<QDAttendance>> callBack) {
        QDSignManager.getInstance().getSelfGroupList(callBack);
    }

    /**
     * Same call as requestAttendanceList under the other name; each pair of methods below is the
     * same kind of alias.
     */
    public static void fetchAttendanceList(QDResultCallBack<List<QDAttendance>> callBack) {
        requestAttendanceList(callBack);
    }

    public static void requestPunch(String groupId, QDResultCallBack<QDPunch> callBack) {
        QDSignManager.getInstance().getPunchInfo(groupId, callBack);
    }

    public static void fetchPunch(String groupId, QDResultCallBack<QDPunch> callBack) {
        requestPunch(groupId, callBack);
    }

    /** kqType 1 is the on punch, 2 the off punch; location is the matched GPS place or Wi-Fi. */
    public static void submitPunch(int kqType, JsonObject location, String from, String punchId, int ruleIndex, String groupId, QDResultCallBack callBack) {
        // punchId is sent as shift_id. The location goes as a JSON string in kq_info, not as a
        // nested object.
        Map<String, Object> params = new HashMap<>();
        params.put("kq_type", kqType);
        params.put("group_id", groupId);
        params.put("shift_id", punchId);
        params.put("rule_index", ruleIndex);
        params.put("kq_from", from);
        params.put("kq_info", QDGson.getGson().toJson(location));
        QDSignManager.getInstance().addPunch(params, callBack);
    }

    public static void punch(int kqType, JsonObject location, String from, String punchId, int ruleIndex, String groupId, QDResultCallBack callBack) {
        submitPunch(kqType, location, from, punchId, ruleIndex, groupId, callBack);
    }

    /** The first place of gpsList (lat, lng, value = radius in metres) that holds the position. */
    public static JsonObject matchGpsLocation(String gpsList, double latitude, double longitude) {
        // A null or empty gpsList parses to null, which means no match.
        JsonArray array = QDGson.getGson().fromJson(gpsList, JsonArray.class);
        if (array == null) {
            return null;
        }
        for (JsonElement element : array) {
            // Each entry must be an object with numeric lat, lng and value; a missing field
            // throws.
            JsonObject place = element.getAsJsonObject();
            // Straight-line distance in metres. For example, a place with value 200 matches a fix
            // 150 m away.
            float distance = AMapUtils.calculateLineDistance(new LatLng(latitude, longitude),
                    new LatLng(place.get("lat").getAsDouble(), place.get("lng").getAsDouble()));
            // The radius is inclusive and the first match wins, so list order decides between
            // overlapping places.
            if (distance <= place.get("value").getAsDouble()) {
                return place;
            }
        }
        return null;
    }

    public static JsonObject matchGps(String gpsList, double latitude, double longitude) {
        return matchGpsLocation(gpsList, latitude, longitude);
    }

    /** The entry of wifiList (name, mac) whose mac is the access point the device is joined to. */
    public static JsonObject matchWifi(Context context, String wifiList) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        JsonArray array = QDGson.getGson().fromJson(wifiList, JsonArray.class);
        // No Wi-Fi service, no connection, no BSSID or no list all mean no match.
        if (info == null || info.getBSSID() == null || array == null) {
            return null;
        }
        for (JsonElement element : array) {
            JsonObject wifi = element.getAsJsonObject();
            // Entries without mac are skipped; the MAC text is compared without regard to letter
            // case.
            if (wifi.has("mac") && info.getBSSID().equalsIgnoreCase(wifi.get("mac").getAsString())) {
                return wifi;
            }
        }
        return null;
    }

    /** Today at hour:minute, in milliseconds. */
    public static long getTodayTime(String hour, String minute) {
        Calendar calendar = Calendar.getInstance();
        // Text is trimmed, and non-numeric text throws NumberFormatException. For example, "08"
        // and " 30" give today at 08:30:00.000, device time zone. Calendar is lenient, so hour 24
        // rolls into tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.trim()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute.trim()));
        // Seconds and milliseconds are zeroed so two calls for the same time return equal values.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getTimeMillis(String hour, String minute) {
        return getTodayTime(hour, minute);
    }

    public static long getPunchTimeMillis(String hour, String minute) {
        return getTodayTime(hour, minute);
    }
}
