/*
 * Lets the user pick one attendance group from a list and hands the chosen position back to the
 * calling screen. The list comes from the JSON array in the "info" extra, or from the local
 * attendance group database when that extra is missing or empty. The "index" extra preselects a
 * row, each tap moves the highlight, and the confirm button returns the current position as
 * RESULT_OK.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldanix.base.bean.QDAttendance;
import com.eldanix.base.database.QDAttendanceGroupDao;
import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;

import java.util.List;

import unnamed.AttendanceAdapter;
import com.google.gson.JsonArray;

/**
 *签到组
 *
 */
public class QDSignGroupActivity extends QDBaseActivity {

    /**
     * 记录选中的下标
     */
    public int selectedIndex = 0;

    public ListView listView;

    public AttendanceAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_group);
        initTitleView();
        tvTitleBack.setText(R.string.switch_sign_group);
        listView = findViewById(R.id.lv_list);

        // The "isNew" extra is passed to the adapter unchanged and defaults to false.
        adapter = new AttendanceAdapter(context,  getIntent().getBooleanExtra("isNew", false));
        listView.setAdapter(adapter);

        selectedIndex = getIntent().getIntExtra("index", 0);
        String json = getIntent().getStringExtra("info");

        // The selection is set before any data is loaded, so the adapter highlights this position
        // once the list is filled.
        adapter.setSelectedPosition(selectedIndex);


        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, and both fall
        // back to the database list.
        if (TextUtils.isEmpty(json)) {
            List<QDAttendance> attendances = QDAttendanceGroupDao.getInstance().getAttendanceList();
            adapter.setAttendances(attendances);
        } else {
            adapter.setGroupList(QDGson.getGson().fromJson(json, JsonArray.class));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is kept as-is, so it only has meaning against the same list order
                // the caller passed in.
                selectedIndex = position;
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result carries the list position, not a group id; the caller must map it
                // back using its own list.
                intent.putExtra("index", selectedIndex);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
