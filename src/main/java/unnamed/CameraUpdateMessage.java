/*
 * Static factories that build camera-change messages for a 2D map. Each one gets a fresh instance
 * from obtain(), sets a Type constant in the inherited field a, and stores its arguments. The
 * LatLng variants build a CameraPosition and go through newCameraPosition, so changeCenterZoom and
 * changeCenterZoomTiltBearing return messages tagged newCameraPosition rather than carrying a type
 * of their own. Only changeGeoCenterZoomTiltBearing fills geoCenter, tilt and bearing; the other
 * factories leave them at their defaults of null and 0.
 */
package unnamed;

import com.amap.api.interfaces.MapCameraMessage;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdateMessage extends MapCameraMessage {
    public float bearing;
    public float tilt;
    public GeoPoint geoCenter;

    public static CameraUpdateMessage obtain() {
        // No pooling: every factory call gets a new, unshared instance.
        return new CameraUpdateMessage();
    }

    /**
     * 按地图当前中心点放缩至指定级别
     *
     * @param zoom 变化的缩放级别
     */
    public static CameraUpdateMessage zoomTo(float zoom) {
        CameraUpdateMessage cameraUpdateMessage = null;
        cameraUpdateMessage = obtain();
        // zoomTo changes only the zoom; it sets no centre, so the current map centre is kept.
        cameraUpdateMessage.a = Type.zoomTo;
        cameraUpdateMessage.d = zoom;

        return cameraUpdateMessage;
    }

    /**
     * 移动经纬度及变更缩放级别、倾斜角、角度
     *
     * @param geoCenter 地图中心点
     * @param zoom      缩放级别
     * @param tilt      倾斜角
     * @param bearing   角度
     */
    public static CameraUpdateMessage changeGeoCenterZoomTiltBearing(GeoPoint geoCenter, float zoom, float tilt, float bearing) {
        CameraUpdateMessage cameraUpdateMessage = null;
        cameraUpdateMessage = obtain();
        cameraUpdateMessage.a = Type.changeGeoCenterZoomTiltBearing;
        // The GeoPoint reference is stored as passed, and the caller's object is shared with the
        // message.
        cameraUpdateMessage.geoCenter = geoCenter;
        cameraUpdateMessage.d = zoom;
        cameraUpdateMessage.tilt = tilt;
        cameraUpdateMessage.bearing = bearing;
        return cameraUpdateMessage;
    }

    /**
     * 按指定 {@link CameraPosition} 变更地图视角
     *
     * @param cameraPosition {@link CameraPosition}
     */
    public static CameraUpdateMessage newCameraPosition(CameraPosition cameraPosition) {
        CameraUpdateMessage cameraUpdateMessage = null;
        cameraUpdateMessage = obtain();
        cameraUpdateMessage.a = Type.newCameraPosition;
        cameraUpdateMessage.f = cameraPosition;
        return cameraUpdateMessage;
    }


    /**
     * 改变地图中心点
     *
     * @param latLng {@link LatLng}
     */
    public static CameraUpdateMessage changeCenter(LatLng latLng) {

        CameraUpdateMessage cameraUpdateMessage = obtain();
        cameraUpdateMessage.a = Type.changeCenter;
        // Zoom, tilt and bearing of 0 fill the remaining constructor arguments. The message is
        // still tagged changeCenter, not newCameraPosition.
        cameraUpdateMessage.f = new CameraPosition(latLng, 0, 0, 0);

        return cameraUpdateMessage;
    }

    /**
     * 改变地图中心点及地图缩放级别
     *
     * @param latLng {@link LatLng}
     * @param zoom   缩放级别
     */
    public static CameraUpdateMessage changeCenterZoom(LatLng latLng, float zoom) {
        CameraPosition.a builder = CameraPosition.a();

        builder.c(latLng);
        builder.e(zoom);

        // The message carries the whole built CameraPosition, so tilt and bearing are whatever the
        // builder holds when they are not set here.
        return CameraUpdateMessage.newCameraPosition(builder.b());
    }

    /**
     * 改变经纬度及变更缩放级别、倾斜角、角度
     *
     * @param latLng  地图中心点
     * @param zoom    缩放级别
     * @param tilt    倾斜角
     * @param bearing 角度
     */
    public static CameraUpdateMessage changeCenterZoomTiltBearing(LatLng latLng, float zoom, float tilt,
                                                                  float bearing) {
        CameraPosition.a builder = CameraPosition.a();
        builder.c(latLng);
        builder.e(zoom);
        builder.a(tilt);
        builder.d(bearing);
        // Unlike changeGeoCenterZoomTiltBearing, this path stores everything inside a
        // CameraPosition and leaves the tilt, bearing and geoCenter fields unset.
        return CameraUpdateMessage.newCameraPosition(builder.b());
    }

    /**
     * 地图以屏幕中心点放大一级
     */
    public static CameraUpdateMessage zoomIn() {

        CameraUpdateMessage cameraUpdateMessage = obtain();
        // zoomIn and zoomOut carry no data beyond their Type tag.
        cameraUpdateMessage.a = Type.zoomIn;
        return cameraUpdateMessage;
    }

    /**
     * 地图以屏幕中心点缩小一级
     */
    public static CameraUpdateMessage zoomOut() {
        CameraUpdateMessage cameraUpdateMessage = null;
        cameraUpdateMessage = obtain();
        cameraUpdateMessage.a = Type.zoomOut;
        return cameraUpdateMessage;
    }

}
