/*
 * Shows one location, passed as JSON in the "info" extra, on an AMap 2D map with a title and
 * address, and lets the user open those coordinates in an installed external map app. onCreate
 * parses the JSON, fills the two text views, stores latitude and longitude in fields, builds the
 * app-choice dialog, then centres the camera and drops a fixed marker. The dialog's item listener
 * reads latitude, longitude and the title view's text at click time, not when the dialog is built.
 * Each activity lifecycle callback is forwarded to the MapView.
 */
package com.qd.teamwork.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps2d.AMap;
import unnamed.BottomMenuDialog;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.google.gson.JsonObject;

/**
 * 地图详情
 *
 */
public class QDGaodeInfoActivity extends QDBaseActivity {

    /**
     * The MapView has to receive the activity's lifecycle events; onCreate and the overrides at
     * the end of the class forward each of them.
     */
    public MapView mapView;
    public AMap map;

    /**
     * Read from the JSON once in onCreate; used for the marker and for both external-app URIs
     * built in the dialog listener.
     */
    public double latitude;
    public double longitude;
    public TextView simpleInfoView;
    public TextView detailInfoView;
    /**
     * Stays null when neither checked app is installed, so every use must test for null first.
     */
    public BottomMenuDialog bottomDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gaode_info);
        initTitleView();

        mapView = findViewById(R.id.map);
        simpleInfoView = findViewById(R.id.tv_simple_info);
        detailInfoView = findViewById(R.id.tv_detail_info);

        tvTitleBack.setText(R.string.str_location);

        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();

        String gaodeLocationInfo = getIntent().getStringExtra("info");
        // The extra must be a JSON object holding "title", "latitude" and "longitude"; these three
        // are read with no has() check.
        JsonObject gaodeLocationObj = QDGson.getGson().fromJson(gaodeLocationInfo, JsonObject.class);

        simpleInfoView.setText(gaodeLocationObj.get("title").getAsString());
        // "addr" wins over "address" when both are present; if neither is present, the detail view
        // keeps its layout text.
        if (gaodeLocationObj.has("addr")) {
            detailInfoView.setText(gaodeLocationObj.get("addr").getAsString());
        } else if (gaodeLocationObj.has("address")) {
            detailInfoView.setText(gaodeLocationObj.get("address").getAsString());
        }

        latitude = gaodeLocationObj.get("latitude").getAsDouble();
        longitude = gaodeLocationObj.get("longitude").getAsDouble();

        initBottomDialog();

        LatLng position = new LatLng(latitude, longitude);
        // CameraPosition takes target, zoom, tilt and bearing: zoom 18, a 30 degree tilt and
        // north-up.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(position,
                18f, 30, 0f));
        map.moveCamera(cameraUpdate);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.draggable(false);
        map.addMarker(markerOptions);

        findViewById(R.id.iv_navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null here means initBottomDialog found no app and has already shown a toast, so
                // the tap does nothing.
                if (bottomDialog != null) {
                    bottomDialog.show();
                }
            }
        });
    }

    /**
     * Builds the list of installed apps by label, in a fixed order with the baidumap-scheme app
     * first. With no matches it shows a toast and returns, leaving bottomDialog null. Otherwise it
     * creates a cancelable dialog whose listener picks the URI scheme from the tapped label.
     */
    public final void initBottomDialog() {
        List<String> navigateAppMenus = new ArrayList<>();

        if (isPackageInstalled(getApplicationContext(), "com.baidu.BaiduMap")) {
            navigateAppMenus.add(getResources().getString(R.string.baidu_map));
        }
        if (isPackageInstalled(getApplicationContext(), "com.autonavi.minimap")) {
            navigateAppMenus.add(getResources().getString(R.string.gaode_map));
        }

        if (navigateAppMenus.size() == 0) {
            QDUtil.showToast(context, R.string.install_map_app_first);
            return;
        }

        BottomMenuDialog.BottomDialogBuilder bottomDialogBuilder = new BottomMenuDialog.BottomDialogBuilder();
        bottomDialogBuilder.setContext(context);
        bottomDialogBuilder.setItems(navigateAppMenus.toArray(new String[navigateAppMenus.size()]));
        bottomDialogBuilder.setCancelable(true);
        bottomDialogBuilder.setItemClickListener(new BottomMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(String text, int position) {
                // Matching is by label, not position, because positions shift with what is
                // installed. If only the second package is present, its label sits at position 0.
                if (text.equalsIgnoreCase(getString(R.string.baidu_map))) {
                    Intent bdNaviIntent = new Intent();
                    // Sends the coordinates as "location=lat,lng" with the title, zoom 15 and
                    // coord_type gcj02. For example, 31.2,121.5 gives "location=31.2,121.5".
                    bdNaviIntent.setData(Uri.parse("baidumap://map/geocoder?" + "location=" + latitude + ","
                            + longitude + "&title=" + simpleInfoView.getText().toString()
                            + "&zoom=15&src=com.qd.teamwork&coord_type=gcj02"));
                    startActivity(bdNaviIntent);
                } else {
                    try {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("androidamap://viewMap?");
                        stringBuilder.append("sourceApplication=workpro");
                        stringBuilder.append("&poiname=" + simpleInfoView.getText().toString());
                        stringBuilder.append("&lat=" + latitude);
                        stringBuilder.append("&lon=" + longitude);
                        stringBuilder.append("&dev=0");

                        // Intent.getIntent parses the URI string. A URISyntaxException is only
                        // printed, so the tap then opens nothing.
                        Intent intent = Intent.getIntent(stringBuilder.toString());
                        startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        bottomDialog = bottomDialogBuilder.create();
    }

    /**
     * Returns true only for an exact package-name match among all installed packages. A null
     * package list gives an empty name list and so returns false.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        List<String> pkgNameLists = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                pkgNameLists.add(packageInfos.get(i).packageName);
            }
        }
        return pkgNameLists.contains(pkgName);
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
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
