/*
 * Confirms a QR-code login. On opening it reports the scan for the guid from the intent, and
 * pressing the login button calls autoLogin with the same guid. Success just finishes; failure
 * shows a message and also finishes. Any other clicked view goes back.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

public class QDCodeLoginActivity extends QDBaseActivity implements View.OnClickListener {

    public String guid;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_code_login);
        initTitleView();

        tvTitleBack.setText(R.string.code_login);

        guid = getIntent().getStringExtra("guid");
        // Runs on every creation, before the user chooses anything.
        QDClient.getInstance().scanCodeSuccess(guid);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            QDClient.getInstance().autoLogin(guid, new QDResultCallBack() {
                @Override
                public void onSuccess(Object result) {
                    finish();
                }

                @Override
                public void onError(final String error) {
                    // The toast is posted to the UI thread so it runs there whatever thread
                    // delivers the error. Error code 34 gets its own message, and any other error
                    // gets the general one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (error.equalsIgnoreCase("34")) {
                                QDUtil.showToast(context, R.string.qr_code_timeout);

                            } else {
                                QDUtil.showToast(context, R.string.sweep_login_error);
                            }

                            finish();
                        }
                    });
                }
            });

        } else {
            onBackPressed();
        }
    }
}
