/*
 * Lets the user edit a space's forward and share switches and the permission level for other
 * members, and returns them to the caller. The values arrive as the isForward, isShare and
 * otherPower extras and live in three fields while the screen is open. They go back under the same
 * keys with RESULT_OK only when save is pressed; cancel returns no data. The level is picked from
 * a popup built from the cloud_power string array. Its first two entries map to 7 and 3, and every
 * later entry maps to 1.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.qd.teamwork.R;

import unnamed.FileUtils;
import unnamed.MultiClickListener;

public class QDCloudSpaceSettingActivity extends QDBaseActivity implements View.OnClickListener {

    public TextView forwardStatusText;
    public Switch forwardSwitch, shareSwitch;
    public TextView powerText;

    public int forwardValue, shareValue;
    public int otherPowerValue;

    public String[] powerOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_space_setting);
        initTitleView();
        initViews();

        tvTitleBack.setText(R.string.security_setting);

        // Must be loaded before the label below, which indexes it at 0, 1 or 2, so the array needs
        // at least three entries.
        powerOptions = getResources().getStringArray(R.array.cloud_power);

        forwardValue = getIntent().getIntExtra("isForward", 1);
        shareValue = getIntent().getIntExtra("isShare", 1);

        // The default of 7 matches the create screen's default, so a missing extra shows the first
        // option.
        otherPowerValue = getIntent().getIntExtra("otherPower", 7);

        if (otherPowerValue == 7) {
            powerText.setText(powerOptions[0]);

        } else if (otherPowerValue == 3) {
            powerText.setText(powerOptions[1]);

        } else {
            powerText.setText(powerOptions[2]);
        }

        // These are set before the listeners are attached, so setting the initial state does not
        // run them.
        forwardSwitch.setChecked(forwardValue == 1);
        shareSwitch.setChecked(shareValue == 1);

        forwardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                forwardStatusText.setText(isChecked ? R.string.str_space_open : R.string.str_space_close);
                // Stored as 0 or 1 so the value goes straight into the result extras.
                forwardValue = isChecked ? 1 : 0;
            }
        });
        shareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                forwardStatusText.setText(isChecked ? R.string.str_space_open : R.string.str_space_close);
                shareValue = isChecked ? 1 : 0;
            }
        });
    }

    /**
     * Only looks up views. Values are filled in onCreate after this returns, and the three
     * clickable views all route to onClick.
     */
    public final void initViews() {
        forwardSwitch = findViewById(R.id.switch1);
        shareSwitch = findViewById(R.id.switch2);

        forwardStatusText = findViewById(R.id.tv_switch1);
        TextView shareStatusText = findViewById(R.id.tv_switch2);

        powerText = findViewById(R.id.tv_power);
        powerText.setOnClickListener(this);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_power) {
            showPopupWindow();
        } else if (id == R.id.btn_cancel) {
            onBackPressed();
        } else if (id == R.id.btn_save) {
            // All three values are sent even if unchanged, so the caller reads each extra without
            // falling back to its default.
            Intent data = new Intent();
            data.putExtra("isForward", forwardValue);
            data.putExtra("isShare", shareValue);
            data.putExtra("otherPower", otherPowerValue);

            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Builds a new popup on each call, with one clickable TextView per entry in powerOptions,
     * shown below the power label.
     */
    public final void showPopupWindow() {
        final PopupWindow popup = new PopupWindow(context);
        popup.setWidth(FileUtils.dip2px(context, 300));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setBackgroundResource(R.drawable.bg_space_input);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setLayoutParams(layoutParams);

        int length = powerOptions.length;
        TextView powerItemText;
        for (int i = 0; i < length; i++) {
            final int index = i;
            final String text = powerOptions[i];
            powerItemText = new TextView(context);
            powerItemText.setTextColor(context.getColor(R.color.colorTextNormal));
            powerItemText.setTextSize(12f);
            powerItemText.setText(text);
            rootLayout.addView(powerItemText);
            powerItemText.setPadding(FileUtils.dip2px(context, 5), FileUtils.dip2px(context, 10),
                    FileUtils.dip2px(context, 5), FileUtils.dip2px(context, 10));
            powerItemText.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View view) {
                    popup.dismiss();
                    powerText.setText(text);
                    // The level starts at 1 and is raised to 7 for index 0 or 3 for index 1.
                    // Example: tapping the third option stores 1 and shows that option's text.
                    otherPowerValue = 1;
                    if (index == 0) {
                        otherPowerValue = 7;
                    } else if (index == 1) {
                        otherPowerValue = 3;
                    }
                }
            });
        }

        // A background drawable plus focusable and outside-touchable settings let a tap outside
        // close the popup.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setFocusable(true);
        popup.setContentView(rootLayout);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(powerText);
    }
}
