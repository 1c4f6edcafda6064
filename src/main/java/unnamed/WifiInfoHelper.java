/*
 * Null-checking wrappers over WifiInfo that return null, or -1 for signal strength, when no
 * WifiInfo is given.
 */
package unnamed;

import android.net.wifi.WifiInfo;

public final class WifiInfoHelper {

    public static String getBssid(WifiInfo mWifiInfo) {
        if (mWifiInfo == null) {
            return null;
        }
        return mWifiInfo.getBSSID();
    }

    public static String getSsid(WifiInfo mWifiInfo) {
        if (mWifiInfo == null) {
            return null;
        }
        return mWifiInfo.getSSID();
    }

    /**
     * -1 is only a fallback for null input.
     */
    public static int getRssi(WifiInfo mWifiInfo) {
        if (mWifiInfo == null) {
            return -1;
        }
        return mWifiInfo.getRssi();
    }


}
