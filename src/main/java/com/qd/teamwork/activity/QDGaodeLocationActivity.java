/*
 * Lets the user pick a nearby point of interest and returns it to the caller. initLocation starts
 * a single location fix. On success, moveToLocation centres the map, marks the spot and
 * reverse-geocodes it, and the geocode callback fills the POI list. When the user drags the map,
 * the marker follows the centre and, when the move ends, the new centre is reverse-geocoded,
 * unless followCenter was cleared by a list tap. The send button returns the selected PoiItem
 * under "locationInfo" with RESULT_OK.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.List;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import unnamed.MultiItemClickListener;
import unnamed.PoiAdapter;

/**
 * 位置搜索
 */
public class QDGaodeLocationActivity extends QDBaseActivity {
    public MapView mapView;
    public ListView poiListView;
    public AMap map;

    /**
     * Null until the first successful reverse geocode. The send handler checks it, and list taps
     * can only happen once it exists.
     */
    public PoiAdapter poiAdapter;
    public GeocodeSearch geocodeSearch;
    /**
     * True means a finished camera move triggers a reverse geocode. A list tap sets it false so
     * that one finished move only resets it, which keeps the current list and selection.
     */
    public boolean followCenter = true;
    /**
     * Stays null if construction in initLocation throws; onDestroy checks for that.
     */
    public AMapLocationClient locationClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_location);
        initTitleView();

        mapView = findViewById(R.id.map);
        poiListView = findViewById(R.id.lv_list);
        mapView.onCreate(savedInstanceState);

        map = mapView.getMap();

        tvTitleBack.setText(R.string.str_location);
        tvTitleRight.setText(R.string.str_send);
        tvTitleRight.setVisibility(View.VISIBLE);

        initLocation();

        poiListView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> adapterView, View view, int position, long id) {
                // Selection and the flag are set before the camera moves. If that move reaches
                // onCameraChangeFinish, it clears the flag instead of replacing the list with POIs
                // around the tapped item.
                poiAdapter.setSelectedPosition(position);
                followCenter = false;

                PoiItem poiItem = poiAdapter.getItem(position);
                LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng,
                        18f, 30, 0f));
                map.moveCamera(cameraUpdate);
                addMarker(latLng);
            }
        });

        /**
         * 发送位置信息
         */
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is returned before the first reverse geocode has produced a list.
                if (poiAdapter == null) {
                    return;
                }
                PoiItem poiItem = poiAdapter.getSelectedItem();
                if (poiItem != null) {
                    Intent intent = new Intent();
                    // Puts the whole PoiItem into the result, so the caller reads it back by the
                    // same "locationInfo" key.
                    intent.putExtra("locationInfo", poiItem);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // 添加定位点，地图移动时均显示在中心
                addMarker(cameraPosition.target);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Sequence after a list tap: followCenter is false, so this finish only sets it
                // true; the next user drag then searches again.
                if (!followCenter) {
                    followCenter = true;
                } else {
                    searchAddress(cameraPosition.target);
                }
            }
        });
    }

    /**
     * 反查坐标
     */
    public final void searchAddress(LatLng latLng) {
        // Searches a 200 m radius around the point in AMap coordinates. Extensions "all" asks for
        // the POI list, which onRegeocodeSearched reads with getPois(). The result arrives
        // asynchronously on geocodeListener.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(
                new LatLonPoint(latLng.latitude, latLng.longitude), 200,
                GeocodeSearch.AMAP);
        regeocodeQuery.setExtensions("all");
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    public final void initLocation() {
        // Privacy display and consent are reported to the SDK before any AMapLocationClient is
        // created below.
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);

        // If the client throws, locationClient stays null; the geocoder is created separately.
        try {
            locationClient = new AMapLocationClient(context);
            locationClient.setLocationListener(locationListener);

            AMapLocationClientOption option = new AMapLocationClientOption();
            //高精度定位模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //定位模式设置为单次定位
            option.setOnceLocation(true);
            option.setOnceLocationLatest(true);
            //是否返回地址信息
            option.setNeedAddress(true);
            // 设置请求超时时间
            option.setHttpTimeOut(20000);
            // The options, including the 20000 ms (20 s) HTTP timeout, apply once set here; stop
            // then start begins a fresh request with them.
            locationClient.setLocationOption(option);
            locationClient.stopLocation();
            locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If this constructor throws, geocodeSearch stays null while the location client may
            // still run.
            geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定位状态改变监听器
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) { // 定位成功
                    QDLog.e("1111", amapLocation.getLatitude() + ":" + amapLocation.getLongitude());

                    LatLng location = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    moveToLocation(location);
                } else {
                    QDUtil.showToast(context, R.string.location_error);
                }
            } else {
                QDUtil.showToast(context, R.string.location_error);
            }
        }
    };

    public GeocodeSearch.OnGeocodeSearchListener geocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
            // Any other result code leaves the list as it was, with no message.
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                List<PoiItem> poiItems = regeocodeResult.getRegeocodeAddress().getPois();
                // The first result creates and attaches the adapter. Later results replace its
                // data and reselect position 0, so sending right after a new search returns the
                // first POI.
                if (poiAdapter == null) {
                    poiAdapter = new PoiAdapter(context, poiItems);
                    poiListView.setAdapter(poiAdapter);
                } else {
                    poiAdapter.updateData(poiItems);
                    poiAdapter.setSelectedPosition(0);
                }
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        }
    };

    /**
     * map.clear() removes all overlays first, so the map only ever shows this single marker.
     */
    public final void addMarker(LatLng latLng) {
        map.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(false);
        map.addMarker(markerOptions);
    }

    /**
     * Used for the location fix: it centres at the same 18/30/0 camera as list taps, then marks
     * the point and reverse-geocodes it.
     */
    public final void moveToLocation(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng,
                18f, 30, 0f));
        map.moveCamera(cameraUpdate);

        addMarker(latLng);
        searchAddress(latLng);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

        // Destroyed only when initLocation managed to create it.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }
}
