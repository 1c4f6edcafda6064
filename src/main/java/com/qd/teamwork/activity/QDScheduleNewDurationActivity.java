/*
 * Offers fixed durations of 30, 60, 120 and 180 minutes plus a custom entry for a new schedule,
 * marks the current one with a check, and returns the choice as a result. onCreate reads the
 * duration from the intent, binds the rows and sets the check; any tap ends the screen with the
 * new value, with -1 standing for the custom entry.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;

import unnamed.SettingItemHolder;

/**
 * 新建日程的“时长”界面
 */

public class QDScheduleNewDurationActivity extends QDBaseActivity implements View.OnClickListener {
	
	/**
	 * Minutes, matching the row titles; 60 when the intent has none, and -1 after the custom entry
	 * is chosen.
	 */
	public int duration;	// 时长
	public View halfView;
	public View oneView;
	public View twoView;
	public View threeView;
	public TextView customText;
	
	public ImageView halfCheck;
	public ImageView oneCheck;
	public ImageView twoCheck;
	public ImageView threeCheck;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_schedule_new_duration);
		this.initTitleView();
		this.tvTitleBack.setText(R.string.str_duration);
		
		this.duration = this.getIntent().getIntExtra("duration", 60);
		this.initViews();
		this.refreshDurationChecks();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.view_half) {
			this.duration = 30;
		} else if (v.getId() == R.id.view_one) {
			this.duration = 60;
		} else if (v.getId() == R.id.view_two) {
			this.duration = 120;
		} else if (v.getId() == R.id.view_three) {
			this.duration = 180;
		} else {
			// Only the custom text is left to reach this branch, so -1 marks the custom choice.
			this.duration = -1;
		}
		// Every tap returns at once with RESULT_OK; there is no separate confirm step.
		final Intent data = new Intent();
		data.putExtra("duration", this.duration);
		this.setResult(Activity.RESULT_OK, data);
		this.finish();
	}
	
	/**
	 * 初始化控件
	 */
	public final void initViews() {
		this.halfView = this.findViewById(R.id.view_half);
		this.oneView = this.findViewById(R.id.view_one);
		this.twoView = this.findViewById(R.id.view_two);
		this.threeView = this.findViewById(R.id.view_three);
		this.customText = this.findViewById(R.id.tv_custom);
		
		this.setupHalfItem();
		this.setupOneItem();
		this.setupTwoItem();
		this.setupThreeItem();
		this.halfView.setOnClickListener(this);
		this.oneView.setOnClickListener(this);
		this.twoView.setOnClickListener(this);
		this.threeView.setOnClickListener(this);
		this.customText.setOnClickListener(this);
	}
	
	/**
	 * 刷新选中状态
	 */
	public final void refreshDurationChecks() {
		// Clears all four checks, then shows one; any value other than 30, 60 or 120, such as 90
		// or -1, falls to the three-hour check.
		this.halfCheck.setVisibility(View.GONE);
		this.oneCheck.setVisibility(View.GONE);
		this.twoCheck.setVisibility(View.GONE);
		this.threeCheck.setVisibility(View.GONE);
		if (this.duration == 30) {
			this.halfCheck.setVisibility(View.VISIBLE);
		} else if (this.duration == 60) {
			this.oneCheck.setVisibility(View.VISIBLE);
		} else if (this.duration == 120) {
			this.twoCheck.setVisibility(View.VISIBLE);
		} else {
			this.threeCheck.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置半小时条目布局
	 */
	public final void setupHalfItem() {
		// The holder's icon becomes this row's check, which refreshDurationChecks toggles, so
		// initViews must run before it.
		SettingItemHolder holder = new SettingItemHolder(this.halfView);
		holder.titleText.setText("30分钟");
		this.halfCheck = holder.iconImage;
		this.halfCheck.setImageResource(R.drawable.ic_dagou_blue);
	}
	
	/**
	 * 设置一小时条目布局
	 */
	public final void setupOneItem() {
		SettingItemHolder holder = new SettingItemHolder(this.oneView);
		holder.titleText.setText("1小时");
		this.oneCheck = holder.iconImage;
		this.oneCheck.setImageResource(R.drawable.ic_dagou_blue);
	}
	
	/**
	 * 设置两小时条目布局
	 */
	public final void setupTwoItem() {
		SettingItemHolder holder = new SettingItemHolder(this.twoView);
		holder.titleText.setText("2小时");
		this.twoCheck = holder.iconImage;
		this.twoCheck.setImageResource(R.drawable.ic_dagou_blue);
	}
	
	/**
	 * 设置三小时条目布局
	 */
	public final void setupThreeItem() {
		SettingItemHolder holder = new SettingItemHolder(this.threeView);
		holder.titleText.setText("3小时");
		this.threeCheck = holder.iconImage;
		this.threeCheck.setImageResource(R.drawable.ic_dagou_blue);
	}
	
}
