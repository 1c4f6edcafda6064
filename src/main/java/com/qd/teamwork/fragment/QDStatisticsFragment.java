package com.qd.teamwork.fragment;

import android.os.Bundle;

/**
 * Statistics tab of QDClockActivity: the two-tab host in its statistics mode (own records and
 * summary), refreshed after each clock record.
 */
public class QDStatisticsFragment extends QDClockOnAndOffFragment {

    public static QDStatisticsFragment newInstance(boolean isNew) {
        QDStatisticsFragment fragment = new QDStatisticsFragment();
        // The host reads this flag to pick its statistics mode; isNew travels in the arguments.
        fragment.isStatistics = true;
        Bundle args = new Bundle();
        args.putBoolean("isNew", isNew);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the own-record view is refreshed.
     */
    public void refreshData() {
        refreshSelfRecord();
    }
}
