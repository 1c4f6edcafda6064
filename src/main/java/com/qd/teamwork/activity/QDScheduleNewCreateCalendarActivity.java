/*
 * Creates a schedule calendar from the form in QDScheduleBaseCalendarActivity. The delete action
 * is hidden. The save button checks that a name was entered, sends the form's parameters to the
 * work manager and shows a waiting dialog while the request runs. On success it parses the
 * returned JSON into a calendar entity and posts it on the EventBus as CalendarEvent type 2 before
 * closing. On error it only shows the message.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.entity.QDScheduleCalendarEntity;

import org.greenrobot.eventbus.EventBus;

import unnamed.CalendarEvent;
import unnamed.MultiClickListener;

/**
 * New calendar: the calendar form saved through api/zwschedule/calendar/add, then CalendarEvent 2.
 */
public class QDScheduleNewCreateCalendarActivity extends QDScheduleBaseCalendarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitleName.setText("新建日历");
        // A new calendar has nothing to delete, so the base layout's delete action is hidden.
        deleteText.setVisibility(View.GONE);
        saveButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The name is trimmed before the check, so a name of only spaces counts as empty
                // and nothing is sent.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    QDUtil.showToast(context, "请输入日历名称");
                    return;
                }
                getWaitingDialog().showDialog();
                // buildRequestParams comes from the base calendar screen and reads the current
                // form fields.
                QDClient.getInstance().getWorkManager().addCalendar(buildRequestParams(), new QDResultCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        getWaitingDialog().dismissDialog();
                        CalendarEvent event = new CalendarEvent();
                        event.setType(2);
                        // The server's result string is parsed as the created calendar, so
                        // listeners receive the stored record rather than the local form values.
                        event.setCalendar(QDGson.getGson().fromJson(result, QDScheduleCalendarEntity.class));
                        EventBus.getDefault().post(event);
                        // The screen closes only on success; on error it stays open so the user
                        // can retry.
                        finish();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        getWaitingDialog().dismissDialog();
                        QDUtil.showToast(context, errorMsg);
                    }
                });
            }
        });
    }
}
