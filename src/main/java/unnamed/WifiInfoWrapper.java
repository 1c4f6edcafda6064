/*
 * Wraps a WifiInfo and caches its SSID, BSSID and RSSI, fetching each from WifiInfoHelper on first
 * use. isUsable reports whether the info exists, has a non-empty SSID and has a BSSID that passes
 * TextValidator.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.text.TextUtils;

public final class WifiInfoWrapper {
    public WifiInfo wifiInfo;
    public String cachedSsid;
    public String cachedBssid;
    /**
     * -1 means "not fetched yet". If the helper itself returns -1, the value is fetched again on
     * every call; null strings behave the same way.
     */
    public int cachedRssi = -1;

    public WifiInfoWrapper(WifiInfo info) {
        this.wifiInfo = info;
    }

    public final String getBssid() {
        if (cachedBssid == null) {
            cachedBssid = WifiInfoHelper.getBssid(wifiInfo);
        }

        return cachedBssid;
    }

    public final String getSsid() {
        if (cachedSsid == null) {
            cachedSsid = WifiInfoHelper.getSsid(wifiInfo);
        }

        return cachedSsid;
    }

    public final int getRssi() {
        if (cachedRssi == -1) {
            cachedRssi = WifiInfoHelper.getRssi(wifiInfo);
        }

        return cachedRssi;
    }

    public final boolean isUsable() {
        // A null WifiInfo returns before any helper is called.
        if (this.wifiInfo == null) return false;

        if (TextUtils.isEmpty(getSsid())) {
            return false;
        }

        // Checking the SSID first means the BSSID is fetched only when the SSID is non-empty.
        if (!TextValidator.isValid(getBssid())) {
            return false;
        }

        return true;
    }

}
