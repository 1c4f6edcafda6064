/*
 * Shows which other devices (a PC and a pad) the account is logged in on, lets the user log either
 * one out after confirming, and toggles the phone's do-not-disturb setting. Device data is a JSON
 * string that first comes from the "info" intent extra. Later updates arrive through
 * onDeviceOnlineInfo, which works only while the activity is registered with
 * QDDeviceOnlineCallBackManager, from onCreate until onDestroy. Every update is drawn by
 * refreshDeviceViews. A logout button stores its device type in logoutType before opening the
 * shared warn dialog, whose sure listener reads it back.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDDeviceOnlineCallBack;
import com.eldanix.base.callback.QDDeviceOnlineCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.view.QDWarnDialog;

import unnamed.BottomMenuDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;

/**
 * 设备管理界面
 */
public class QDDeviceOnlineActivity extends QDBaseActivity implements QDDeviceOnlineCallBack {

    /**
     * Expected to be a JSON object with a "list" array whose elements each carry an int
     * "platform"; null or empty means nothing to show.
     */
    public String deviceInfo;
    /**
     * 1 for the PC row and 2 for the pad row; written by that row's out button just before the
     * warn dialog opens, and passed unchanged to QDClient.logoutDevice when the user confirms.
     */
    public int logoutType;
    public View padView;
    public View pcView;
    public TextView titleText;
    public ImageView noticeIcon;
    // 0开启  1关闭
    public int noDisturbState;
    /**
     * Built by initBottomDialog in onCreate; showNoticeToast dereferences it, so it must exist
     * before the notice icon can be clicked.
     */
    public BottomMenuDialog bottomDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_online);

        // The row and title views must be looked up before bindPcItem, bindPadItem and
        // refreshDeviceViews run, because those methods dereference them.
        initTitleView();
        noticeIcon = findViewById(R.id.iv_notice);
        padView = findViewById(R.id.view_pad);
        pcView = findViewById(R.id.view_pc);
        titleText = findViewById(R.id.tv_title);


        bindPcItem();
        bindPadItem();

        initBottomDialog();
        deviceInfo = getIntent().getStringExtra("info");

        tvTitleBack.setText(R.string.logged_device);

        noDisturbState = QDLoginInfo.getInstance().getNoDisturbingMobile();
        updateNoticeIcon();

        // If the intent had no "info" extra, this call closes the screen at once.
        refreshDeviceViews();

        // One dialog serves both rows; which device gets logged out is decided by logoutType at
        // the moment of confirmation.
        getWarnDialog().setContent(R.string.exit_device_tip);
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setOnSureListener(sureListener);

        // 跳转文件传输助手
        findViewById(R.id.iv_file).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                Intent intent = new Intent(context, QDPersonChatActivity.class);
                intent.putExtra("chatId", QDLoginInfo.getInstance().getUserId());
                intent.putExtra("chatName", QDLoginInfo.getInstance().getUserName());
                intent.putExtra("chatAvatar", QDLoginInfo.getInstance().getUserIcon());
                startActivity(intent);
            }
        });

        noticeIcon.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Example: with noDisturbState 1, value 0 is passed and the menu offers the "open"
                // item; with 0, it offers the "close" item.
                showNoticeToast(noDisturbState == 1 ? 0 : 1);
            }
        });

        // Paired with the removal in onDestroy, so the manager stops calling this activity once it
        // is destroyed.
        QDDeviceOnlineCallBackManager.getInstance().addCallBack(this);
    }

    public QDWarnDialog.SureListener sureListener = new QDWarnDialog.SureListener() {
        @Override
        public void onSure() {
            logoutDevice(logoutType);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDDeviceOnlineCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onDeviceOnlineInfo(String deviceInfo) {
        // The new info replaces the old one completely; an empty value makes the refresh finish
        // the activity.
        this.deviceInfo = deviceInfo;
        refreshDeviceViews();
    }

    public final void bindPcItem() {
        ImageView icon = pcView.findViewById(R.id.iv_icon);
        TextView name = pcView.findViewById(R.id.tv_name);
        icon.setImageResource(R.mipmap.ic_pc_online);
        name.setText(R.string.pc_online);
        View btnOut = pcView.findViewById(R.id.btn_out);
        btnOut.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                logoutType = 1;
                getWarnDialog().show();
            }
        });
    }

    public final void bindPadItem() {
        ImageView icon = padView.findViewById(R.id.iv_icon);
        TextView name = padView.findViewById(R.id.tv_name);
        icon.setImageResource(R.mipmap.ic_pad_online);
        name.setText(R.string.pad_online);
        View btnOut = padView.findViewById(R.id.btn_out);
        btnOut.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                logoutType = 2;
                getWarnDialog().show();
            }
        });
    }

    /**
     * 刷新列表
     */
    public final void refreshDeviceViews() {
        // 显示已登录设备
        pcView.setVisibility(View.GONE);
        // Everything is hidden first, so a device that dropped out of the list disappears on
        // refresh.
        padView.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        int num = 0;
        if (!TextUtils.isEmpty(deviceInfo)) {
            // num counts matching elements, not rows: platforms 1, 2 and 8 show both rows and a
            // count of 3. Other platform values are ignored.
            for (JsonElement element : QDGson.getGson().fromJson(deviceInfo, JsonObject.class).getAsJsonArray("list").getAsJsonArray()) {
                JsonObject json = element.getAsJsonObject();
                int platform = json.get("platform").getAsInt();
                if (platform == 1 || platform == 2) {
                    pcView.setVisibility(View.VISIBLE);
                    num += 1;
                } else if (platform == 9 || platform == 8) {
                    padView.setVisibility(View.VISIBLE);
                    num += 1;
                }
            }
            if (num > 0) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.device_online, num + ""));
            }
        } else {
            // With no device info, this sends 0 with no callback, so neither QDLoginInfo nor
            // noDisturbState changes here, and then the screen closes.
            QDClient.getInstance().getSelfManager().openOrCloseNotice(0, null);
            finish();
        }
    }

    /**
     * 退出设备
     */
    public final void logoutDevice(int type) {
        QDClient.getInstance().logoutDevice(type);
    }

    /**
     * 设置免打扰
     */
    public final void setNoticeEnabled(final int enabled) {
        // Dismissed in both callbacks, so the dialog never stays open after the request ends.
        getWaitingDialog().show();
        QDClient.getInstance().getSelfManager().openOrCloseNotice(enabled, new QDResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                // The setting is saved and the field updated only on success; after an error the
                // icon and the next toggle still use the old value.
                QDLoginInfo.getInstance().setNoDisturbingMobile(enabled);
                QDLoginInfo.getInstance().save();
                noDisturbState = enabled;
                getWaitingDialog().dismiss();
                updateNoticeIcon();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, error);
            }
        });
    }

    public final void updateNoticeIcon() {
        // Any value other than 0 shows the closed icon.
        if (noDisturbState == 0) {
            noticeIcon.setImageResource(R.mipmap.ic_notice_open);
        } else {
            noticeIcon.setImageResource(R.mipmap.ic_notice_close);
        }
    }

    public final void showNoticeToast(int value) {
        if (value == 0) {
            bottomDialog.setItems(getString(R.string.open_phone_notice));
        } else {
            bottomDialog.setItems(getString(R.string.close_phone_notice));
        }
        bottomDialog.show();
    }

    public BottomMenuDialog.ItemClickListener itemClickListener = new BottomMenuDialog.ItemClickListener() {
        @Override
        public void onItemClick(String text, int position) {
            // The menu holds a single item, so text and position are ignored. The new value is the
            // flip of the current state, matching the label that showNoticeToast chose.
            setNoticeEnabled(noDisturbState == 1 ? 0 : 1);
        }
    };

    public final void initBottomDialog() {
        BottomMenuDialog.BottomDialogBuilder builder = new BottomMenuDialog.BottomDialogBuilder();
        builder.setContext(context);
        builder.setCancelable(true);
        builder.setMessageColor(R.color.colorTextNormal);
        builder.setItemColor(R.color.colorTextRed);
        builder.setItemClickListener(itemClickListener);
        // The dialog is created once and reused; showNoticeToast only swaps its item text before
        // each show.
        bottomDialog = builder.create();
    }
}
