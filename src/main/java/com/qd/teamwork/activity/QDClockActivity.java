/*
 * Hosts an attendance screen whose two tabs switch among three fragments: clock-in, clock-success
 * and statistics. Fragments left in the fragment manager are found again by their class-name tag;
 * any missing fragment is created with the attendance mode read from the intent data. showFragment
 * hides the current fragment and adds or shows the target, and currentFragment records the one now
 * visible. showingSuccess decides which fragment the clock tab opens: showClockSuccess sets it and
 * showClockFragment clears it.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qd.teamwork.R;
import com.qd.teamwork.fragment.QDClockOnAndOffFragment;
import com.qd.teamwork.fragment.QDClockSuccessFragment;
import com.qd.teamwork.fragment.QDStatisticsFragment;

import androidx.fragment.app.FragmentTransaction;

public class QDClockActivity extends QDBaseActivity {
    public QDClockOnAndOffFragment clockOnAndOffFragment;
    public QDStatisticsFragment statisticsFragment;
    public QDClockSuccessFragment clockSuccessFragment;
    public Fragment currentFragment;

    public TextView clockTab;
    public TextView statisticsTab;

    public boolean showingSuccess;
    public boolean attendanceMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);

        initTitleView();

        clockTab = findViewById(R.id.tv_clock);
        statisticsTab = findViewById(R.id.tv_statistics);
        tvTitleBack.setText(R.string.mobile_attendance);

        // The intent's data URI is read as a string. When it starts with this prefix,
        // attendanceMode is set and passed to each newInstance call below.
        if (getIntent().getDataString().startsWith("qdim://kqx")) {
            attendanceMode = true;
        }

        // These tags match the ones showFragment uses when adding fragments, so fragments restored
        // by the manager are reused instead of being added a second time.
        clockOnAndOffFragment = (QDClockOnAndOffFragment) getSupportFragmentManager().findFragmentByTag(QDClockOnAndOffFragment.class.getName());
        clockSuccessFragment = (QDClockSuccessFragment) getSupportFragmentManager().findFragmentByTag(QDClockSuccessFragment.class.getName());
        statisticsFragment = (QDStatisticsFragment) getSupportFragmentManager().findFragmentByTag(QDStatisticsFragment.class.getName());
        if (clockOnAndOffFragment == null) {
            clockOnAndOffFragment = QDClockOnAndOffFragment.newInstance(attendanceMode);
        }
        if (clockSuccessFragment == null) {
            clockSuccessFragment = QDClockSuccessFragment.newInstance(attendanceMode);
        }
        if (statisticsFragment == null) {
            statisticsFragment = QDStatisticsFragment.newInstance(attendanceMode);
        }
        // a restored statistics fragment has lost the flag that newInstance set
        statisticsFragment.isStatistics = true;

        // After recreation the manager may restore the success and statistics fragments as
        // visible. Hiding them here leaves showFragment below to make the clock fragment the
        // visible one.
        FragmentTransaction restoreTransaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : new Fragment[]{clockSuccessFragment, statisticsFragment}) {
            if (fragment.isAdded()) {
                restoreTransaction.hide(fragment);
            }
        }
        restoreTransaction.commitAllowingStateLoss();

        showFragment(clockOnAndOffFragment);

        findViewById(R.id.tv_clock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clock tab opens the success fragment after a successful clock-in and the
                // clock fragment otherwise. Clicking when that fragment is already current does
                // nothing.
                if (showingSuccess && currentFragment != clockSuccessFragment) {
                    resetTabStyles();
                    clockTab.setTextColor(getResources().getColor(R.color.colorBlue));
                    clockTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_clock_select, 0, 0);
                    showFragment(clockSuccessFragment);
                } else if (!showingSuccess && currentFragment != clockOnAndOffFragment) {
                    resetTabStyles();
                    clockTab.setTextColor(getResources().getColor(R.color.colorBlue));
                    clockTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_clock_select, 0, 0);
                    showFragment(clockOnAndOffFragment);
                }
            }
        });

        findViewById(R.id.tv_statistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment != statisticsFragment) {
                    resetTabStyles();
                    statisticsTab.setTextColor(getResources().getColor(R.color.colorBlue));
                    statisticsTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_statistics_select, 0, 0);
                    showFragment(statisticsFragment);
                }
            }
        });
    }

    /**
     * Returns both tabs to their unselected color and icon. The click handlers call this and then
     * restyle the tab that was chosen.
     */
    public final void resetTabStyles() {
        clockTab.setTextColor(getResources().getColor(R.color.colorTextTitle));
        statisticsTab.setTextColor(getResources().getColor(R.color.colorTextTitle));
        clockTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_clock_normal, 0, 0);
        statisticsTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_statistics_normal, 0, 0);
    }

    /**
     * showClockSuccess calls this so the statistics fragment reloads its data.
     */
    public void refreshStatistics() {
        statisticsFragment.refreshData();
    }

    /**
     * Clears showingSuccess so later clock-tab clicks open the clock fragment again, then shows
     * it. Tab styles are left unchanged.
     */
    public void showClockFragment() {
        showingSuccess = false;
        showFragment(clockOnAndOffFragment);
    }

    /**
     * Hides the visible fragment, then either adds the target under its class-name tag (the tag
     * onCreate looks up) or shows it if it is already added. commitAllowingStateLoss lets the
     * switch run even after state was saved, but such a change may not survive a restore.
     */
    public final void showFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }

            transaction.add(R.id.container_layout, targetFragment, targetFragment.getClass().getName());
        } else {
            // currentFragment is null here when a restored fragment is shown first in onCreate.
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.show(targetFragment);
        }

        currentFragment = targetFragment;
        transaction.commitAllowingStateLoss();
    }

    /**
     * Sets showingSuccess so the clock tab keeps returning to the success fragment. It then shows
     * that fragment, reloads statistics and hands the clock date, time, remark, address and
     * face-sign flag to bindData.
     */
    public void showClockSuccess(String clockDate, long clockTime, String remark, String address, boolean useFaceSign) {
        showingSuccess = true;
        showFragment(clockSuccessFragment);
        refreshStatistics();
        clockSuccessFragment.bindData(clockDate, clockTime, remark, address, useFaceSign);
    }
}
