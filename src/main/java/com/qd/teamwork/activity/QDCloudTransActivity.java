/*
 * Shows download and upload transfer lists as two tabs in a ViewPager. A clear button in the title
 * bar empties the list on the visible tab. Both fragments are created once in onCreate and served
 * from the fragments list by the inner pager adapter. That adapter takes its page count and tab
 * titles from the cloud_transform string array.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qd.teamwork.R;
import com.qd.teamwork.fragment.QDCloudDownloadFragment;
import com.qd.teamwork.fragment.QDCloudUploadFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.MultiClickListener;
import androidx.fragment.app.FragmentPagerAdapter;

public class QDCloudTransActivity extends QDBaseActivity {

    public TransPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    public String[] transTitles;

    public List<Fragment> fragments;

    public QDCloudDownloadFragment downloadFragment;
    public QDCloudUploadFragment uploadFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group);

        initTitleView();

        findViewById(R.id.view_search).setVisibility(View.GONE);

        tabLayout = findViewById(R.id.tl_group_layout);
        viewPager = findViewById(R.id.vp_group_pager);

        tvTitleBack.setText(R.string.cloud_tran);

        // This array must have as many entries as the fragments list, since getCount uses its
        // length while getItem indexes the list.
        transTitles = getResources().getStringArray(R.array.cloud_transform);

        tvTitleRight.setText(R.string.all_clear);
        tvTitleRight.setVisibility(View.VISIBLE);

        fragments = new ArrayList<>();
        downloadFragment = new QDCloudDownloadFragment();
        uploadFragment = new QDCloudUploadFragment();
        fragments.add(downloadFragment);
        fragments.add(uploadFragment);

        // Behavior 1 is FragmentPagerAdapter's mode that resumes only the current fragment.
        pagerAdapter = new TransPagerAdapter(getSupportFragmentManager(), 1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Page 0 holds the download fragment and any other page the upload fragment,
                // following the order they were added.
                if (viewPager.getCurrentItem() == 0) {
                    downloadFragment.clearDownloads();

                } else {
                    uploadFragment.clearUploadTrans();
                }
            }
        });
    }

    /**
     * It is an inner class, not static, so it can read the activity's fragments and transTitles.
     */
    public class TransPagerAdapter extends FragmentPagerAdapter {

        public TransPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return transTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return transTitles[position];
        }
    }
}
