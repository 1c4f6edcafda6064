package unnamed;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

/**
 * Distance in metres between two map points.
 */
public class DistanceUtils {
    public static double calculateDistance(LatLng from, LatLng to) {
        // A straight-line distance on the globe from AMap, not a route length.
        return AMapUtils.calculateLineDistance(from, to);
    }
}
