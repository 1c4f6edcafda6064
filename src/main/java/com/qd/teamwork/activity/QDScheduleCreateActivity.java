/*
 * Creates or edits a schedule with a name and description. save() builds the parameters with begin
 * and end times in seconds and calls createSchedule or updateSchedule on the work manager. Editing
 * keeps the old duration and full-day flag but moves the begin to startTime; creating uses a
 * one-hour span that is not full day. On success it returns RESULT_OK with "schedule": the
 * server's QDSchedule when the callback gives one, otherwise the locally edited object, which is
 * null on create.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDSchedule;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.MultiClickListener;

/**
 * Create (extra "title" prefills the name) or edit (extras "schedule" and "startTime" in ms) an
 * old schedule through api/schedule/create.html or update.html; RESULT_OK with "schedule".
 */
public class QDScheduleCreateActivity extends QDBaseActivity {
    public EditText nameEdit;
    public EditText introEdit;
    public QDSchedule schedule;
    public long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_create);
        initTitleView();
        nameEdit = findViewById(R.id.et_input);
        introEdit = findViewById(R.id.et_desc);
        schedule = (QDSchedule) getIntent().getSerializableExtra("schedule");
        // startTime falls back to now when the caller omits it, in both modes.
        startTime = getIntent().getLongExtra("startTime", System.currentTimeMillis());
        if (schedule != null) {
            tvTitleName.setText(R.string.schedule_edit);
            nameEdit.setText(schedule.getName());
            introEdit.setText(schedule.getIntro());
        } else {
            tvTitleName.setText(R.string.schedule_create);
            nameEdit.setText(getIntent().getStringExtra("title"));
        }
        tvTitleRight.setText(R.string.schedule_save);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                save();
            }
        });
    }

    public final void save() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            QDUtil.showToast(context, "请先填写日程主题");
            return;
        }
        // Milliseconds become whole seconds by integer division, e.g. 7,200,500 ms gives 7200.
        long begin = startTime / 1000;
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("intro", introEdit.getText().toString());
        params.put("begin_time", begin);
        // Edit keeps the old length, e.g. old begin 1000 and end 4600 with a new begin of 8000
        // gives end 11600; create adds 3600 s, one hour.
        params.put("end_time", schedule != null ? begin + schedule.getEndTime() - schedule.getBeginTime() : begin + 3600);
        params.put("is_fullday", schedule != null ? schedule.getIsFullday() : 0);
        QDResultCallBack callBack = new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                Intent data = new Intent();
                // Falls back to the local schedule when the callback object is not a QDSchedule.
                data.putExtra("schedule", o instanceof QDSchedule ? (QDSchedule) o : schedule);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(String s) {
                QDUtil.showToast(context, s);
            }
        };
        if (schedule != null) {
            params.put("id", schedule.getId());
            // The local object takes the new name and intro before the request so it can be
            // returned on success; these changes stay on it even when the request fails.
            schedule.setName(name);
            schedule.setIntro(introEdit.getText().toString());
            QDClient.getInstance().getWorkManager().updateSchedule(params, callBack);
        } else {
            QDClient.getInstance().getWorkManager().createSchedule(params, callBack);
        }
    }
}
