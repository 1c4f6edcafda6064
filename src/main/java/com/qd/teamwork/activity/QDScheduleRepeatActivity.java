/*
 * Lets the user pick one of four repeat options and an end date, then returns both to the caller.
 * initViews binds the four option rows and the end-date row, which supplies endDateText, so it
 * must run before onCreate writes the default date. The end date starts ten days after now and
 * changes whenever a day is picked in the calendar overlay. The overlay opens from the end-date
 * row and closes on a pick or on a tap on its layout. Confirming returns "index" and
 * "repeatEndTime" with RESULT_OK.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.qd.teamwork.R;

import unnamed.DateUtils;
import unnamed.SettingItemHolder;
import unnamed.TabItemHolder;

public class QDScheduleRepeatActivity extends QDBaseActivity implements View.OnClickListener,
        CalendarView.OnCalendarSelectListener, CalendarView.OnMonthChangeListener {
    public View tabView1;
    public ImageView tabIcon1;
    public View tabView2;
    public ImageView tabIcon2;
    public View tabView3;
    public ImageView tabIcon3;
    public View tabView4;
    public ImageView tabIcon4;
    public View endTimeView;
    public TextView endDateText;
    public CalendarView calendarView;
    public TextView monthText;
    public LinearLayout calendarLayout;

    /**
     * Zero-based repeat option, 0 to 3 for tabView1 to tabView4, read from the "index" extra with
     * a default of 0.
     */
    public int selectedIndex;
    /**
     * End of repetition in milliseconds. onCreate always sets it, so confirming sends a real date
     * even if no day was picked.
     */
    public long repeatEndTime;

    public String[] repeatOptions;

    public final void initViews() {
        tabView1 = findViewById(R.id.view_tab1);
        tabView2 = findViewById(R.id.view_tab2);
        tabView3 = findViewById(R.id.view_tab3);
        tabView4 = findViewById(R.id.view_tab4);
        endTimeView = findViewById(R.id.view_end_time);


        calendarLayout = findViewById(R.id.ll_calendar);
        monthText = findViewById(R.id.tv_month);
        calendarView = findViewById(R.id.calender_view);
        // repeat_info needs at least four entries, because setupTab1 to setupTab4 read indices 0
        // to 3 without a length check.
        repeatOptions = getResources().getStringArray(R.array.repeat_info);

        setupTab1();
        setupTab2();
        setupTab3();
        setupTab4();
        setupEndTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_repeat);
        initTitleView();
        initViews();
        tvTitleBack.setText(R.string.str_repeat);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.str_sure);
        selectedIndex = getIntent().getIntExtra("index", 0);
        // By this point the setup methods have stored all four icons, so the row from the "index"
        // extra becomes the only visible check, whatever setupTab1 set.
        updateSelection();
        tabView1.setOnClickListener(this);
        tabView2.setOnClickListener(this);
        tabView3.setOnClickListener(this);
        tabView4.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
        calendarLayout.setOnClickListener(this);
        calendarView.setOnMonthChangeListener(this);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // The default end date is now plus ten days; adding to DATE rolls the month and year over
        // when needed.
        calendar.add(java.util.Calendar.DATE, 10);
        monthText.setText(String.format(getResources().getString(R.string.schedule_repeat_month),
                String.valueOf(calendar.get(java.util.Calendar.YEAR)),
                String.valueOf(calendar.get(java.util.Calendar.MONTH) + 1)));
        repeatEndTime = calendar.getTimeInMillis();
        endDateText.setText(DateUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd"));
        // The same one-based month goes to scrollToCalendar, so the calendar opens on the default
        // end date's month.
        calendarView.scrollToCalendar(calendar.get(java.util.Calendar.YEAR),
                calendar.get(java.util.Calendar.MONTH) + 1,
                calendar.get(java.util.Calendar.DAY_OF_MONTH));
        calendarView.setOnCalendarSelectListener(this);
    }


    public final void setupTab1() {
        TabItemHolder tabItemHolder = new TabItemHolder(tabView1);
        tabItemHolder.titleView.setText(repeatOptions[0]);
        tabItemHolder.checkView.setVisibility(View.VISIBLE);
        tabIcon1 = tabItemHolder.checkView;
    }

    public final void setupTab2() {
        TabItemHolder tabItemHolder = new TabItemHolder(tabView2);
        tabItemHolder.titleView.setText(repeatOptions[1]);
        tabItemHolder.checkView.setVisibility(View.GONE);
        tabIcon2 = tabItemHolder.checkView;
    }

    public final void setupTab3() {
        TabItemHolder tabItemHolder = new TabItemHolder(tabView3);
        tabItemHolder.titleView.setText(repeatOptions[2]);
        tabItemHolder.checkView.setVisibility(View.GONE);
        tabIcon3 = tabItemHolder.checkView;
    }

    public final void setupTab4() {
        TabItemHolder tabItemHolder = new TabItemHolder(tabView4);
        tabItemHolder.titleView.setText(repeatOptions[3]);
        tabItemHolder.checkView.setVisibility(View.GONE);
        tabItemHolder.lineView.setVisibility(View.GONE);
        tabIcon4 = tabItemHolder.checkView;
    }

    public final void setupEndTime() {
        SettingItemHolder settingItemHolder = new SettingItemHolder(endTimeView);
        settingItemHolder.titleView.setText(R.string.end_date);
        settingItemHolder.arrowView.setVisibility(View.VISIBLE);
        // The row's value view is kept so both the default and the picked end date can be written
        // into it.
        endDateText = settingItemHolder.valueView;
    }

    public final void updateSelection() {
        tabIcon1.setVisibility(View.GONE);
        tabIcon2.setVisibility(View.GONE);
        tabIcon3.setVisibility(View.GONE);
        tabIcon4.setVisibility(View.GONE);
        switch (selectedIndex) {
            case 0:
                tabIcon1.setVisibility(View.VISIBLE);
                break;
            case 1:
                tabIcon2.setVisibility(View.VISIBLE);
                break;
            case 2:
                tabIcon3.setVisibility(View.VISIBLE);
                break;
            case 3:
                tabIcon4.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Picking a day closes the overlay and replaces the stored end time and its yyyy-MM-dd
        // text together.
        calendarLayout.setVisibility(View.GONE);
        repeatEndTime = calendar.getTimeInMillis();
        endDateText.setText(DateUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd"));
    }

    @Override
    public void onMonthChange(int year, int month) {
        // The year and month from the callback go into the same format string that onCreate uses.
        monthText.setText(String.format(getResources().getString(R.string.schedule_repeat_month),
                String.valueOf(year), String.valueOf(month)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_tab1:
                selectedIndex = 0;
                updateSelection();
                break;
            case R.id.view_tab2:
                selectedIndex = 1;
                updateSelection();
                break;
            case R.id.view_tab3:
                selectedIndex = 2;
                updateSelection();
                break;
            case R.id.view_tab4:
                selectedIndex = 3;
                updateSelection();
                break;
            case R.id.view_end_time:
                calendarLayout.setVisibility(View.VISIBLE);
                break;
            // A tap on the overlay's own layout closes it and keeps the current date.
            case R.id.ll_calendar:
                calendarLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_title_right:
                Intent intent = new Intent();
                intent.putExtra("index", selectedIndex);
                // repeatEndTime is sent whichever option is chosen, so it is up to the caller
                // whether to use it.
                intent.putExtra("repeatEndTime", repeatEndTime);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

}
