/*
 * Drives the schedule settings screen: it picks the day, week or month display mode and lists
 * calendars in owned, joined and followed groups parsed from JSON intent extras. Every mode
 * refresh goes through updateModeSelection, which also saves the mode to QDSDKConfig.
 * onBackPressed turns the modeChanged and dataChanged flags into a result code. CalendarEvents
 * arriving over EventBus edit the three adapters and mark data as changed. onDestroy gathers the
 * adapters' unfocused ids, saves them as a comma-joined string, and posts a type 5 event when they
 * differ from the ids loaded in onCreate.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArraySet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDScheduleCalendarEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.CalendarEvent;
import unnamed.CalendarListAdapter;
import org.greenrobot.eventbus.EventBus;
import unnamed.FileUtils;
import unnamed.MultiItemClickListener;
import org.greenrobot.eventbus.Subscribe;

public class QDScheduleNewSettingActivity extends QDBaseActivity implements View.OnClickListener {

    public ImageView monthImage, weekImage, dayImage;
    public TextView monthText, weekText, dayText;

    public ListView selfList, joinList, followList;

    public List<QDScheduleCalendarEntity> ownerCalendars;
    public List<QDScheduleCalendarEntity> joinedCalendars;
    public List<QDScheduleCalendarEntity> followCalendars;

    public CalendarListAdapter ownerAdapter;
    public CalendarListAdapter joinAdapter;
    public CalendarListAdapter followAdapter;

    /**
     * Display mode: 0 is day, 1 is week, 2 is month, as set in onClick; updateModeSelection
     * highlights month for any value other than 0 or 1.
     */
    public int scheduleMode;

    /**
     * Set by onClick on a real mode change; onBackPressed reads it to pick the result type.
     */
    public boolean modeChanged;
    /**
     * Set by every CalendarEvent received, whatever its type.
     */
    public boolean dataChanged;

    /**
     * Unfocused calendar ids read at start; the same list is handed to all three adapters and
     * compared against the current set in onDestroy.
     */
    public List<String> originalGids;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_new_setting);
        initTitleView();
        tvTitleBack.setText(R.string.str_setting);

        scheduleMode = QDSDKConfig.getInstance().getConfigScheduleMode();

        String ownerCalendarList = getIntent().getStringExtra("ownerCalendarList");
        // The extra must hold a JSON array of calendars, because the loop below iterates the
        // parsed list directly.
        List<QDScheduleCalendarEntity> allCalendars = QDGson.getGson().fromJson(ownerCalendarList, new TypeToken<List<QDScheduleCalendarEntity>>() {
        }.getType());

        ownerCalendars = new ArrayList<>();
        joinedCalendars = new ArrayList<>();

        for (QDScheduleCalendarEntity calenderInfo : allCalendars) {
            // Splits by creator, comparing ids without regard to case: a calendar whose createId
            // is "ABC" goes to the owned group for user "abc" and to the joined group for any
            // other user.
            if (calenderInfo.getCreateId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                ownerCalendars.add(calenderInfo);
            } else {
                joinedCalendars.add(calenderInfo);
            }
        }

        String followCalendarList = getIntent().getStringExtra("followCalendarList");
        // Followed calendars are taken as one list, with no split by creator.
        followCalendars = QDGson.getGson().fromJson(followCalendarList, new TypeToken<List<QDScheduleCalendarEntity>>() {
        }.getType());

        // initViews must run first because updateModeSelection writes to the image and text views
        // it looks up.
        initViews();
        updateModeSelection();

        // Loaded before the adapters are built, since each adapter receives this list.
        originalGids = FileUtils.getUnfocusCalendarIds();

        ownerAdapter = new CalendarListAdapter(context, ownerCalendars, originalGids);
        joinAdapter = new CalendarListAdapter(context, joinedCalendars, originalGids);
        followAdapter = new CalendarListAdapter(context, followCalendars, originalGids);

        selfList.setAdapter(ownerAdapter);
        followList.setAdapter(followAdapter);
        joinList.setAdapter(joinAdapter);

        // Empty followed and joined sections are hidden; the owned section is always shown.
        if (followCalendars.isEmpty()) {
            findViewById(R.id.layout_follow).setVisibility(View.GONE);
        }

        if (joinedCalendars.isEmpty()) {
            findViewById(R.id.layout_join).setVisibility(View.GONE);
        }

        joinList.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDScheduleCalendarEntity calenderInfo = getJoinAdapter(QDScheduleNewSettingActivity.this).getItem(position);

                // For a calendar the user did not create, the user's entry in getUsers decides
                // access; type stays 0 if the user is absent, the last matching entry wins, and
                // only type 2 may open the detail screen.
                if (!calenderInfo.getCreateId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    int type = 0;
                    List<QDScheduleCalendarEntity.UserBean> userBeanList = calenderInfo.getUsers();
                    for (QDScheduleCalendarEntity.UserBean bean : userBeanList) {
                        if (bean.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                            type = bean.getType();
                        }
                    }
                    if (type != 2) {
                        QDUtil.showToast(context, "没有权限修改日历");
                        return;
                    }
                }
                Intent intent = new Intent(context, QDScheduleNewCalendarDetailActivity.class);
                intent.putExtra("calendarId", getJoinAdapter(QDScheduleNewSettingActivity.this).getItem(position).getGid());
                startActivity(intent);
            }
        });

        // Owned items get the same permission check as joined items before the detail screen
        // opens.
        selfList.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDScheduleCalendarEntity calenderInfo = getOwnerAdapter(QDScheduleNewSettingActivity.this).getItem(position);

                if (!calenderInfo.getCreateId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    int type = 0;
                    List<QDScheduleCalendarEntity.UserBean> userBeanList = calenderInfo.getUsers();
                    for (QDScheduleCalendarEntity.UserBean bean : userBeanList) {
                        if (bean.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                            type = bean.getType();
                        }
                    }
                    if (type != 2) {
                        QDUtil.showToast(context, "没有权限修改日历");
                        return;
                    }
                }

                Intent intent = new Intent(context, QDScheduleNewCalendarDetailActivity.class);
                intent.putExtra("calendarId", getOwnerAdapter(QDScheduleNewSettingActivity.this).getItem(position).getGid());
                startActivity(intent);
            }
        });

        findViewById(R.id.layout_month).setOnClickListener(this);
        findViewById(R.id.layout_week).setOnClickListener(this);
        findViewById(R.id.layout_day).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);

        // Registration lets OnCalendarEvent receive events and is paired with the unregister call
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    public final void initViews() {
        monthImage = findViewById(R.id.iv_month);
        weekImage = (ImageView) findViewById(R.id.iv_week);
        dayImage = (ImageView) findViewById(R.id.iv_day);

        monthText = findViewById(R.id.tv_month);
        weekText = (TextView) findViewById(R.id.tv_week);
        dayText = (TextView) findViewById(R.id.tv_day);

        selfList = findViewById(R.id.lv_self);
        followList = (ListView) findViewById(R.id.lv_follow);
        joinList = (ListView) findViewById(R.id.lv_join);
    }

    @Override
    public void onBackPressed() {
        // With nothing changed the back press behaves normally and sets no result.
        if (!modeChanged && !dataChanged) {
            super.onBackPressed();
        } else {
            // 1: calendar data changed, 2: only the display mode changed
            int type;
            // A data change always yields type 1 whether or not the mode also changed; type 2 is
            // returned only when just the mode changed.
            if (modeChanged && dataChanged) {
                type = 1;
            } else if (dataChanged) {
                type = 1;
            } else {
                type = 2;
            }

            Intent intent = new Intent();
            intent.putExtra("type", type);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Choosing a different mode marks the change, refreshes the highlight (which also saves
        // the mode), then leaves through onBackPressed, so the caller gets type 2, or type 1 if
        // calendar data also changed; tapping the mode already selected does nothing.
        if (v.getId() == R.id.layout_month) {
            if (scheduleMode != 2) {
                modeChanged = true;
                scheduleMode = 2;
                updateModeSelection();
                onBackPressed();
            }
        } else if (v.getId() == R.id.layout_week) {
            if (scheduleMode != 1) {
                modeChanged = true;
                scheduleMode = 1;
                updateModeSelection();
                onBackPressed();
            }
        } else if (v.getId() == R.id.layout_day) {
            if (scheduleMode != 0) {
                modeChanged = true;
                scheduleMode = 0;
                updateModeSelection();
                onBackPressed();
            }
        } else if (v.getId() == R.id.tv_next) {
            // Passes the followed calendars as JSON so the square screen can build its id list
            // from them.
            Intent intent = new Intent(context, QDScheduleNewSquareActivity.class);
            intent.putExtra("calendarInfo", QDGson.getGson().toJson(followCalendars));
            startActivity(intent);
        } else if (v.getId() == R.id.tv_add) {
            Intent intent = new Intent(context, QDScheduleNewCreateCalendarActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Clears all three mode buttons, then highlights only the one matching scheduleMode, so
     * exactly one stays selected.
     */
    public final void updateModeSelection() {
        resetModeViews();

        if (scheduleMode == 0) {
            dayImage.setImageResource(R.mipmap.ic_schedule_day_select);
            dayText.setBackgroundResource(R.drawable.bg_blue_round_btn);
            dayText.setTextColor(Color.WHITE);
        } else if (scheduleMode == 1) {
            weekImage.setImageResource(R.mipmap.ic_schedule_month_select);
            weekText.setBackgroundResource(R.drawable.bg_blue_round_btn);
            weekText.setTextColor(Color.WHITE);
        } else {
            monthImage.setImageResource(R.mipmap.ic_schedule_month_select);
            monthText.setBackgroundResource(R.drawable.bg_blue_round_btn);
            monthText.setTextColor(Color.WHITE);
        }

        // Saves the mode on every call, including the first call from onCreate, which writes back
        // the value just read.
        QDSDKConfig.getInstance().setConfigScheduleMode(scheduleMode);
    }

    public final void resetModeViews() {
        monthImage.setImageResource(R.mipmap.ic_schedule_month_normal);
        weekImage.setImageResource(R.mipmap.ic_schedule_week_normal);
        dayImage.setImageResource(R.mipmap.ic_schedule_day_normal);

        monthText.setTextColor(getColor(R.color.colorTextNormal));
        weekText.setTextColor(getColor(R.color.colorTextNormal));
        dayText.setTextColor(getColor(R.color.colorTextNormal));

        // A resource id of 0 removes the rounded background from the unselected buttons.
        monthText.setBackgroundResource(0);
        weekText.setBackgroundResource(0);
        dayText.setBackgroundResource(0);
    }

    @Subscribe
    public void OnCalendarEvent(CalendarEvent event) {
        dataChanged = true;

        if (event.getType() == 0) {
            ownerAdapter.removeCalendar(event.getGid());
            ownerAdapter.notifyDataSetChanged();
        } else if (event.getType() == 1) {
            if (event.getCalendar().getCreateId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                ownerAdapter.updateCalendar(event.getCalendar());
                ownerAdapter.notifyDataSetChanged();
            } else {
                joinAdapter.updateCalendar(event.getCalendar());
                joinAdapter.notifyDataSetChanged();
            }

        } else if (event.getType() == 2) {
            // Inserts the new calendar at index 1 of the owned adapter.
            ownerAdapter.insertCalendar(1, event.getCalendar());
            ownerAdapter.notifyDataSetChanged();
        } else if (event.getType() == 4) {
            followAdapter.removeCalendar(event.getCalendar().getGid());
            followAdapter.notifyDataSetChanged();
            // Hides the followed section once its last calendar is removed; the final branch shows
            // it again when a calendar is added.
            if (followAdapter.getCount() == 0) {
                findViewById(R.id.layout_follow).setVisibility(View.GONE);
            }
        } else {
            followAdapter.addCalendar(event.getCalendar());
            followAdapter.notifyDataSetChanged();
            findViewById(R.id.layout_follow).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Persist the unfocused calendar ids and notify listeners when they changed
        Set<String> unfocusGidSet = new ArraySet<>();
        // The set merges the ids from all three adapters, so an id reported by more than one
        // adapter is stored once.
        unfocusGidSet.addAll(ownerAdapter.getUnfocusIds());
        unfocusGidSet.addAll(followAdapter.getUnfocusIds());
        unfocusGidSet.addAll(joinAdapter.getUnfocusIds());

        // Joins ids with a trailing comma, then drops the last character: {a, b} becomes "a,b,",
        // saved as "a,b"; an empty set is saved as "".
        StringBuilder stringBuilder = new StringBuilder();
        for (String gid : unfocusGidSet) {
            stringBuilder.append(gid).append(",");
        }

        if (stringBuilder.length() == 0) {
            QDSDKConfig.getInstance().setConfigScheduleCalendarUnfocusList("");
        } else {
            QDSDKConfig.getInstance().setConfigScheduleCalendarUnfocusList(stringBuilder.substring(0, stringBuilder.length() - 1));
        }

        List<String> currentList = new ArrayList<>(unfocusGidSet);
        // List.equals compares element by element in order, so the same ids in a different order
        // from the set also count as a change and post the type 5 event.
        if (!originalGids.equals(currentList)) {
            CalendarEvent event = new CalendarEvent();
            event.setType(5);
            EventBus.getDefault().post(event);
        }

        // Unregistered only after the post above, then the superclass teardown runs.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Static accessors let the anonymous click listeners reach the adapters through the activity
     * instance.
     */
    public static CalendarListAdapter getJoinAdapter(QDScheduleNewSettingActivity activity) {
        return activity.joinAdapter;
    }

    public static CalendarListAdapter getOwnerAdapter(QDScheduleNewSettingActivity activity) {
        return activity.ownerAdapter;
    }
}
