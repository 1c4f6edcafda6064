/*
 * Opens the shared new-schedule form already filled with an existing schedule, then saves it back.
 * onCreate parses the "info" JSON and copies each field into the base form's state: times,
 * calendar, color, reminder, repeat, attachments and participants. It then calls the base refresh
 * methods so the views show those values. save() asks the base class for the request parameters
 * and adds the schedule's gid and the edit type. A null map means the base form refused to build
 * them. The finished screen returns RESULT_OK.
 */
package com.qd.teamwork.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.entity.ScheduleDetailEntity;

import java.util.ArrayList;
import java.util.Map;

import unnamed.MultiClickListener;

/**
 * Edit a schedule: the form of QDScheduleNewBaseActivity filled from "info" (the detail JSON),
 * saved with its gid and "type" (0 single, 1 this, 2 this and later, 3 synced) through
 * api/zwschedule/update; RESULT_OK on success.
 */
public class QDScheduleNewEditActivity extends QDScheduleNewBaseActivity {
    /**
     * Parsed once in onCreate from the "info" extra; save() reads its gid.
     */
    public ScheduleDetailEntity schedule;
    /**
     * Edit scope passed straight to the server; it defaults to 0 when the caller gives none.
     */
    public int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitleName.setText(R.string.schedule_edit);
        type = getIntent().getIntExtra("type", 0);
        schedule = QDGson.getGson().fromJson(getIntent().getStringExtra("info"), ScheduleDetailEntity.class);
        inputTitle.setText(schedule.getSubject());
        inputDesc.setText(schedule.getIntro());
        isAllDay = schedule.getAllDay() == 1;
        allDaySwitch.setChecked(isAllDay);
        isSyncToSystem = schedule.getIsSync() == 1;
        syncSwitch.setChecked(isSyncToSystem);
        // Editing always starts in explicit start/end mode, whatever the base form defaults to.
        isDurationMode = false;
        // Stored times are multiplied by 1000 to get the form's unit; for example 3600 becomes
        // 3600000. The same scaling is applied to repeatEndTime.
        startTime = schedule.getStartTime() * 1000;
        endTime = schedule.getEndTime() * 1000;
        // The loop does not break, so the last calendar with a matching gid wins. With no match,
        // calendarIndex keeps the base class's value.
        for (int i = 0; i < calendars.size(); i++) {
            if (calendars.get(i).getGid().equals(schedule.getCalendarId())) {
                calendarIndex = i;
            }
        }
        // This guard keeps get(calendarIndex) from failing when no calendars are loaded.
        if (calendars.size() > 0) {
            calendarText.setText(calendars.get(calendarIndex).getName());
            calendarIcon.setImageDrawable(new ColorDrawable(Color.parseColor(calendars.get(calendarIndex).getColor())));
        }
        color = schedule.getColor();
        colorIcon.setImageDrawable(new ColorDrawable(Color.parseColor(color)));
        // The reverse of buildRequestParams' remind mapping.
        if (isAllDay) {
            // All-day: "no reminder" becomes -1, and otherwise the stored unit is used directly.
            // For example, unit 2 gives index 2, which the remind list shows as row 3 because of
            // its +1 offset.
            remindIndex = schedule.getIsRemind() == 0 ? -1 : schedule.getRemindTimeUnit();
        } else if (schedule.getIsRemind() == 0) {
            // Timed events map as follows: reminder off gives 0; a time of 0 gives 1; unit 2 gives
            // 5; unit 1 gives 4. Any other unit gives 2 when the time is 5 and 3 otherwise. For
            // example, time 15 with unit 0 gives 3.
            remindIndex = 0;
        } else if (schedule.getRemindTime() == 0) {
            remindIndex = 1;
        } else if (schedule.getRemindTimeUnit() == 2) {
            remindIndex = 5;
        } else if (schedule.getRemindTimeUnit() == 1) {
            remindIndex = 4;
        } else {
            remindIndex = schedule.getRemindTime() == 5 ? 2 : 3;
        }
        refreshRemindText();
        repeatType = schedule.getRepeatType();
        repeatEndTime = schedule.getRepeatEndTime() * 1000;
        // The rate, interval and day list only apply to custom repeat (type 5); for other types
        // they keep the base defaults.
        if (repeatType == 5) {
            repeatRate = schedule.getRepeatRate();
            repeatInterval = schedule.getRepeatInterval();
            if (schedule.getRepeatData() != null) {
                // The repeat data is copied into a new list, so later edits to the form do not
                // change the parsed schedule.
                repeatData = new ArrayList<>(schedule.getRepeatData());
            }
        }
        initRepeatRow();
        // Each existing attachment is turned into a file model with its name, size and url and
        // added to the form the same way a new pick would be.
        if (schedule.getAttach() != null) {
            for (ScheduleDetailEntity.Attach a : schedule.getAttach()) {
                QDFileModel model = new QDFileModel();
                model.name = a.getName();
                model.size = a.getSize();
                model.url = a.getUrl();
                addFile(model);
            }
        }
        // Both lists are rebuilt together in the same order, so an id and its contact share an
        // index.
        selectedIds = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        if (schedule.getUsers() != null) {
            for (ScheduleDetailEntity.Users u : schedule.getUsers()) {
                QDContact c = new QDContact();
                c.setId(u.getUserId());
                c.setName(u.getUserName());
                c.setIcon(u.getAvatar());
                selectedContacts.add(c);
                selectedIds.add(u.getUserId());
            }
        }
        // These refreshes run after every field is set, because they draw from the state assigned
        // above.
        refreshPersons();
        refreshStartText();
        refreshEndText();
        saveButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                save();
            }
        });
    }

    /**
     * Runs on each save click. When validation fails, the base method returns null and nothing is
     * sent.
     */
    public final void save() {
        Map<String, Object> params = buildRequestParams();
        if (params == null) {
            return;
        }
        params.put("gid", schedule.getGid());
        params.put("type", type);
        getWaitingDialog().showLoading();
        QDClient.getInstance().getWorkManager().updateScheduleNew(params, new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                getWaitingDialog().hideLoading();
                setResult(RESULT_OK);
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
