/*
 * Lets the user edit a custom repeat rule for a schedule and hands it back to the caller as an
 * activity result. onCreate reads the rate (1 day, 2 week, 3 month, 4 year), the interval, end
 * time, saved repeat data and start time from the launching intent. It then binds the setting rows
 * and seeds the weekday and month-day selections, either from the saved data or from the start
 * date. The rate and interval rows open list dialogs, while weekday rows and the 31-cell day grid
 * toggle entries in weekDays or monthDays, and each accepted change refreshes the tip text.
 * Pressing back packs the rate, the interval and the day list matching the rate into the result
 * and finishes.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import unnamed.RepeatDayAdapter;
import unnamed.QDRepeatUtil;
import unnamed.SettingItemHolder;
import unnamed.MultiItemClickListener;

/**
 * 自定义重复任务界面
 */

public class QDScheduleNewCustomRepeatActivity extends QDBaseActivity implements View.OnClickListener{
	
	/**
	 * Labels for the rate dialog; index i stands for rate i + 1, so picking index 2 sets rate 3,
	 * monthly.
	 */
	public static final String[] repeatTypeNames = {"按天重复","按周重复","按月重复","按年重复"};

	
	/**
	 * Codes 1 to 4 as mapped in updateRateText; 2 when the intent carries none.
	 */
	public int repeatRate;			// 重复频率
	/**
	 * Counts units of the current rate; it starts at the intent value or 1 and is reset to 1
	 * whenever a different rate is picked.
	 */
	public int repeatInterval;		// 重复间隔
	public long repeatEndTime;		// 任务结束时间
	/**
	 * Never null after onCreate; it seeds weekDays or monthDays and is what the tip shows for
	 * daily and yearly rates.
	 */
	public List<Integer> repeatData;	// 重复时间
	public long startTime;
	/**
	 * Selected weekdays stored as Monday 1 through Saturday 6 and Sunday 7, sorted on each add so
	 * Sunday comes last; removal is refused when one day is left.
	 */
	public List<Integer> weekDays;
	/**
	 * Selected days of the month, 1 to 31, sorted on each add in the grid callback, with the same
	 * one-day minimum as weekDays.
	 */
	public List<Integer> monthDays;
	public View viewRate;
	public View viewInterval;
	public View viewSunday;
	public View viewMonday;
	public View viewTuesday;
	public View viewWednesday;
	public View viewThursday;
	public View viewFriday;
	public View viewSaturday;
	/**
	 * The check icons double as the weekday selection state: onClick decides add or remove by
	 * whether the icon is visible.
	 */
	public ImageView sundayCheck;
	public ImageView mondayCheck;
	public ImageView tuesdayCheck;
	public ImageView wednesdayCheck;
	public ImageView thursdayCheck;
	public ImageView fridayCheck;
	public ImageView saturdayCheck;
	
	public LinearLayout weekLayout;
	
	public GridView dayGrid;
	public RepeatDayAdapter dayAdapter;
	
