/*
 * Signs in with a typed account and password. A login tap runs its checks in order (server and
 * port configured, account, password, client service present), then hides the keyboard, writes the
 * connection options to the client and calls QDClient.login with this screen as the
 * QDLoginCallBack. The waiting dialog shown there gets stage messages from onProcess and is
 * dismissed by onComplete or onLoginFailed, whichever the client reports.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDLoginCallBack;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSystemOption;
import com.eldanix.base.util.QDUtil;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;

import unnamed.FileUtils;

/**
 * 账号密码登录
 */
public class QDLoginActivity extends QDBaseActivity implements QDLoginCallBack, View.OnClickListener {

    public EditText accountEdit;
    public EditText passwordEdit;
    public TextView errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so they are in place when the base class's onCreate runs.
        isFullScreen = true;
        isDarkStatus = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        accountEdit = findViewById(R.id.et_account);
        passwordEdit = findViewById(R.id.et_password);
        errorView = findViewById(R.id.tv_error);

        // The last account is offered again.
        if (!TextUtils.isEmpty(QDLoginInfo.getInstance().getAccount())) {
            accountEdit.setText(QDLoginInfo.getInstance().getAccount());
        }

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        findViewById(R.id.tv_mobile_login).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // QDClient.login adds this screen to the login listeners; a later reconnect must not
        // reach it.
        QDLoginCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            // A message from an earlier attempt is cleared first; each failed check below shows it
            // again with its own text.
            errorView.setVisibility(View.INVISIBLE);
            attemptLogin();
        } else if (id == R.id.tv_setting) {
            startActivity(new Intent(context, QDLoginSettingActivity.class));
        } else if (id == R.id.tv_mobile_login) {
            startActivity(new Intent(context, QDLoginByMobileActivity.class));
        }
    }

    /**
     * Options as for the mobile login, from the server and port saved in the settings screen; the
     * password goes out AES-encrypted (entry). The login flag keeps its default.
     */
    public final void applyLoginOption() {
        QDSystemOption systemOption = new QDSystemOption();
        systemOption.setDomain(QDLoginInfo.getInstance().getDomain());
        systemOption.setServer(QDLoginInfo.getInstance().getLoginServer());
        systemOption.setPort(QDLoginInfo.getInstance().getLoginPort());
        systemOption.setEntry(true);
        systemOption.setPushType(getPushType());
        systemOption.setPushId(getPushToken());
        QDClient.getInstance().setOption(systemOption);
    }

    public final void attemptLogin() {
        // Without a server or port the settings screen opens first, as on the mobile login.
        if (TextUtils.isEmpty(QDLoginInfo.getInstance().getLoginServer()) || QDLoginInfo.getInstance().getLoginPort() == 0) {
            startActivity(new Intent(context, QDLoginSettingActivity.class));
            return;
        }
        String account = accountEdit.getText().toString().trim();
        // Unlike the account, the password is not trimmed, so leading or trailing spaces are part
        // of it.
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            errorView.setText(R.string.hint_enter_account);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            errorView.setText(R.string.hint_enter_password);
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // The service is bound by QDClient.init when the app starts; until then there is nothing
        // to log in with.
        if (QDClient.getInstance().getService() == null) {
            return;
        }
        hideSoftInput();
        // Options are written before login so the call uses the server and port just read; the
        // dialog shown next stays up until onComplete or onLoginFailed.
        applyLoginOption();
        getWaitingDialog().show();
        QDClient.getInstance().login(account, password, this);
    }

    @Override
    public void onLoginSuccess() {
        // The limit is 10 × 60 × 1000 = 600 000, ten minutes in milliseconds; Math.abs treats a
        // clock ahead or behind alike, so an offset of -700 000 warns and 599 999 does not.
        if (Math.abs(QDLoginInfo.getInstance().getOffsetTime()) >= 10 * 60 * 1000) {
            QDUtil.showToast(context, R.string.offset_time_over);
        }
        String loginConfig = QDLoginInfo.getInstance().getConfig();
        // The config is JSON text; the toast needs the firstdevicebind key present with the value
        // 1, and an empty config is not parsed at all.
        if (!TextUtils.isEmpty(loginConfig)) {
            JsonObject jsonObject = QDGson.getGson().fromJson(loginConfig, JsonObject.class);
            if (jsonObject != null && jsonObject.has("firstdevicebind") && jsonObject.get("firstdevicebind").getAsInt() == 1) {
                QDUtil.showToast(context, R.string.device_first_login);
            }
        }
    }

    @Override
    public void onLostConnect() {
    }

    /**
     * Sessions are loaded: on to the main screen in a new task.
     */
    @Override
    public void onComplete() {
        getWaitingDialog().dismiss();
        FileUtils.setHookEnabled(context, QDSDKConfig.getInstance().isHaveHook());
        Intent intent = new Intent(context, QDMainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so this login screen goes with it and
        // Back from the main screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tells the main screen the login just happened, so it fetches offline messages at once
        // instead of logging in again with the stored token.
        intent.putExtra("isFromLogin", true);
        startActivity(intent);
    }

    @Override
    public void onProcess(String process) {
        // Stage names are matched ignoring case; any other stage leaves the dialog text as it was.
        if (process.equalsIgnoreCase("onLoadingFriend")) {
            getWaitingDialog().setMessage(getString(R.string.loading_friend));
        } else if (process.equalsIgnoreCase("onLoadingGroup")) {
            getWaitingDialog().setMessage(getString(R.string.loading_group));
        } else if (process.equalsIgnoreCase("onLoadingConversation")) {
            getWaitingDialog().setMessage(getString(R.string.loading_conversation));
        }
    }

    @Override
    public void onLoginFailed(int errorCode, String detail) {
        getWaitingDialog().dismiss();
        errorView.setVisibility(View.VISIBLE);
        // The error code is turned into text by FileUtils.getErrorText; the detail string is not
        // shown.
        errorView.setText(FileUtils.getErrorText(context, errorCode));
    }
}
