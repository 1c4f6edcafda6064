/*
 * Shows a tab strip over a pager whose page count is the length of the self_record_tabs array.
 * Each page is a detail fragment created with its position index, so a title added to the array
 * adds a page with the next index.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qd.teamwork.R;
import com.qd.teamwork.fragment.QDSelfRecordDetailFragment;

/**
 * A group's records of the month from QDSelfRecordFragment, in three tabs: normal, late and
 * leaving early.
 */
public class QDSelfRecordActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_record);
        initTitleView();
        tvTitleBack.setText(R.string.mobile_attendance);
        final String[] titles = getResources().getStringArray(R.array.self_record_tabs);
        ViewPager viewPager = findViewById(R.id.view_pager);
        // With this behaviour only the page on screen is resumed; the pages beside it are kept but
        // stay in the started state.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Fragment getItem(int position) {
                // The adapter calls this only for a position that has no fragment yet; the
                // position (0, 1 or 2 for three titles) is the fragment's only input.
                return QDSelfRecordDetailFragment.newInstance(position);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
