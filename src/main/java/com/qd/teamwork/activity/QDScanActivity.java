/*
 * Runs a camera barcode scanner with an album fallback and hands any decoded text to handleQrCode.
 * initScanner sets the layout through createBarcodeView, wraps the scanner view in a
 * CaptureManager whose result goes to handleQrCode, and starts decoding. The lifecycle,
 * saved-state and permission callbacks are forwarded to that manager. The title's right button
 * picks one image through QDPhotosActivity, and the result is decoded from
 * MediaPicker.selectedPhotos.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.qrcode.barcodescanner.DecoratedBarcodeView;

import com.journeyapps.barcodescanner.CaptureManager;
import unnamed.MediaPicker;
import unnamed.QrCodeUtils;
import com.journeyapps.barcodescanner.BarcodeResult;

public class QDScanActivity extends QDBaseActivity implements View.OnClickListener {
    public CaptureManager captureManager;
    public DecoratedBarcodeView barcodeView;
    public TextView openLightView;
    public TextView selectPicView;
    /**
     * The torch state is tracked locally because toggleTorch decides on this flag. It starts
     * false, so the first toggle turns the torch on.
     */
    public boolean torchOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before initTitleView because createBarcodeView is where setContentView
        // happens.
        initScanner(savedInstanceState);
        initTitleView();
        tvTitleBack.setText(R.string.str_scan);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.str_album);
        tvTitleRight.setOnClickListener(this);
    }

    public final void initScanner(Bundle bundle) {
        barcodeView = createBarcodeView();
        // returnResult is overridden so that a scan goes to handleQrCode instead of the default,
        // which hands the result back to the caller.
        captureManager = new CaptureManager(this, barcodeView) {
            @Override
            protected void returnResult(BarcodeResult result) {
                handleQrCode(result.toString());
            }
        };
        // The saved bundle lets the manager restore what it wrote in onSaveInstanceState.
        captureManager.initializeFromIntent(getIntent(), bundle);
        // The laser line of the view finder is shown only with no network.
        barcodeView.getViewFinder().setLaserVisibility(!QDUtil.isNetworkAvailable(this));
        captureManager.decode();
        openLightView = findViewById(R.id.zxing_open_light);
        openLightView.setOnClickListener(this);
        selectPicView = findViewById(R.id.zxing_select_pic);
        selectPicView.setOnClickListener(this);
    }

    /**
     * This method can be overridden. A replacement must set the content view and return its
     * scanner view, because initScanner looks up the light and picture views afterwards.
     */
    public DecoratedBarcodeView createBarcodeView() {
        setContentView(R.layout.zxing_capture);
        return (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees key presses first, and only keys it does not handle reach the
        // default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // Request code 103 matches the request started from the title's right button. That
                // picker was limited to one image, so only the first selected photo is read.
                case 103:
                    // 识别从相册选取的图片中的二维码
                    handleQrCode(QrCodeUtils.decodeImage(MediaPicker.selectedPhotos.get(0).getPath()));
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zxing_open_light:
                toggleTorch();
                break;

            case R.id.zxing_select_pic:
                selectPicture();
                break;

            case R.id.tv_title_right:
                Intent intent = new Intent(context, QDPhotosActivity.class);
                intent.putExtra("limit", 1);
                intent.putExtra("isOnlyImg", true);
                startActivityForResult(intent, 103);
                break;

            default:
                break;
        }
    }

    /**
     * This is an empty hook for the picture view, and a subclass can override it.
     */
    public void selectPicture() {
        // 默认不做处理
    }

    public final void toggleTorch() {
        if (torchOn) {
            barcodeView.setTorchOff();
            torchOn = false;
        } else {
            barcodeView.setTorchOn();
            torchOn = true;
        }
    }
}
