/*
 * Fills the schedule form of QDScheduleNewBaseActivity for a new entry: it fixes the start time,
 * gets the end from computeEndTime, shows the selected calendar's colour and name, and wires the
 * save button. save() takes buildRequestParams, where null means nothing is sent, and calls
 * addSchedule behind a loading dialog. On success it posts a ScheduleEvent of type 2 on the
 * default EventBus and closes; on error it shows the message.
 */
package com.qd.teamwork.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Map;

import unnamed.MultiClickListener;
import unnamed.ScheduleEvent;

/**
 * New schedule: the form of QDScheduleNewBaseActivity starting at the caller's "startTime" (ms; a
 * timeline tap passes "mode" 1 with the tapped hour, otherwise the next full hour of that day is
 * used), saved through api/zwschedule/add.
 */
public class QDScheduleNewCreateActivity extends QDScheduleNewBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitleName.setText(R.string.schedule_create);
        startTime = getIntent().getLongExtra("startTime", System.currentTimeMillis());
        // Unless mode is 1, the start becomes the day of startTime at the current hour plus one,
        // with minutes and smaller fields zeroed. E.g. now 14:25 gives 15:00 of that day; now
        // 23:40 gives 00:00, as Calendar.add rolls into the next day.
        if (getIntent().getIntExtra("mode", 0) != 1) {
            Calendar now = Calendar.getInstance();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(startTime);
            c.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.HOUR_OF_DAY, 1);
            startTime = c.getTimeInMillis();
        }
        // endTime is computed only after startTime is final.
        endTime = computeEndTime();
        // With no calendars, the colour and calendar views keep their current contents; otherwise
        // the entry at calendarIndex sets them.
        if (calendars.size() > 0) {
            color = calendars.get(calendarIndex).getColor();
            calendarText.setText(calendars.get(calendarIndex).getName());
            calendarIcon.setImageDrawable(new ColorDrawable(Color.parseColor(color)));
            colorIcon.setImageDrawable(new ColorDrawable(Color.parseColor(color)));
        }
        refreshStartText();
        refreshEndText();
        saveButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                save();
            }
        });
    }

    public final void save() {
        Map<String, Object> params = buildRequestParams();
        // A null map means the form was not accepted, so no request is made and no loading dialog
        // is shown.
        if (params == null) {
            return;
        }
        getWaitingDialog().showLoading();
        QDClient.getInstance().getWorkManager().addSchedule(params, new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                getWaitingDialog().hideLoading();
                ScheduleEvent event = new ScheduleEvent();
                // Type 2 is what EventBus subscribers receive after an add.
                event.setType(2);
                EventBus.getDefault().post(event);
                finish();
            }

            @Override
            public void onError(String s) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, s);
            }
        });
    }
}
