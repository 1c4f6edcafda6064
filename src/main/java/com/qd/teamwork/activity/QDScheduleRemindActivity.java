/*
 * Shows up to seven reminder choices as rows with a check mark and returns the chosen row's
 * position to the caller. initViews picks the label array from the "mode" and "isFullDay" extras.
 * Each setupTab method binds one row, hides rows beyond the array's length, and stores the row's
 * check icon in a tabIcon field. updateSelection hides every stored icon and then shows the one
 * for selectedIndex, so it must run after the setup methods. In onClick, rows three to seven are
 * accepted only when their lead time still fits before startTime, unless mode is 2, and the
 * title's confirm button returns "index" with RESULT_OK.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import unnamed.TabItemHolder;

public class QDScheduleRemindActivity extends QDBaseActivity implements View.OnClickListener {
    /**
     * The tabView fields are the seven rows in layout order and the tabIcon fields are their check
     * icons; tabIcon5 to tabIcon7 stay null when their rows are hidden.
     */
    public View tabView1;
    public ImageView tabIcon1;
    public View tabView2;
    public ImageView tabIcon2;
    public View tabView3;
    public ImageView tabIcon3;
    public View tabView4;
    public ImageView tabIcon4;
    public View tabView5;
    public ImageView tabIcon5;
    public View tabView6;
    public ImageView tabIcon6;
    public View tabView7;
    public ImageView tabIcon7;

    /**
     * Zero-based position of the checked row: 0 is tabView1 and 6 is tabView7. It is sent back
     * unchanged as the "index" result.
     */
    public int selectedIndex;

    public String[] remindOptions;

    /**
     * Event start in milliseconds, taken from the "startTime" extra or the current time if absent;
     * every lead-time check in onClick subtracts from it.
     */
    public long startTime;

    public boolean isFullDay;

    /**
     * Modes 0 and 1 have their own label arrays. Every other value, including 2, uses the meeting
     * array, but only 2 skips the lead-time checks.
     */
    public int mode;

    /**
     * Rows must be found before the setup methods wrap them. The chosen array needs at least four
     * entries because setupTab1 to setupTab4 index it without a length check.
     */
    public final void initViews() {
        tabView1 = findViewById(R.id.view_tab1);
        tabView2 = findViewById(R.id.view_tab2);
        tabView3 = findViewById(R.id.view_tab3);
        tabView4 = findViewById(R.id.view_tab4);
        tabView5 = findViewById(R.id.view_tab5);
        tabView6 = findViewById(R.id.view_tab6);
        tabView7 = findViewById(R.id.view_tab7);

        mode = getIntent().getIntExtra("mode", 0);
        isFullDay = getIntent().getBooleanExtra("isFullDay", false);
        // Only mode 0 reads isFullDay, choosing the full-day list when it is set.
        if (mode == 0) {
            if (isFullDay){
                remindOptions = getResources().getStringArray(R.array.remind_full_day_info);
            }else{
                remindOptions = getResources().getStringArray(R.array.remind_info);
            }
        } else if (mode == 1) {
            remindOptions = getResources().getStringArray(R.array.task_remind_info);
        }else{
            remindOptions = getResources().getStringArray(R.array.meeting_remind_info);
        }
        setupTab1();
        setupTab2();
        setupTab3();
        setupTab4();
        setupTab5();
        setupTab6();
        setupTab7();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_remind);
        // initTitleView must run before tvTitleBack and tvTitleRight are used, and initViews
        // before updateSelection, which dereferences tabIcon1 to tabIcon4.
        initTitleView();
        initViews();
        tvTitleBack.setText(R.string.str_remind);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.str_sure);
        startTime = getIntent().getLongExtra("startTime", System.currentTimeMillis());
        // Without an "index" extra the second row (position 1) starts checked.
        selectedIndex = getIntent().getIntExtra("index", 1);
        updateSelection();
        tabView1.setOnClickListener(this);
        tabView2.setOnClickListener(this);
        tabView3.setOnClickListener(this);
        tabView4.setOnClickListener(this);
        tabView5.setOnClickListener(this);
        tabView6.setOnClickListener(this);
        tabView7.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
    }

    /**
     * The first row hides its divider as well as its check icon.
     */
    public final void setupTab1() {
        TabItemHolder tabItemHolder = new TabItemHolder(tabView1);
        tabItemHolder.titleView.setText(remindOptions[0]);
        tabItemHolder.checkView.setVisibility(View.GONE);
        tabItemHolder.lineView.setVisibility(View.GONE);
        tabIcon1 = tabItemHolder.checkView;
    }

    public final void setupTab2() {
        TabItemHolder tabItemHolder = new TabItemHolder(tabView2);
        tabItemHolder.titleView.setText(remindOptions[1]);
        tabItemHolder.checkView.setVisibility(View.GONE);
        tabIcon2 = tabItemHolder.checkView;
    }

    public final void setupTab3() {
        TabItemHolder tabItemHolder = new TabItemHolder(tabView3);
        tabItemHolder.titleView.setText(remindOptions[2]);
        tabItemHolder.checkView.setVisibility(View.GONE);
        tabIcon3 = tabItemHolder.checkView;
    }

    public final void setupTab4() {
        TabItemHolder tabItemHolder = new TabItemHolder(tabView4);
        tabItemHolder.titleView.setText(remindOptions[3]);
        tabItemHolder.checkView.setVisibility(View.GONE);
        tabIcon4 = tabItemHolder.checkView;
    }

    public final void setupTab5() {
        // Rows five to seven exist only when the array is long enough; a four-entry array hides
        // tabView5 to tabView7 and leaves tabIcon5 to tabIcon7 null.
        if (remindOptions.length < 5) {
            tabView5.setVisibility(View.GONE);
            return;
        }
        TabItemHolder tabItemHolder = new TabItemHolder(tabView5);
        tabItemHolder.titleView.setText(remindOptions[4]);
        tabItemHolder.checkView.setVisibility(View.GONE);
        tabIcon5 = tabItemHolder.checkView;
    }

    public final void setupTab6() {
        if (remindOptions.length < 6) {
            tabView6.setVisibility(View.GONE);
            return;
        }
        TabItemHolder tabItemHolder = new TabItemHolder(tabView6);
        tabItemHolder.titleView.setText(remindOptions[5]);
        tabItemHolder.checkView.setVisibility(View.GONE);
        tabIcon6 = tabItemHolder.checkView;
    }

    public final void setupTab7() {
        if (remindOptions.length < 7) {
            tabView7.setVisibility(View.GONE);
            return;
        }
        TabItemHolder tabItemHolder = new TabItemHolder(tabView7);
        tabIcon7 = tabItemHolder.checkView;
        tabItemHolder.titleView.setText(remindOptions[6]);
        tabItemHolder.checkView.setVisibility(View.GONE);
        // The last row also drops its divider, as the first row does.
        tabItemHolder.lineView.setVisibility(View.GONE);
    }

    /**
     * Hiding every icon first leaves a single check after each change, and the null checks skip
     * rows hidden by setupTab5 to setupTab7. A value outside 0 to 6 leaves all icons hidden.
     */
    public final void updateSelection() {
        tabIcon1.setVisibility(View.GONE);
        tabIcon2.setVisibility(View.GONE);
        tabIcon3.setVisibility(View.GONE);
        tabIcon4.setVisibility(View.GONE);
        if (null != tabIcon5) {
            tabIcon5.setVisibility(View.GONE);
        }
        if (null != tabIcon6) {
            tabIcon6.setVisibility(View.GONE);
        }
        if (null != tabIcon7) {
            tabIcon7.setVisibility(View.GONE);
        }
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
            case 4:
                tabIcon5.setVisibility(View.VISIBLE);
                break;
            case 5:
                tabIcon6.setVisibility(View.VISIBLE);
                break;
            case 6:
                tabIcon7.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A reminder time that is already past can only be chosen in mode 2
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
                // The reminder moment, 300000 ms (5 minutes) before startTime, must be now or
                // later. With startTime four minutes ahead, startTime - 300000 is one minute in
                // the past, so the toast shows and selectedIndex keeps its previous value.
                if ((startTime - 300000L) >= System.currentTimeMillis() || mode == 2) {
                    selectedIndex = 2;
                    updateSelection();
                } else {
                    QDUtil.showToast(context, R.string.warn_schedule_remind);
                }
                break;
            case R.id.view_tab4:
                // Same check with a 900000 ms (15 minute) lead; the rows below use 1800000 (30
                // minutes), 3600000 (one hour) and 86400000 (24 hours). The first two rows are
                // accepted without any check.
                if ((startTime - 900000L) >= System.currentTimeMillis() || mode == 2) {
                    selectedIndex = 3;
                    updateSelection();
                } else {
                    QDUtil.showToast(context, R.string.warn_schedule_remind);
                }
                break;
            case R.id.view_tab5:
                if ((startTime - 1800000L) >= System.currentTimeMillis() || mode == 2) {
                    selectedIndex = 4;
                    updateSelection();
                } else {
                    QDUtil.showToast(context, R.string.warn_schedule_remind);
                }
                break;
            case R.id.view_tab6:
                if ((startTime - 3600000L) >= System.currentTimeMillis() || mode == 2) {
                    selectedIndex = 5;
                    updateSelection();
                } else {
                    QDUtil.showToast(context, R.string.warn_schedule_remind);
                }
                break;
            case R.id.view_tab7:
                if ((startTime - 86400000L) >= System.currentTimeMillis() || mode == 2) {
                    selectedIndex = 6;
                    updateSelection();
                } else {
                    QDUtil.showToast(context, R.string.warn_schedule_remind);
                }
                break;
            case R.id.tv_title_right:
                // Only the position is returned, so the caller must map it onto its own label
                // list.
                Intent intent = new Intent();
                intent.putExtra("index", selectedIndex);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
