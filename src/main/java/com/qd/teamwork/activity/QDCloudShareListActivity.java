/*
 * Shows share lists in two tabs, each a QDCloudShareListFragment built with index 0 or 1. The
 * title bar's cancel and select-all buttons act on whichever page is visible. On each page change,
 * both title actions are shown only if that page's fragment is in edit mode. The right label then
 * switches between select-all and unselect-all to match the fragment's state. setActionVisibility
 * and setActionText are public and drive the same two title buttons.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qd.teamwork.R;
import com.qd.teamwork.fragment.QDCloudShareListFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.CloudSharePagerAdapter;
import unnamed.MultiClickListener;

public class QDCloudShareListActivity extends QDBaseActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Index order matches both the pager positions and the titles array.
     */
    public List<Fragment> fragments;
    public String[] titles;

    public CloudSharePagerAdapter pagerAdapter;

    /**
     * Cancel and select-all are always shown or hidden together.
     */
    public void setActionVisibility(int visibility){
        tvTitleRight.setVisibility(visibility);
        tvTitleFunc.setVisibility(visibility);
    }

    public void setActionText(int resId) {
        tvTitleRight.setText(resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group);
        initTitleView();
        findViewById(R.id.view_search).setVisibility(View.GONE);
        tvTitleBack.setText(R.string.share_list);
        tabLayout = findViewById(R.id.tl_group_layout);
        viewPager = findViewById(R.id.vp_group_pager);
        tvTitleFunc.setText(R.string.str_cancel);
        tvTitleRight.setText(R.string.all_selected);
        // Titles pair with fragments by index, so the resource array needs one entry per page.
        titles = context.getResources().getStringArray(R.array.cloud_share_list);
        fragments = new ArrayList<>();
        fragments.add(QDCloudShareListFragment.newInstance(0));
        fragments.add(QDCloudShareListFragment.newInstance(1));
        pagerAdapter = new CloudSharePagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Both pages are QDCloudShareListFragment, so the cast holds for any position.
                QDCloudShareListFragment f = (QDCloudShareListFragment) pagerAdapter.getItem(position);
                if(f.isEditMode()) {
                    setActionVisibility(View.VISIBLE);
                }else{
                    setActionVisibility(View.GONE);
                }
                if(f.isAllSelected()){
                    tvTitleRight.setText(R.string.all_unselected);
                }else{
                    tvTitleRight.setText(R.string.all_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        // Cancel leaves edit mode on the currently visible page only.
        tvTitleFunc.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                QDCloudShareListFragment f = (QDCloudShareListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                f.exitEditMode();
            }
        });

        // Select-all toggles on the visible page; the label itself is refreshed here only on page
        // change.
        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                QDCloudShareListFragment f = (QDCloudShareListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                f.toggleSelectAll();
            }
        });
    }

}
