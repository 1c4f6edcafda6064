/*
 * Signs the user in with a mobile number and an SMS code. The send-code view asks QDClient for a
 * code and, once the request succeeds, starts a countdown that keeps the view disabled while a
 * Handler ticks once a second. The login button checks that a server and port are stored, sending
 * the user to QDLoginSettingActivity if they are not. Otherwise it checks both inputs, applies the
 * login options, shows the waiting dialog and calls QDClient.login with this activity as the
 * callback. The callbacks then update the dialog's message, warn about clock offset or a first
 * device bind, open the main screen on completion, or show the mapped error text on failure.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDLoginCallBack;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSystemOption;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.view.QDXEditText;

import unnamed.FileUtils;
import com.google.gson.JsonObject;

/**
 * 手机号登录
 */
public class QDLoginByMobileActivity extends QDBaseActivity implements View.OnClickListener, QDLoginCallBack,
        View.OnFocusChangeListener {

    public QDXEditText mobileEdit;
    public QDXEditText codeEdit;
    public TextView sendCodeView;
    public TextView errorView;

    /**
     * Created in onCreate on the main thread, so countdownRunnable's posts run there and may touch
     * views.
     */
    public Handler handler;
    public String codeAgainText;
    /**
     * Counts countdown ticks; 0 means no countdown is running, and countdownRunnable sets it back
     * to 0 when one ends.
     */
    public int countdown;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the base activity can read these flags while it sets itself
        // up.
        isFullScreen = true;
        isDarkStatus = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_mobile);

        initTitleView();
        viewTitle.setBackgroundColor(Color.TRANSPARENT);
        mobileEdit = findViewById(R.id.et_mobile);
        codeEdit = findViewById(R.id.et_code);
        sendCodeView = findViewById(R.id.tv_send_code);
        errorView = findViewById(R.id.tv_error);

        handler = new Handler();
        // Format text for the disabled send-code view, filled with the seconds left.
        codeAgainText = getResources().getString(R.string.get_code_again);

        sendCodeView.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);

        mobileEdit.setOnFocusChangeListener(this);
        codeEdit.setOnFocusChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // QDClient.login adds this screen to the login listeners; a later reconnect must not
        // reach it and open the main screen again.
        QDLoginCallBackManager.getInstance().removeCallBack(this);
    }

    /**
     * 请求手机验证码
     */
    public final void requestMessageCode() {

        final String mobile = mobileEdit.getText().toString();

        // With no number the request is not sent and the error text is shown instead.
        if (TextUtils.isEmpty(mobile)) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(R.string.hint_enter_mobile);

            return;
        }

        QDClient.getInstance().getMessageCode(mobile, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(final String code) {
                // Both callbacks go through runOnUiThread so the toast, the view changes and the
                // countdown handler run on the main thread, whatever thread delivers the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QDLog.e("111", "the mobile code is received");
                        startCountdown();
                    }
                });
            }

            @Override
            public void onError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QDUtil.showToast(context, message);
                    }
                });
            }
        });
    }

    /**
     * 应用登录配置选项
     */
    public final void applyLoginOption() {

        // Builds a fresh option from the stored domain, server and port plus the push type and
        // token, with a login flag of 3. attemptLogin calls this just before QDClient.login.
        QDSystemOption systemOption = new QDSystemOption();

        systemOption.setDomain(QDLoginInfo.getInstance().getDomain());
        systemOption.setServer(QDLoginInfo.getInstance().getLoginServer());
        systemOption.setPort(QDLoginInfo.getInstance().getLoginPort());
        systemOption.setEntry(true);
        systemOption.setLoginFlag(3);
        systemOption.setPushType(getPushType());
        systemOption.setPushId(getPushToken());

        QDClient.getInstance().setOption(systemOption);
    }

    /**
     * 开始倒计时
     */
    public final void startCountdown() {

        // GONE hides a leftover error such as the empty-mobile hint once a code is on its way.
        errorView.setVisibility(View.GONE);

        // Starts from 0: the first increment makes the view show 59, the runnable is queued, and
        // the second increment leaves countdown at 2 for the first tick. Ticks then show 58 down
        // to 1, and the send-code view stays disabled, so the countdown cannot be restarted
        // mid-run.
        countdown++;
        sendCodeView.setText(String.format(codeAgainText, 60 - countdown));
        sendCodeView.setTextColor(Color.parseColor("#909090"));
        sendCodeView.setEnabled(false);

        handler.postDelayed(countdownRunnable, 1000);

        countdown++;
    }

    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // After the tick that shows 1, countdown reaches 60. On the next tick it is reset, the
            // default text and colour return and the view is enabled again.
            if (countdown < 60) {
                sendCodeView.setText(String.format(codeAgainText, 60 - countdown));
                handler.postDelayed(this, 1000);

                countdown++;
            } else {
                countdown = 0;
                sendCodeView.setText(R.string.send_code);
                sendCodeView.setEnabled(true);
                sendCodeView.setTextColor(Color.parseColor("#5487EE"));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_code:
                requestMessageCode();
                break;
            case R.id.btn_login:
                // INVISIBLE rather than GONE keeps the error line's space, so the layout does not
                // shift between attempts.
                errorView.setVisibility(View.INVISIBLE);
                attemptLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 尝试登录
     */
    public final void attemptLogin() {

        String loginServer = QDLoginInfo.getInstance().getLoginServer();
        int loginPort = QDLoginInfo.getInstance().getLoginPort();

        // 设置登录参数
        if (TextUtils.isEmpty(loginServer) || loginPort == 0) {
            startActivity(new Intent(context, QDLoginSettingActivity.class));
            return;
        }

        String mobile = mobileEdit.getText().toString();
        String code = codeEdit.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            errorView.setText(R.string.hint_enter_mobile);
            errorView.setVisibility(View.VISIBLE);
            return;
        }

        if (TextUtils.isEmpty(code)) {
            errorView.setText(R.string.hint_enter_code);
            errorView.setVisibility(View.VISIBLE);
            return;
        }

        // Reached only when both fields are non-empty.
        hideSoftInput();

        // 在登录之前应用登录配置选项
        applyLoginOption();

        getWaitingDialog().show();
        // The password sent is the mobile number and the code joined by an underscore, e.g. mobile
        // "123" and code "4567" give "123_4567". The waiting dialog stays up until onComplete or
        // onLoginFailed dismisses it.
        QDClient.getInstance().login(mobile, mobile + "_" + code, this);
    }

    /**
     * 登录成功
     */
    @Override
    public void onLoginSuccess() {

        // Warns when the clock offset is 10 minutes or more (600000 ms) either way, e.g. an offset
        // of -700000 gives 700000 and shows the toast.
        if (Math.abs(QDLoginInfo.getInstance().getOffsetTime()) >= 10 * 60 * 1000) {
            QDUtil.showToast(context, R.string.offset_time_over);
        }

        String loginConfig = QDLoginInfo.getInstance().getConfig();

        JsonObject jsonObject = QDGson.getGson().fromJson(loginConfig, JsonObject.class);

        // The toast appears only when the login config has "firstdevicebind" with the value 1.
        if (jsonObject.has("firstdevicebind")) {
            if (jsonObject.get("firstdevicebind").getAsInt() == 1) {
                QDUtil.showToast(context, R.string.device_first_login);
            }
        }
    }

    @Override
    public void onLostConnect() {

    }

    /**
     * 加载会话成功
     */
    @Override
    public void onComplete() {

        getWaitingDialog().dismiss();

        // Passes the SDK's hook setting to FileUtils before the main screen opens.
        FileUtils.setHookEnabled(context, QDSDKConfig.getInstance().isHaveHook());

        Intent intent = new Intent(context, QDMainActivity.class);
        // 在新的任务栈中打开主界面并清空原任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isFromLogin", true);
        startActivity(intent);
    }

    @Override
    public void onProcess(String process) {

        // Matching ignores case; any other process name leaves the dialog's message unchanged.
        if (process.equalsIgnoreCase("onLoadingFriend")) {
            getWaitingDialog().setMessage(getResources().getString(R.string.loading_friend));
        } else if (process.equalsIgnoreCase("onLoadingGroup")) {
            getWaitingDialog().setMessage(getResources().getString(R.string.loading_group));
        } else if (process.equalsIgnoreCase("onLoadingConversation")) {
            getWaitingDialog().setMessage(getResources().getString(R.string.loading_conversation));
        }
    }

    /**
     * 登录失败
     */
    @Override
    public void onLoginFailed(int errorCode, String detail) {

        getWaitingDialog().dismiss();

        errorView.setVisibility(View.VISIBLE);
        // The error code is turned into display text through FileUtils; detail is not shown.
        errorView.setText(FileUtils.getErrorText(context, errorCode));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_mobile:
                // The hint is cleared while a field has focus and restored when focus leaves it.
                // The field is then told its focus state and refreshed.
                if (hasFocus) {
                    mobileEdit.setHint("");
                } else {
                    mobileEdit.setHint(R.string.hint_enter_mobile);
                }
                mobileEdit.setHasFocused(hasFocus);
                mobileEdit.refreshState();
                break;
            case R.id.et_code:
                if (hasFocus) {
                    codeEdit.setHint("");
                } else {
                    codeEdit.setHint(R.string.hint_enter_code);
                }
                codeEdit.setHasFocused(hasFocus);
                codeEdit.refreshState();
                break;
            default:
                break;
        }
    }
}
