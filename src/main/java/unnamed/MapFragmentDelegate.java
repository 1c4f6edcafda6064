/*
 * Contract for an object that receives a map fragment's lifecycle callbacks and supplies the IAMap
 * that the fragment drives. Every method except onAttach can throw RemoteException, so callers
 * must handle it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.interfaces.IAMap;
import com.amap.api.maps2d.AMapOptions;

public interface MapFragmentDelegate {
    void onCreate(Bundle savedInstanceState) throws RemoteException;

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            throws RemoteException;

    /**
     * Receives the AMapOptions given when the fragment is inflated, together with the hosting
     * activity.
     */
    void onInflate(Activity activity, AMapOptions options, Bundle savedInstanceState)
            throws RemoteException;

    void onDestroy() throws RemoteException;

    void onSaveInstanceState(Bundle outState) throws RemoteException;

    void onDestroyView() throws RemoteException;

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    void onLowMemory() throws RemoteException;

    IAMap getMapDelegate() throws RemoteException;

    void onAttach(Context context);
}
