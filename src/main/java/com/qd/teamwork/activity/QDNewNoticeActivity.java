/*
 * Settings screen for new-message notifications: one master switch plus sound, vibrate and
 * do-not-disturb rows built through SettingItemHolder. Each control starts from the value read
 * from QDSDKConfig and writes every toggle straight back to it. initView must run after
 * setContentView, because it looks up the row views.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.eldanix.base.config.QDSDKConfig;
import com.qd.teamwork.R;

import unnamed.SettingItemHolder;

public class QDNewNoticeActivity extends QDBaseActivity {

    public Switch notifySwitch;
    public View disturbView, vibrateView, voiceView;

    public final void initView() {
        voiceView = findViewById(R.id.view_voice);
        vibrateView = findViewById(R.id.view_vibrate);
        disturbView = findViewById(R.id.view_disturb);
        notifySwitch = findViewById(R.id.switch1);

        setupVoiceItem();
        setupVibrateItem();
        setupDisturbItem();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_notice);
        initTitleView();
        tvTitleBack.setText(R.string.new_notice);

        initView();

        // The checked state is set before the listener is attached, so loading the saved value
        // does not write it back.
        notifySwitch.setChecked(QDSDKConfig.getInstance().isHaveNotice());
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QDSDKConfig.getInstance().setConfigNotice(isChecked);
            }
        });
    }

    public final void setupDisturbItem() {
        SettingItemHolder holder = new SettingItemHolder(disturbView);
        holder.titleView.setText(R.string.msg_disturb);
        holder.switchView.setVisibility(View.VISIBLE);
        // Only this row hides its arrow, and INVISIBLE keeps the arrow's space in the row.
        holder.arrowView.setVisibility(View.INVISIBLE);

        boolean isDisturb = QDSDKConfig.getInstance().isHaveMute();
        // Checked before the listener exists, so the initial value is not echoed to the config.
        holder.switchView.setChecked(isDisturb);
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QDSDKConfig.getInstance().setConfigMute(isChecked);
            }
        });
    }

    public final void setupVibrateItem() {
        SettingItemHolder holder = new SettingItemHolder(vibrateView);
        holder.titleView.setText(R.string.str_vibrate);
        holder.switchView.setVisibility(View.VISIBLE);

        boolean haveVibrate = QDSDKConfig.getInstance().isHaveVibrate();
        // Same order as the other rows: set from config, then listen for user toggles.
        holder.switchView.setChecked(haveVibrate);
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QDSDKConfig.getInstance().setConfigVibrate(isChecked);
            }
        });
    }

    public final void setupVoiceItem() {
        SettingItemHolder holder = new SettingItemHolder(voiceView);
        holder.titleView.setText(R.string.setting_voice);
        holder.switchView.setVisibility(View.VISIBLE);

        boolean haveSound = QDSDKConfig.getInstance().isHaveSound();
        // The sound setting is read once here, and later changes come only from this switch's
        // listener.
        holder.switchView.setChecked(haveSound);
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QDSDKConfig.getInstance().setConfigSound(isChecked);
            }
        });
    }

}
