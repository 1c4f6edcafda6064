/*
 * Abstraction over a 2D map view. It covers adding circles and markers, clearing the map, camera
 * and zoom queries, map type and mode, my-location handling, gesture and control toggles, click
 * and camera listeners, custom styles, and the pause, resume and destroy lifecycle. Many methods
 * declare RemoteException, so callers must catch or propagate it. Others, such as the zoom level
 * getters, setMapType and the rotate, traffic, scale and zoom control toggles, declare no checked
 * exception.
 */
package unnamed;

import android.location.Location;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.MarkerOptions;

public interface MapDelegate {
    /**
     * Both add methods return a wrapper for the created overlay, which callers keep to act on it
     * later.
     */
    MapCircle addCircle(CircleOptions circleOptions) throws RemoteException;

    MapMarker addMarker(MarkerOptions markerOptions) throws RemoteException;

    void clear() throws RemoteException;

    /**
     * The lifecycle methods destroy, onPause and onResume declare no checked exceptions.
     */
    void destroy();

    CameraPosition getCameraPosition() throws RemoteException;

    Handler getHandler();

    void setMapType(int i);

    void setMapMode(int mapMode) throws RemoteException;

    Location getMyLocation() throws RemoteException;

    MapUiSettings getUiSettings() throws RemoteException;

    float getMaxZoomLevel();

    float getMinZoomLevel();

    float getZoomLevel();

    boolean isMyLocationEnabled() throws RemoteException;

    void onPause();

    void onResume();

    /**
     * The camera-change listener and the location source share the MapCallback type.
     */
    void setOnCameraChangeListener(MapCallback callBack) throws RemoteException;

    void setOnMapClickListener(MapController.OnMapClickListener onMapClickListener) throws RemoteException;

    void setOnMarkerClickListener(MapController.OnMarkerClickListener onMarkerClickListener) throws RemoteException;

    void setRotateEnabled(boolean enabled);

    void setScrollGesturesEnabled(boolean enabled) throws RemoteException;

    void setScaleControlsEnabled(boolean enabled);

    /**
     * Takes a path to a style file and reports the outcome as a boolean.
     */
    boolean setCustomStyle(String customStylePath) throws RemoteException;

    void setLocationSource(MapCallback source) throws RemoteException;

    void setLocation(Location location);

    void setMyLocationEnabled(boolean enabled) throws RemoteException;

    void setTrafficEnabled(boolean enabled);

    void setZoomControlsEnabled(boolean enabled);

    View getView() throws RemoteException;
}
