/*
 * Wires every row of the settings layout. Seven rows open a screen by class name through bindItem,
 * the device and upgrade rows have their own actions, and the fingerprint switch writes straight
 * to QDSDKConfig. Logout goes through a confirm dialog. When online it registers this screen as
 * the logout callback only if none is set, calls loginOut, and leaves opening the login screen to
 * whichever callback is registered. onDestroy removes the registration only when it still points
 * to this screen.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDLoginOutCallBack;
import com.eldanix.base.callback.QDLoginOutCallBackManager;
import com.eldanix.base.config.QDSDKConfig;
import com.qd.teamwork.R;
import com.qd.teamwork.widget.QDUpgrade;

import unnamed.FingerprintHelper;
import unnamed.MultiClickListener;
import unnamed.SettingItemHolder;

/**
 * Settings, opened from the self tab: the settings screens (password, notifications, session
 * groups, typeface, online devices, permissions, login server, update check, about), the
 * fingerprint unlock switch and logout.
 */
public class QDSettingActivity extends QDBaseActivity implements QDLoginOutCallBack {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitleView();
        tvTitleBack.setText(R.string.str_setting);

        // Each of these rows opens the named activity with no extras.
        bindItem(R.id.view_pwd, R.string.modify_pwd, QDModifyPwdActivity.class.getName());
        bindItem(R.id.view_notice, R.string.new_notice, QDNewNoticeActivity.class.getName());
        bindItem(R.id.view_tab, R.string.grouping_manage, QDTabManageActivity.class.getName());
        bindItem(R.id.view_typeface, R.string.typeface_setting, QDTypefaceSettingActivity.class.getName());
        bindItem(R.id.view_permission, R.string.permission_manager, QDPermissionActivity.class.getName());
        bindItem(R.id.view_server, R.string.login_setting, QDLoginSettingActivity.class.getName());
        bindItem(R.id.view_about, R.string.str_about, QDAboutActivity.class.getName());

        // The online devices come from the IM service, as the device screen reads them from "info".
        SettingItemHolder deviceHolder = new SettingItemHolder(findViewById(R.id.view_device));
        deviceHolder.titleView.setText(R.string.logged_device);
        findViewById(R.id.view_device).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDDeviceOnlineActivity.class);
                // The device info is read from the client at each tap, so it reflects the list at
                // that moment.
                intent.putExtra("info", QDClient.getInstance().getOnlineDevice());
                startActivity(intent);
            }
        });

        SettingItemHolder upgradeHolder = new SettingItemHolder(findViewById(R.id.view_upgrade));
        upgradeHolder.titleView.setText(R.string.check_upgrade);
        findViewById(R.id.view_upgrade).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Each tap makes a new QDUpgrade and starts a fresh check.
                new QDUpgrade(context).checkUpgrade();
            }
        });

        // Fingerprint unlock is offered only where the device has an enrolled fingerprint.
        View fingerprintView = findViewById(R.id.view_fingerprint);
        if (FingerprintHelper.isAvailable(context)) {
            SettingItemHolder holder = new SettingItemHolder(fingerprintView);
            holder.titleView.setText(R.string.fingerprint_unlock);
            holder.arrowView.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.VISIBLE);
            // The switch starts from the stored value, and each change is written at once, with no
            // save step.
            holder.switchView.setChecked(QDSDKConfig.getInstance().getConfigFingerprint());
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    QDSDKConfig.getInstance().setConfigFingerprint(isChecked);
                }
            });
        } else {
            fingerprintView.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_logout).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The warn dialog is set up again on every tap, so its sure listener is replaced
                // rather than added to.
                getWarnDialog().setContent(R.string.sure_loginout);
                getWarnDialog().setShowCancel(true);
                getWarnDialog().setOnSureListener(new com.qd.teamwork.view.QDWarnDialog.SureListener() {
                    @Override
                    public void onSure() {
                        logout();
                    }
                });
                getWarnDialog().show();
            }
        });
    }

    /**
     * The row opens the target through setClassName with this app's context, so target must be a
     * fully qualified activity class name in this package.
     */
    public final void bindItem(int viewId, int titleId, final String target) {
        View view = findViewById(viewId);
        SettingItemHolder holder = new SettingItemHolder(view);
        holder.titleView.setText(titleId);
        view.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startActivity(new Intent().setClassName(context, target));
            }
        });
    }

    /**
     * As in QDModifyPwdActivity: offline there is no session to close, so the login screen opens
     * at once; otherwise the logout callback (the main screen's, or this one) opens it.
     */
    public final void logout() {
        if (!QDClient.getInstance().isOnline()) {
            toLoginActivity();
        } else {
            // A callback that is already installed is kept, and then that callback, not this
            // screen's onLoginOut, gets the logout result.
            if (QDLoginOutCallBackManager.getInstance().getCallBack() == null) {
                QDLoginOutCallBackManager.getInstance().setCallBack(this);
            }
            // The waiting dialog is closed in onPause, for example when the login screen comes to
            // the front.
            getWaitingDialog().showDialog();
            QDClient.getInstance().loginOut();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getWaitingDialog().dismissDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The comparison keeps a callback set by another screen and clears only this one, so the
        // manager does not keep a destroyed activity.
        if (QDLoginOutCallBackManager.getInstance().getCallBack() == this) {
            QDLoginOutCallBackManager.getInstance().setCallBack(null);
        }
    }

    @Override
    public void onKickOut(int code) {
    }

    @Override
    public void onLoginOut() {
        // Reached only when this screen is the registered callback at the time of logout.
        toLoginActivity();
    }
}
