package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.eldanix.base.bean.QDMessage;
import com.google.android.material.tabs.TabLayout;
import com.qd.teamwork.R;
import com.qd.teamwork.fragment.QDFileFragment;
import com.qd.teamwork.fragment.QDFilePhoneFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CloudSharePagerAdapter;

/**
 * The local file picker: received files (chat, WeChat, QQ) and the phone's storage. A picked file
 * returns RESULT_OK with its absolute "filePath"; a folder tap is only navigation.
 */
public class QDFilesActivity extends QDBaseActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public QDFilePhoneFragment phoneFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        initTitleView();
        findViewById(R.id.view_search).setVisibility(View.GONE);
        tvTitleBack.setText(R.string.select_file);
        tabLayout = findViewById(R.id.tl_group_layout);
        viewPager = findViewById(R.id.vp_group_pager);
        // Kept in a field because onBackPressed reads its current folder and sends it up a level.
        phoneFragment = QDFilePhoneFragment.newInstance();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(QDFileFragment.newInstance());
        fragments.add(phoneFragment);
        // The fragment order must match the files_tabs titles. Page 1 is the phone page that
        // onBackPressed checks.
        viewPager.setAdapter(new CloudSharePagerAdapter(getSupportFragmentManager(), fragments, getResources().getStringArray(R.array.files_tabs)));
        tabLayout.setupWithViewPager(viewPager);
    }

    /** A File (a folder is ignored here: the phone page has entered it) or a received file message. */
    public void handleResult(Object item) {
        String filePath;
        if (item instanceof File) {
            File file = (File) item;
            if (file.isDirectory()) return;
            filePath = file.getAbsolutePath();
        } else {
            // Anything that is not a File is taken as a received file message. Any other type
            // throws ClassCastException.
            filePath = ((QDMessage) item).filePath;
        }
        setResult(RESULT_OK, new Intent().putExtra("filePath", filePath));
        finish();
    }

    @Override
    public void onBackPressed() {
        // on the phone page, back walks up to the storage root first
        File dir = phoneFragment.currentDir;
        // The walk stops at the external storage root, or at a folder with no parent, and then
        // back closes the picker. File.equals compares path strings, so the same folder written
        // another way does not match the root.
        if (viewPager.getCurrentItem() == 1 && dir != null && dir.getParentFile() != null
                && !dir.equals(android.os.Environment.getExternalStorageDirectory().getAbsoluteFile())) {
            phoneFragment.navigateTo(dir.getParentFile());
            return;
        }
        super.onBackPressed();
    }
}
