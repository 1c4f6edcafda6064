/*
 * Takes one location fix with the AMap SDK, shows its address, and on submit sends the
 * coordinates, address and trimmed note to the sign manager's signSave with an empty attachment
 * list. The listener stores a good fix in location, which submit requires before it sends
 * anything. Success sets RESULT_OK and closes; an error shows the returned message and keeps the
 * form open. The location client is created in onCreate and released in onDestroy.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDUtil;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;

import java.util.ArrayList;

import unnamed.MultiClickListener;

/**
 * The sign form of the shift check-in screen: one location fix and a note, sent to
 * addon_kqdk/api/sign_save.html; returns RESULT_OK so the check-in screen reloads its rules.
 */
public class QDPunchSignActivity extends QDBaseActivity {
    public EditText noteInput;
    public TextView addressView;
    public AMapLocationClient locationClient;
    /**
     * Null until a fix with error code 0 arrives; submit refuses to run while it is null.
     */
    public AMapLocation location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_sign);
        initTitleView();
        tvTitleBack.setText(R.string.sign_sign);
        noteInput = findViewById(R.id.et_note);
        addressView = findViewById(R.id.tv_address);
        findViewById(R.id.btn_submit).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                submit();
            }
        });
        // Privacy consent is recorded before the client is built, as the AMap SDK checks it when a
        // client is constructed; the constructor can throw, hence the try around it.
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        try {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation fix) {
                    // A null fix or a non-zero error code only shows a toast; any earlier stored
                    // location stays in place.
                    if (fix != null && fix.getErrorCode() == 0) {
                        applyLocation(fix);
                    } else {
                        QDUtil.showToast(context, R.string.location_error);
                    }
                }
            });
            AMapLocationClientOption option = new AMapLocationClientOption();
            // Once-location mode delivers one fix and stops, so the address does not refresh while
            // the screen stays open.
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            locationClient.setLocationOption(option);
            locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyLocation(AMapLocation fix) {
        location = fix;
        addressView.setText(fix.getAddress());
    }

    public void submit() {
        if (location == null) {
            QDUtil.showToast(context, R.string.location_error);
            return;
        }
        String note = noteInput.getText().toString().trim();
        getWaitingDialog().showDialog();
        // A missing address is sent as an empty string, and the attachment list is always empty
        // from this screen.
        QDClient.getInstance().getSignManager().signSave(location.getLongitude(), location.getLatitude(),
                TextUtils.isEmpty(location.getAddress()) ? "" : location.getAddress(), new ArrayList<JsonObject>(), note,
                new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        getWaitingDialog().dismissDialog();
                        // RESULT_OK tells the calling screen that a sign was saved.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(String s) {
                        getWaitingDialog().dismissDialog();
                        QDUtil.showToast(context, s);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is null when its constructor threw, so only a created client is destroyed.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }
}