	public TextView tipText;
	public TextView rateText;
	public TextView intervalText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_schedule_new_custom_repeat);
		this.initTitleView();
		this.tvTitleBack.setText("自定义重复");
		
		// Fallbacks when an extra is absent: weekly rate, interval 1, end time 0 and start time
		// now.
		this.repeatRate = this.getIntent().getIntExtra("repeatRate", 2);
		this.repeatInterval = this.getIntent().getIntExtra("repeatInterval", 1);
		this.repeatEndTime = this.getIntent().getLongExtra("repeatEndTime", 0);
		this.repeatData = this.getIntent().getIntegerArrayListExtra("repeatData");
		this.startTime = this.getIntent().getLongExtra("startTime", System.currentTimeMillis());
		// A missing list becomes empty so initSelectedDays can test its size and updateTipText can
		// pass it on.
		if (this.repeatData == null) {
			this.repeatData = new ArrayList<Integer>();
		}
		this.weekDays = new ArrayList<Integer>();
		this.monthDays = new ArrayList<Integer>();
		// Views must be bound before initSelectedDays, because it shows check icons through
		// showDayCheck.
		this.initViews();
		this.initSelectedDays();
		
		// Grid positions 0 to 30 map to days 1 to 31, so a tap at position 14 means day 15.
		List<Integer> days = new ArrayList<Integer>();
		for (int i = 0; i < 31; i++) {
			days.add(i + 1);
		}
		
		this.dayAdapter = new RepeatDayAdapter(this.context, days);
		this.dayAdapter.setSelectedDays(monthDays);
		this.dayGrid.setAdapter(this.dayAdapter);
		this.refreshWeekVisibility();
		this.updateTipText();
		this.dayGrid.setOnItemClickListener(new MultiItemClickListener() {
			
			@Override
			public void OnMultiItemClickListener(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping an unselected day adds it and re-sorts; tapping a selected one removes
				// it unless it is the only one, in which case the tap is ignored with no redraw.
				if (monthDays.indexOf(position + 1) == -1) {
					monthDays.add(position + 1);
					Collections.sort(monthDays);
				} else {
					if (monthDays.size() == 1) {
						return;
					}
					// The Integer cast makes remove drop the value rather than the element at that
					// index; with an int, tapping day 31 would address index 31.
					monthDays.remove((Integer) (position + 1));
				}
				
				// Re-sets the selection and notifies so the grid redraws its highlights, then the
				// tip reflects the new days.
				dayAdapter.setSelectedDays(monthDays);
				dayAdapter.notifyDataSetChanged();
				updateTipText();
			}
		});
	}
	
	/**
	 * 选中默认的重复日期
	 */
	public final void initSelectedDays() {
		// The start date supplies the defaults: DAY_OF_WEEK runs Sunday 1 to Saturday 7,
		// DAY_OF_MONTH 1 to 31.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(this.startTime);
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		int monthDay = calendar.get(Calendar.DAY_OF_MONTH);
		// With no saved data both lists get one entry from the start date, so whichever rate is
		// picked later already has a selection.
		if (this.repeatData.size() == 0) {
			// 都未设置过重复
			this.addWeekDay(weekDay);
			this.addMonthDay(monthDay);
		} else {
			// The saved list only describes the current rate; the other list is still seeded from
			// the start date. For example, saved weekly [1, 3] with a start on the 15th gives
			// weekDays [1, 3] and monthDays [15].
			if (this.repeatRate == 2) {
				this.weekDays.addAll(this.repeatData);
				for (int day : this.repeatData) {
					if (day == 7) {		// 周日存为7，对应索引0
						this.showDayCheck(0);
					} else {
						// Monday to Saturday are stored as 1 to 6, which equals their check index.
						this.showDayCheck(day);
					}
				}
				this.addMonthDay(monthDay);	// 添加月重复
			} else if (this.repeatRate == 3) {
				this.monthDays.addAll(this.repeatData);
				this.addWeekDay(weekDay);	// 添加周重复
			} else {
				this.addWeekDay(weekDay);
				this.addMonthDay(monthDay);
			}
		}
	}
	
	/**
	 * 设置频率条目
	 */
	public final void setupRateItem() {
		SettingItemHolder holder = new SettingItemHolder(this.viewRate);
		holder.titleText.setText("频率");
		holder.iconImage.setVisibility(View.VISIBLE);
		holder.valueText.setVisibility(View.VISIBLE);
		holder.iconImage.setImageResource(R.mipmap.ic_arrow_end);
		
		// Kept so updateRateText can rewrite the value text after the rate changes.
		this.rateText = holder.valueText;
		this.updateRateText();
	}
	
	/**
	 * 设置间隔条目
	 */
	public final void setupIntervalItem() {
		SettingItemHolder holder = new SettingItemHolder(this.viewInterval);
		holder.titleText.setText("每");
		holder.iconImage.setVisibility(View.VISIBLE);
		holder.valueText.setVisibility(View.VISIBLE);
		holder.iconImage.setImageResource(R.mipmap.ic_arrow_end);
		holder.divider.setVisibility(View.GONE);
		
		this.intervalText = holder.valueText;
		this.updateIntervalText();
	}
	
	/**
	 * 设置周日条目
	 */
	public final void setupSundayItem() {
		// Each weekday row gets its title and the check drawable; the icon's visibility, not its
		// image, marks the day as selected.
		SettingItemHolder holder = new SettingItemHolder(this.viewSunday);
		holder.titleText.setText("周日");
		holder.iconImage.setImageResource(R.drawable.ic_dagou_blue);
		this.sundayCheck = holder.iconImage;
	}
	
	/**
	 * 设置周一条目
	 */
	public final void setupMondayItem() {
		SettingItemHolder holder = new SettingItemHolder(this.viewMonday);
		holder.titleText.setText("周一");
		holder.iconImage.setImageResource(R.drawable.ic_dagou_blue);
		this.mondayCheck = holder.iconImage;
	}
	
	/**
	 * 设置周二条目
	 */
	public final void setupTuesdayItem() {
		SettingItemHolder holder = new SettingItemHolder(this.viewTuesday);
		holder.titleText.setText("周二");
		holder.iconImage.setImageResource(R.drawable.ic_dagou_blue);
		this.tuesdayCheck = holder.iconImage;
	}
	
	/**
	 * 设置周三条目
	 */
	public final void setupWednesdayItem() {
		SettingItemHolder holder = new SettingItemHolder(this.viewWednesday);
		holder.titleText.setText("周三");
		holder.iconImage.setImageResource(R.drawable.ic_dagou_blue);
		this.wednesdayCheck = holder.iconImage;
	}
	
	/**
	 * 设置周四条目
	 */
	public final void setupThursdayItem() {
		SettingItemHolder holder = new SettingItemHolder(this.viewThursday);
		holder.titleText.setText("周四");
		holder.iconImage.setImageResource(R.drawable.ic_dagou_blue);
		this.thursdayCheck = holder.iconImage;
	}
	
	/**
	 * 设置周五条目
	 */
	public final void setupFridayItem() {
		SettingItemHolder holder = new SettingItemHolder(this.viewFriday);
		holder.titleText.setText("周五");
		holder.iconImage.setImageResource(R.drawable.ic_dagou_blue);
		this.fridayCheck = holder.iconImage;
	}
	
	/**
	 * 设置周六条目
	 */
	public final void setupSaturdayItem() {
		SettingItemHolder holder = new SettingItemHolder(this.viewSaturday);
		holder.titleText.setText("周六");
		holder.iconImage.setImageResource(R.drawable.ic_dagou_blue);
		this.saturdayCheck = holder.iconImage;
	}

	/**
	 * Looks up every row by id, configures them, and routes all rate, interval and weekday taps to
	 * this activity's onClick.
	 */
	public final void initViews() {
		this.viewRate = this.findViewById(R.id.view_rate);
		this.viewInterval = this.findViewById(R.id.view_interval);
		this.viewSunday = this.findViewById(R.id.view_sunday);
		this.viewMonday = this.findViewById(R.id.view_monday);
		this.viewTuesday = this.findViewById(R.id.view_tuesday);
		this.viewWednesday = this.findViewById(R.id.view_wednesday);
		this.viewThursday = this.findViewById(R.id.view_thursday);
		this.viewFriday = this.findViewById(R.id.view_friday);
		this.viewSaturday = this.findViewById(R.id.view_saturday);
		this.weekLayout = this.findViewById(R.id.layout_week);
		this.dayGrid = this.findViewById(R.id.grid_view);
		this.tipText = this.findViewById(R.id.tv_tip);
		
		// These two write text right away, so rate and interval must already be read from the
		// intent before initViews runs.
		this.setupRateItem();
		this.setupIntervalItem();
		this.setupSundayItem();
		this.setupMondayItem();
		this.setupThursdayItem();
		this.setupTuesdayItem();
		this.setupWednesdayItem();
		this.setupFridayItem();
		this.setupSaturdayItem();
		this.viewRate.setOnClickListener(this);
		this.viewInterval.setOnClickListener(this);
		this.viewSunday.setOnClickListener(this);
		this.viewMonday.setOnClickListener(this);
		this.viewTuesday.setOnClickListener(this);
		this.viewWednesday.setOnClickListener(this);
		this.viewThursday.setOnClickListener(this);
		this.viewFriday.setOnClickListener(this);
		this.viewSaturday.setOnClickListener(this);
		
	}
	
	/**
	 * 刷新周布局的可见性
	 */
	public final void refreshWeekVisibility() {
		// Only the weekly rate shows the weekday rows and only the monthly rate shows the day
		// grid; daily and yearly hide both.
		if (this.repeatRate == 2) {
			this.weekLayout.setVisibility(View.VISIBLE);
		} else {
			this.weekLayout.setVisibility(View.GONE);
		}
		
		if (this.repeatRate == 3) {
			this.dayGrid.setVisibility(View.VISIBLE);
		} else {
			this.dayGrid.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 添加月重复日期
	 * @param monthDay
	 */
	public final void addMonthDay(int monthDay) {
		this.monthDays.add(monthDay);
	}
	
	/**
	 * 添加星期重复日期
	 * @param weekDay
	 */
	public final void addWeekDay(int weekDay) {
		// Converts a Calendar DAY_OF_WEEK to the stored form: Sunday 1 becomes 7 and the rest
		// shift down one, e.g. Wednesday 4 becomes 3, then shows the matching check with Sunday at
		// index 0.
		if (weekDay == 1) {
			this.weekDays.add(7);	// 周日
			this.showDayCheck(0);
		} else {
			this.weekDays.add(weekDay - 1);
			this.showDayCheck(weekDay - 1);
		}
	}
	
	/**
	 * 更新间隔的显示
	 */
	public final void updateIntervalText() {
		// The unit suffix follows the rate; a rate outside 1 to 4 leaves the text unchanged.
		if (this.repeatRate == 1) {
			this.intervalText.setText(this.repeatInterval + "天");
		} else if (this.repeatRate == 2) {
			this.intervalText.setText(this.repeatInterval + "周");
		} else if (this.repeatRate == 3) {
			this.intervalText.setText(this.repeatInterval + "月");
		} else if (this.repeatRate == 4) {
			this.intervalText.setText(this.repeatInterval + "年");
		}
	}
	
	/**
	 * 更新频率的文本显示
	 */
	public final void updateRateText() {
		if (this.repeatRate == 1) {
			this.rateText.setText("按天重复");
		} else if (this.repeatRate == 2) {
			this.rateText.setText("按周重复");
		} else if (this.repeatRate == 3) {
			this.rateText.setText("按月重复");
		} else if (this.repeatRate == 4) {
			this.rateText.setText("按年重复");
		}
	}
	
	/**
	 * 更新提示文本
	 */
	public final void updateTipText() {
		// The day list passed matches the rate: weekDays for weekly, monthDays for monthly, the
		// incoming repeatData otherwise.
		if (this.repeatRate == 2) {
			this.tipText.setText(QDRepeatUtil.getRepeatTip(context, 5, 
					this.startTime, this.repeatEndTime, this.repeatRate, this.repeatInterval, this.weekDays));
		} else if (this.repeatRate == 3) {
			this.tipText.setText(QDRepeatUtil.getRepeatTip(context, 5, 
					this.startTime, this.repeatEndTime, this.repeatRate, this.repeatInterval, this.monthDays));
		} else {
			this.tipText.setText(QDRepeatUtil.getRepeatTip(context, 5, 
					this.startTime, this.repeatEndTime, this.repeatRate, this.repeatInterval, this.repeatData));
		}
	}
	
	/**
	 * 显示对应日条目的勾选
	 * @param index
	 */
	public final void showDayCheck(int index) {
		// Index 0 is Sunday and 1 to 6 are Monday to Saturday; other values, including the stored
		// Sunday 7, do nothing, which is why callers map 7 to 0 first.
		if (index == 0) {
			this.sundayCheck.setVisibility(View.VISIBLE);
		} else if (index == 1) {
			this.mondayCheck.setVisibility(View.VISIBLE);
		} else if (index == 2) {
			this.tuesdayCheck.setVisibility(View.VISIBLE);
		} else if (index == 3) {
			this.wednesdayCheck.setVisibility(View.VISIBLE);
		} else if (index == 4) {
			this.thursdayCheck.setVisibility(View.VISIBLE);
		} else if (index == 5) {
			this.fridayCheck.setVisibility(View.VISIBLE);
		} else if (index == 6) {
			this.saturdayCheck.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示时间间隔对话框
	 */
	public final void showIntervalDialog() {
		final String[] items;
		// Choice counts per rate: 365 days, 52 weeks, 12 months, and 12 years for any other rate;
		// list position which gives interval which + 1, so the third entry means 3.
		if (this.repeatRate == 1) {
			items = new String[365];
			for (int i = 1; i <= 365; ++i) {
				items[i - 1] = i + "天";
			}
		} else if (this.repeatRate == 2) {
			items = new String[52];
			for (int i = 1; i <= 52; ++i) {
				items[i - 1] = i + "周";
			}
		} else if (this.repeatRate == 3) {
			items = new String[12];
			for (int i = 1; i <= 12; ++i) {
				items[i - 1] = i + "月";
			}
		} else {
			items = new String[12];
			for (int i = 1; i <= 12; ++i) {
				items[i - 1] = i + "年";
			}
		}
		
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the interval and tip change here; the selected days are kept.
						repeatInterval = which + 1;
						updateIntervalText();
						updateTipText();
					}
				}).create();
		dialog.show();
		// After show, the window is resized to half the display height, e.g. a display 1920 pixels
		// tall gives 960.
		Window window = dialog.getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = size.y / 2;
		window.setAttributes(params);
	}
	
	/**
	 * 重复频率对话框
	 */
	public final void showRateDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setItems(repeatTypeNames, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking the current rate does nothing; a new rate resets the interval to
						// 1, so a value such as 200 days cannot carry into the 12-entry monthly
						// range, and updates the visible sections and texts while weekDays and
						// monthDays stay as they were.
						if (which == 0) {
							if (repeatRate != 1) {
								repeatRate = 1;
								repeatInterval = 1;
								refreshWeekVisibility();
								rateText.setText(repeatTypeNames[which]);
								updateIntervalText();
								updateTipText();
							}
						} else if (which == 1) {
							if (repeatRate != 2) {
								repeatRate = 2;
								repeatInterval = 1;
								refreshWeekVisibility();
								rateText.setText(repeatTypeNames[which]);
								updateIntervalText();
								updateTipText();
							}
						} else if (which == 2) {
							if (repeatRate != 3) {
								repeatRate = 3;
								repeatInterval = 1;
								refreshWeekVisibility();
								rateText.setText(repeatTypeNames[which]);
								updateIntervalText();
								updateTipText();
							}
						} else {
							if (repeatRate != 4) {
								repeatRate = 4;
								repeatInterval = 1;
								refreshWeekVisibility();
								rateText.setText(repeatTypeNames[which]);
								updateIntervalText();
								updateTipText();
							}
						}
					}
				}).create();
		// Here the window height is set to half the display before the dialog is shown.
		Window window = dialog.getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = size.y / 2;
		window.setAttributes(params);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Rate and interval rows open dialogs; each weekday row toggles its day according to the
		// check icon's visibility.
		if (v.getId() == R.id.view_rate) {
			this.showRateDialog();
		} else if (v.getId() == R.id.view_interval) {
			this.showIntervalDialog();
		} else if (v.getId() == R.id.view_sunday) {
			if (this.sundayCheck.getVisibility() == View.VISIBLE) {
				// The last remaining weekday cannot be cleared; the tap returns without changing
				// anything.
				if (this.weekDays.size() == 1) {	// 至少保留一天
					return;
				}
				// Cast to Integer so remove drops the value 7 rather than the element at index 7.
				this.weekDays.remove((Integer) 7);	// 周日存为7
				this.sundayCheck.setVisibility(View.GONE);
			} else {
				this.weekDays.add(7);
				// Sorting after each add keeps ascending order, e.g. [3, 7] plus Monday becomes
				// [1, 3, 7].
				Collections.sort(this.weekDays);
				this.sundayCheck.setVisibility(View.VISIBLE);
			}
			this.updateTipText();
		} else if (v.getId() == R.id.view_monday) {
			if (this.mondayCheck.getVisibility() == View.VISIBLE) {
				if (this.weekDays.size() == 1) {
					return;
				}
				this.weekDays.remove((Integer) 1);
				this.mondayCheck.setVisibility(View.GONE);
			} else {
				this.weekDays.add(1);
				Collections.sort(this.weekDays);
				this.mondayCheck.setVisibility(View.VISIBLE);
			}
			this.updateTipText();
		} else if (v.getId() == R.id.view_tuesday) {
			if (this.tuesdayCheck.getVisibility() == View.VISIBLE) {
				if (this.weekDays.size() == 1) {
					return;
				}
				this.weekDays.remove((Integer) 2);
				this.tuesdayCheck.setVisibility(View.GONE);
			} else {
				this.weekDays.add(2);
				Collections.sort(this.weekDays);
				this.tuesdayCheck.setVisibility(View.VISIBLE);
			}
			this.updateTipText();
		} else if (v.getId() == R.id.view_wednesday) {
			if (this.wednesdayCheck.getVisibility() == View.VISIBLE) {
				if (this.weekDays.size() == 1) {
					return;
				}
				this.weekDays.remove((Integer) 3);
				this.wednesdayCheck.setVisibility(View.GONE);
			} else {
				this.weekDays.add(3);
				Collections.sort(this.weekDays);
				this.wednesdayCheck.setVisibility(View.VISIBLE);
			}
			this.updateTipText();
		} else if (v.getId() == R.id.view_thursday) {
			if (this.thursdayCheck.getVisibility() == View.VISIBLE) {
				if (this.weekDays.size() == 1) {
					return;
				}
				this.weekDays.remove((Integer) 4);
				this.thursdayCheck.setVisibility(View.GONE);
			} else {
				this.weekDays.add(4);
				Collections.sort(this.weekDays);
				this.thursdayCheck.setVisibility(View.VISIBLE);
			}
			this.updateTipText();
		} else if (v.getId() == R.id.view_friday) {
			if (this.fridayCheck.getVisibility() == View.VISIBLE) {
				if (this.weekDays.size() == 1) {
					return;
				}
				this.weekDays.remove((Integer) 5);
				this.fridayCheck.setVisibility(View.GONE);
			} else {
				this.weekDays.add(5);
				Collections.sort(this.weekDays);
				this.fridayCheck.setVisibility(View.VISIBLE);
			}
			this.updateTipText();
		} else if (v.getId() == R.id.view_saturday) {
			if (this.saturdayCheck.getVisibility() == View.VISIBLE) {
				if (this.weekDays.size() == 1) {
					return;
				}
				this.weekDays.remove((Integer) 6);
				this.saturdayCheck.setVisibility(View.GONE);
			} else {
				this.weekDays.add(6);
				Collections.sort(this.weekDays);
				this.saturdayCheck.setVisibility(View.VISIBLE);
			}
			this.updateTipText();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is the exit that delivers the result: it replaces the default back handling, sets
		// RESULT_OK and finishes.
		final Intent data = new Intent();
		data.putExtra("repeatRate", this.repeatRate);
		data.putExtra("repeatInterval", this.repeatInterval);
		
		// Only weekly and monthly rates send a day list, while daily and yearly send an empty one;
		// the casts hold because both fields are created as ArrayList in onCreate.
		if (this.repeatRate == 2) {
			data.putIntegerArrayListExtra("repeatData", (ArrayList<Integer>) this.weekDays);
		} else if (this.repeatRate == 3) {
			data.putIntegerArrayListExtra("repeatData", (ArrayList<Integer>) this.monthDays);
		} else {
			data.putIntegerArrayListExtra("repeatData", new ArrayList<Integer>());
		}
		
		this.setResult(Activity.RESULT_OK, data);
		this.finish();
	}
	
}
