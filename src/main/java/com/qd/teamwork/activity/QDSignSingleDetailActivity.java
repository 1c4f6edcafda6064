/*
 * Shows the details of a single sign-in: its time, its location as a marker on a 2D AMap, the
 * address, an optional note and a photo. The sign id and the new-or-old flag come from a deep-link
 * URI when one is present, where the host "kqx" marks a new sign-in, and otherwise from intent
 * extras. loadSignDetail shows a waiting dialog, asks QDSignManager for the record, and fills the
 * views on success; on failure it shows a toast and closes the page. The MapView needs the
 * activity's lifecycle calls forwarded to it by hand, and tapping the photo opens a full-screen
 * preview of that single image.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.manager.QDSignManager;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.ArrayList;

import unnamed.DateUtils;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 *签到详情页
 *
 */
public class QDSignSingleDetailActivity extends QDBaseActivity {

    /**
     * 签到详情图片地址
     */
    public String imageUrl;

    /**
     * 是否为新版签到
     */
    public boolean isNewSign;

    public TextView timeView;

    public MapView mapView;

    public TextView tipView;

    public TextView addressView;

    public ImageView imageView;

    public String signId;

    public AMap aMap;

    /**
     * 初始化视图
     */
    public final void initView() {
        timeView = findViewById(R.id.tv_time);
        addressView = findViewById(R.id.tv_address);
        tipView = findViewById(R.id.tv_tip);
        mapView = findViewById(R.id.map_view);
        imageView = findViewById(R.id.iv_img);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_single_detail);
        initTitleView();
        tvTitleBack.setText(R.string.sign_detail);
        initView();
        // MapView must receive onCreate with the saved state before initMap calls getMap on it.
        mapView.onCreate(savedInstanceState);

        Uri qdData = getIntent().getData();

        if (qdData != null) {
            // The host is compared without regard to case; any other host leaves isNewSign at its
            // default of false.
            if (getIntent().getData().getHost().equalsIgnoreCase("kqx")) {
                isNewSign = true;
            }
            // On the deep-link path the id is read from the "id" query parameter instead of the
            // "signId" extra.
            signId = qdData.getQueryParameter("id");
        } else {
            isNewSign =  getIntent().getBooleanExtra("isNew", false);
            signId = getIntent().getStringExtra("signId");
        }

        loadSignDetail();
        initMap();

        imageView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The preview list holds exactly one URL, built from imageUrl, which is only
                // assigned in the detail request's success callback.
                ArrayList<String> imageUrls = new ArrayList<>(1);
                imageUrls.add(FileUtils.getFileUrl(imageUrl));
                Intent intent = new Intent(context, QDPreviewImgActivity.class);
                intent.putStringArrayListExtra("imgList", imageUrls);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed after the superclass call, and the field is cleared so the view is
        // no longer referenced.
        mapView.onDestroy();
        mapView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 加载签到详情
     */
    public final void loadSignDetail() {
        // The dialog is hidden in both callback branches, so it never stays on screen after the
        // request ends.
        getWaitingDialog().showDialog();

        QDSignManager.getInstance().getSignDetail(signId, isNewSign, new QDResultCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                getWaitingDialog().hideDialog();

                double latitude = data.get("latitude").getAsDouble();
                double longitude = data.get("longitude").getAsDouble();
                String address = data.get("area").getAsString();
                // create_time is given in seconds and is scaled to milliseconds for DateUtils. For
                // example, 1500000000 becomes 1500000000000.
                long signTimestamp = data.get("create_time").getAsLong() * 1000;
                String comment = data.get("note").getAsString();

                // attachs 字段可能是单个对象，也可能是数组
                JsonElement je = data.get("attachs");

                // A single object holds the url directly; otherwise the first array element, if
                // any, is read.
                if(je.isJsonObject()) {
                    imageUrl = je.getAsJsonObject().get("url").getAsString();
                } else if (je.getAsJsonArray().size() > 0) {
                    // An empty array leaves imageUrl unchanged, so no image URL is set for the
                    // page.
                    imageUrl = je.getAsJsonArray().get(0).getAsJsonObject().get("url").getAsString();
                }

                showLocationMarker(latitude, longitude, address);

                // The time is shown only to the minute; seconds are dropped.
                timeView.setText(DateUtils.formatTime(signTimestamp, "yyyy-MM-dd HH:mm"));
                ImageLoader.getInstance().loadImage(context, imageUrl, imageView);

                // An empty note hides the tip row completely instead of showing a blank line.
                if (TextUtils.isEmpty(comment)) {
                    tipView.setVisibility(View.GONE);
                } else {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(comment);
                }
            }

            @Override
            public void onError(String errorInfo) {
                getWaitingDialog().hideDialog();
                QDUtil.showToast(context, errorInfo);
                // Closing the page on error prevents an empty detail view from being left on
                // screen.
                finish();
            }
        });


    }

    /**
     * 初始化地图
     */
    public final void initMap() {
        aMap = mapView.getMap();
        // Zoom buttons and pinch-zoom are both turned off, so the view stays at the zoom level set
        // in showLocationMarker.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setZoomGesturesEnabled(false);
    }

    /**
     * 显示标注
     * @param latitude 纬度
     * @param longitude 经度
     * @param address 地址
     */
    public void showLocationMarker(double latitude, double longitude, String address) {
        // Clearing first removes any earlier marker, so only the current location is shown.
        aMap.clear();
        LatLng latLng =  new LatLng(latitude, longitude);

        // 设置放大倍数为16级
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

        // The marker cannot be dragged, so the shown position always matches the loaded
        // coordinates.
        aMap.addMarker(new MarkerOptions().position(latLng).draggable(false));
        addressView.setText(address);
    }
}
