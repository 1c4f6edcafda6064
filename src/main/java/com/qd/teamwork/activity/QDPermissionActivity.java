/*
 * Lists four runtime permissions, location, storage, camera and microphone, with whether each is
 * granted, and sends the user to the system settings when a row is tapped. Status is refreshed in
 * onResume rather than onCreate, so returning from the settings page shows any change made there.
 */
package com.qd.teamwork.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qd.teamwork.R;

import androidx.core.content.ContextCompat;
import unnamed.PermissionUtil;

public class QDPermissionActivity extends QDBaseActivity implements View.OnClickListener{

    public TextView locationInfo;
    public TextView storageInfo;
    public TextView cameraInfo;
    public TextView micInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        initTitleView();
        tvTitleBack.setText(R.string.permission_manager);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePermissionStatus(Manifest.permission.ACCESS_FINE_LOCATION,locationInfo);
        updatePermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE,storageInfo);
        updatePermissionStatus(Manifest.permission.CAMERA,cameraInfo);
        updatePermissionStatus(Manifest.permission.RECORD_AUDIO,micInfo);
    }

    public final void initView(){
        locationInfo=findViewById(R.id.tv_location_info);
        storageInfo=findViewById(R.id.tv_storage_info);
        cameraInfo=findViewById(R.id.tv_camera_info);
        micInfo=findViewById(R.id.tv_mic_info);
        findViewById(R.id.layout_location).setOnClickListener(this);
        findViewById(R.id.layout_storage).setOnClickListener(this);
        findViewById(R.id.layout_camera).setOnClickListener(this);
        findViewById(R.id.layout_mic).setOnClickListener(this);
    }

    /**
     * Granted shows the allow text in the normal text colour; anything else, including a
     * permission never requested, shows the not-allow text in blue.
     */
    public final void updatePermissionStatus(String permission, TextView target){
        if(ContextCompat.checkSelfPermission(context,permission)==PackageManager.PERMISSION_GRANTED){
            target.setText(R.string.str_allow);
            target.setTextColor(getColor(R.color.colorTextNormal));
        }else{
            target.setText(R.string.str_not_allow);
            target.setTextColor(getColor(R.color.colorBlue));
        }
    }

    @Override
    public void onClick(View v) {
        // All four rows share this handler, so tapping any of them opens the same settings page,
        // whichever permission it shows.
        PermissionUtil.openPermissionSettings(QDPermissionActivity.this);
    }
}
