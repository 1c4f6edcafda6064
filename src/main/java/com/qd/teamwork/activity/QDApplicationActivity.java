/*
 * Shows the stored friend and group applications in a list and then marks them all read.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.eldanix.base.database.QDApplyDao;
import com.qd.teamwork.R;

import unnamed.ApplyAdapter;

/**
 * Friend and group applications, newest first; opening the screen marks them read.
 */
public class QDApplicationActivity extends QDBaseActivity {

    public ApplyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application);
        initTitleView();
        tvTitleBack.setText(R.string.new_friend_apply);

        ListView listView = findViewById(R.id.lv_list);
        // The list is read from the database once at creation; later applications appear only when
        // the screen is opened again.
        adapter = new ApplyAdapter(context, QDApplyDao.getInstance().getAllApply());
        listView.setAdapter(adapter);
        // The applications are marked read only after they have been loaded into the adapter.
        QDApplyDao.getInstance().setApplyRead();
    }
}
