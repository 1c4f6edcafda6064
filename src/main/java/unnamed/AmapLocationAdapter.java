/*
 * Converts between the inner location types and the AMap location client types. Option objects
 * become AMapLocationClientOption instances, and received AMapLocation results are copied field by
 * field into Inner_3dMap_location. A client is configured by applying a converted option and by
 * attaching a listener adapter. The locationClient parameters are typed Object and cast to
 * AMapLocationClient, so callers must pass that type. The listener adapter is created lazily and
 * reused by later calls on the same instance.
 */
package unnamed;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.autonavi.amap.mapcore2d.Inner_3dMap_location;
import com.autonavi.amap.mapcore2d.Inner_3dMap_locationListener;
import com.autonavi.amap.mapcore2d.Inner_3dMap_locationOption;

public final class AmapLocationAdapter {
    public static Inner_3dMap_location pLocation;
    public LocationListenerAdapter mLocationListenerAdapter = null;

    public static AMapLocationClientOption toAmapOption(Inner_3dMap_locationOption option) {
        AMapLocationClientOption clientOption = new AMapLocationClientOption();
        clientOption.setInterval(option.getInterval());

        // Hight_Accuracy is the starting value, so a mode not matched by any case below still maps
        // to high accuracy.
        AMapLocationClientOption.AMapLocationMode mode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
        switch (option.getLocationMode()) {
            case Battery_Saving:
                mode = AMapLocationClientOption.AMapLocationMode.Battery_Saving;
                break;
            case Device_Sensors:
                mode = AMapLocationClientOption.AMapLocationMode.Device_Sensors;
                break;
            case Hight_Accuracy:
                mode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
                break;
        }
        clientOption.setLocationMode(mode);

        // Only interval, mode, once-location and need-address are copied; every other client
        // setting keeps the AMapLocationClientOption default.
        clientOption.setOnceLocation(option.isOnceLocation());
        clientOption.setNeedAddress(option.isNeedAddress());

        return clientOption;
    }

    static public Inner_3dMap_location toInnerLocation(AMapLocation location) {
        // The result is created before the null check, so a null input yields an object with
        // default fields rather than null.
        Inner_3dMap_location inner = new Inner_3dMap_location("");
        try {
            if (location != null) {
//				 获取纬度
                inner.setLatitude(location.getLatitude());
//				 获取经度
                inner.setLongitude(location.getLongitude());
//				 获取精度信息
                inner.setAccuracy(location.getAccuracy());
//				 获取方向角
                inner.setBearing(location.getBearing());
//				 获取高度信息
                inner.setAltitude(location.getAltitude());
                inner.setProvider(location.getProvider());
//				 获取速度
                inner.setSpeed(location.getSpeed());
//				 获取时间
                inner.setTime(location.getTime());
                inner.setErrorCode(location.getErrorCode());
                inner.setErrorInfo(location.getErrorInfo());
                inner.setLocationType(location.getLocationType());
                inner.setLocationDetail(location.getLocationDetail());
                inner.setProvince(location.getProvince());
                inner.setCity(location.getCity());
                inner.setCityCode(location.getCityCode());
                inner.setCountry(location.getCountry());
                inner.setDistrict(location.getDistrict());
                inner.setAddress(location.getAddress());
                inner.setAdCode(location.getAdCode());
                inner.setExtras(location.getExtras());
                inner.setRoad(location.getRoad());

            }
        } catch (Throwable e) {
            // Any Throwable thrown while copying is logged, and the partly filled object is still
            // returned instead of the exception propagating.
            ErrorLogger.logException(e, "Util", "converterLocation");
        }
        return inner;
    }

    public static void applyLocationOption(Object locationClient, Inner_3dMap_locationOption option) {
        // A null client returns before the option is converted, so nothing is built or applied.
        if (locationClient == null) {
            return;
        }
        AMapLocationClientOption clientOption = toAmapOption(option);
        ((AMapLocationClient) locationClient).setLocationOption(clientOption);
    }

    public final void setLocationListener2(Object locationClient
            , Inner_3dMap_locationListener listener) {
        // One adapter instance is shared: each call hands it the new listener and attaches that
        // same instance to the given client.
        if (mLocationListenerAdapter == null) {
            mLocationListenerAdapter = new LocationListenerAdapter();
        }
        mLocationListenerAdapter.setListener(listener);
        ((AMapLocationClient) locationClient).setLocationListener(mLocationListenerAdapter);

    }
}
