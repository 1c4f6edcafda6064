/*
 * Shows one of three calendar fragments (day, week or month) in a single container and keeps them
 * in step with the user's calendars. Calendar lists are fetched from the work manager and
 * flattened into a list of calendar gids. That list reaches the fragments through the
 * CalendarChangeListener callbacks or through setCalendarIds. EventBus calendar and schedule
 * events change the lists and trigger reloads. Only the visible fragment reloads at once; the
 * others get a pending flag that switchFragment consumes when they are next shown. The activity
 * registers on EventBus at the end of onCreate and unregisters in onDestroy.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDScheduleCalendarEntity;
import com.qd.teamwork.fragment.QDScheduleNewDayFragment;
import com.qd.teamwork.fragment.QDScheduleNewMonthFragment;
import com.qd.teamwork.fragment.QDScheduleNewWeekFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.CalendarEvent;
import unnamed.CollectionUtils;
import unnamed.DateUtils;
import org.greenrobot.eventbus.EventBus;
import androidx.fragment.app.FragmentTransaction;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;
import unnamed.ScheduleEvent;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.reflect.TypeToken;

public class QDScheduleNewActivity extends QDBaseActivity {

    /**
     * The fragment currently shown in the container; null until the first switchFragment call, and
     * read by getCurrentFragmentTime and initData to choose which view to query or reload.
     */
    public Fragment currentFragment;
    public QDScheduleNewMonthFragment monthFragment;
    public QDScheduleNewWeekFragment weekFragment;
    public QDScheduleNewDayFragment dayFragment;
    /**
     * 0-日 1-周 2-月
     */
    public int scheduleMode;

    /**
     * Calendars the user owns and calendars the user follows, parsed from the getCalendarList
     * response; both stay null until that response arrives or an add event creates them.
     */
    public List<QDScheduleCalendarEntity> ownCalendars;
    public List<QDScheduleCalendarEntity> followCalendars;
    /**
     * Flattened gids of the own calendars followed by the followed calendars, rebuilt in full by
     * loadCalendars and updateGids.
     */
    public List<String> gids;
    /**
     * Fragments that have been added to the container; switchFragment appends a fragment only when
     * it is about to be added, so a fragment never shown gets no listener callbacks.
     */
    public List<CalendarChangeListener> listeners;

    // 月刷新状态
    public boolean monthRefreshPending;
    // 日刷新状态
    public boolean dayRefreshPending;
    // 周刷新状态
    public boolean weekRefreshPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        statusColor = getColor(R.color.colorActivityBackground);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_new);
        initTitleView();
        viewTitle.setBackgroundColor(getColor(R.color.colorActivityBackground));
        // The title starts as the current year and month in the yyyy年MM月 pattern; showCurrentMode
        // then asks the chosen fragment to update it.
        tvTitleBack.setText(DateUtils.formatTime(System.currentTimeMillis(), "yyyy年MM月"));
        ivTitleSearch.setVisibility(View.VISIBLE);
        ivTitleFunc.setVisibility(View.VISIBLE);
        ivTitleFunc.setImageResource(R.mipmap.ic_title_more);
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.mipmap.ic_add);
        // The request is asynchronous, and its success callback iterates listeners, which
        // createFragments on the next line creates.
        loadCalendars();
        createFragments();
        // The configured mode selects the first view: 0 gives the day view, 1 the week view, and
        // any other value the month view, as decided in showCurrentMode.
        scheduleMode = QDSDKConfig.getInstance().getConfigScheduleMode();//日历主视图 0-日 1-周 2-月
        showCurrentMode();
        ivTitleSearch.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDSearchAllActivity.class);
                intent.putExtra("mode", 1);
                startActivity(intent);
            }
        });
        // Opens settings with both calendar lists as JSON under request code 164, which
        // onActivityResult checks; a null own list means the calendar load has not succeeded yet.
        ivTitleFunc.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (ownCalendars == null) {
                    QDUtil.showToast(context, "没有日历数据，请联系管理员");
                    return;
                }
                Intent i = new Intent(context, QDScheduleNewSettingActivity.class);
                i.putExtra("ownerCalendarList", QDGson.getGson().toJson(ownCalendars));
                i.putExtra("followCalendarList", QDGson.getGson().toJson(followCalendars));
                startActivityForResult(i, 164);
            }
        });
        ivTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (ownCalendars == null) {
                    QDUtil.showToast(context, "没有日历数据，请联系管理员");
                    return;
                }
                Intent intent = new Intent(context, QDScheduleNewCreateActivity.class);
                // The new schedule's start time comes from whichever view is showing, see
                // getCurrentFragmentTime.
                intent.putExtra("startTime", getCurrentFragmentTime());
                intent.putExtra("ownerCalendarList", QDGson.getGson().toJson(ownCalendars));
                startActivity(intent);
            }
        });
        EventBus.getDefault().register(this);
    }

    /**
     * Returns the selected time in milliseconds for the month or day view; any other current
     * fragment, including the week view or none at all, falls back to the week view's first
     * visible time.
     */
    public final long getCurrentFragmentTime() {
        if (currentFragment instanceof QDScheduleNewMonthFragment) {
            return monthFragment.getSelectedMillis();
        } else if (currentFragment instanceof QDScheduleNewDayFragment) {
            return dayFragment.getSelectedMillis();
        }
        return weekFragment.getFirstVisibleTime();
    }

    /**
     * Creates the three fragments and an empty listener list; nothing is attached to the container
     * until switchFragment runs.
     */
    public final void createFragments() {
        listeners = new ArrayList<>();
        monthFragment = new QDScheduleNewMonthFragment();
        weekFragment = new QDScheduleNewWeekFragment();
        dayFragment = new QDScheduleNewDayFragment();
    }

    public void setTitleText(String titleText) {
        tvTitleBack.setText(titleText);
    }

    /**
     * Shows the fragment for scheduleMode and has it refresh the activity title; values other than
     * 0 and 1 select the month view.
     */
    public final void showCurrentMode() {
        if (scheduleMode == 0) {
            switchFragment(dayFragment);
            dayFragment.updateActionBarTitle();
        } else if (scheduleMode == 1) {
            switchFragment(weekFragment);
            weekFragment.updateTitle();
        } else {
            switchFragment(monthFragment);
            monthFragment.updateActivityTitle();
        }
    }

    /**
     * Shows targetFragment and hides the current one, first running any reload that initData
     * deferred for the target.
     */
    public final void switchFragment(Fragment targetFragment) {
        // 目标fragment已添加且有待刷新的数据时，立即刷新并清除刷新标记
        if (targetFragment instanceof QDScheduleNewMonthFragment && monthRefreshPending) {
            if (monthFragment.isAdded()) {
                monthRefreshPending = false;
                monthFragment.reloadSchedules();
            }
        }
        if (targetFragment instanceof QDScheduleNewDayFragment && dayRefreshPending) {
            if (dayFragment.isAdded()) {
                dayRefreshPending = false;
                dayFragment.reloadMonth();
            }
        }
        if (targetFragment instanceof QDScheduleNewWeekFragment && weekRefreshPending) {
            if (weekFragment.isAdded()) {
                weekRefreshPending = false;
                weekFragment.reloadSchedules();
            }
        }
        // The fragment is registered as a listener by the switch that adds it to the container.
        if (targetFragment instanceof QDScheduleNewMonthFragment && !monthFragment.isAdded()) {
            listeners.add(monthFragment);
        }
        if (targetFragment instanceof QDScheduleNewDayFragment && !dayFragment.isAdded()) {
            listeners.add(dayFragment);
        }
        if (targetFragment instanceof QDScheduleNewWeekFragment && !weekFragment.isAdded()) {
            listeners.add(weekFragment);
        }
        // 切换fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment not yet in the manager is added with its class name as tag; one already added
        // is only shown again.
        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                // 隐藏当前的fragment
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.layout_container, targetFragment, targetFragment.getClass().getName());
        } else {
            // 隐藏当前的fragment
            transaction.hide(currentFragment);
            transaction.show(targetFragment);
        }
        // currentFragment is set before commit, so callers see the new view at once even though
        // the transaction is applied later.
        currentFragment = targetFragment;
        transaction.commit();
    }

    /**
     * Marks all three views stale, then reloads only the visible one and clears its flag; the
     * others reload in switchFragment when next shown. Example: with the week view showing,
     * weekRefreshPending ends false while the month and day flags stay true. When no fragment is
     * current, the else branch reloads the week view.
     */
    public final void initData() {
        monthRefreshPending = true;
        dayRefreshPending = true;
        weekRefreshPending = true;
        if (currentFragment instanceof QDScheduleNewMonthFragment) {
            monthRefreshPending = false;
            monthFragment.reloadSchedules();
        } else if (currentFragment instanceof QDScheduleNewDayFragment) {
            dayRefreshPending = false;
            dayFragment.reloadMonth();
        } else {
            weekRefreshPending = false;
            weekFragment.reloadSchedules();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from settings (request 164) are handled, and a missing type extra counts as
        // 2. Types 0 and 2 re-read the configured mode and show its view; other values leave the
        // view unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 164) {
                int hiddenCalendars = data.getIntExtra("type", 2);
                if (hiddenCalendars == 0 || hiddenCalendars == 2) {
                    scheduleMode = QDSDKConfig.getInstance().getConfigScheduleMode();
                    showCurrentMode();
                }
            }
        }
    }

    public List<String> getGidList() {
        return gids;
    }

    /**
     * Runs on the main thread, where the lists and fragments are touched. Each list-changing case
     * edits ownCalendars or followCalendars and then rebuilds gids through updateGids, matching
     * gids ignoring case; unknown types do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarEvent(CalendarEvent event) {
        switch (event.getType()) {
            // 添加自己的日历
            case 2:
                if (ownCalendars == null)
                    ownCalendars = new ArrayList<>();

                ownCalendars.add(event.getCalendar());
                // Sorting places the new calendar in the default order rather than at the end.
                CollectionUtils.sortCalendarsByDefault(ownCalendars);
                updateGids();
                break;
            // 删除自己的日历
            case 0:
                if (ownCalendars != null) {
                    for (QDScheduleCalendarEntity calendarEntity : ownCalendars) {
                        // Only the first matching entry is removed, and the break right after the
                        // removal stops the loop before the list iterator is used again.
                        if (calendarEntity.getGid().equalsIgnoreCase(event.getGid())) {
                            ownCalendars.remove(calendarEntity);
                            for (CalendarChangeListener listener : listeners) {
                                listener.onCalendarRemoved(event.getGid());
                            }
                            break;
                        }
                    }
                }
                // gids are rebuilt even when no entry matched.
                updateGids();
                break;
            // 替换自己的日历
            case 1:
                if (ownCalendars != null) {
                    // Replacement keeps the list position: the entry at the found index is removed
                    // and the new calendar is inserted at the same index, so no re-sort is done.
                    // With no match, index stays -1 and the list is unchanged.
                    int index = -1;
                    for (int i = 0; i < ownCalendars.size(); i++) {
                        if (ownCalendars.get(i).getGid().equalsIgnoreCase(event.getGid())) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        ownCalendars.remove(index);
                        ownCalendars.add(index, event.getCalendar());
                    }
                    updateGids();
                }
                break;
            // 添加关注的日历
            case 3:
                if (this.followCalendars == null)
                    this.followCalendars = new ArrayList<>();
                followCalendars.add(event.getCalendar());
                CollectionUtils.sortCalendarsByDefault(followCalendars);
                updateGids();
                // Unlike adding an own calendar, following one also calls initData, which reloads
                // the visible view and marks the others stale.
                initData();
                break;
            // 移除关注的日历
            case 4:
                if (this.followCalendars != null) {
                    for (QDScheduleCalendarEntity followCalendar : followCalendars) {
                        if (followCalendar.getGid().equalsIgnoreCase(event.getGid())) {
                            followCalendars.remove(followCalendar);
                            for (CalendarChangeListener listener : listeners) {
                                listener.onCalendarRemoved(followCalendar.getGid());
                            }
                            break;
                        }
                    }
                    updateGids();
                }
                break;
            case 5:
                // Type 5 changes no list; it only forwards a refresh to every registered fragment.
                for (CalendarChangeListener listener : listeners) {
                    listener.onRefresh();
                }
                break;
        }
    }

    /**
     * gids is cleared at once. On success, the response object's ownCalendar and followCalendar
     * arrays are parsed into the two fields, gids is rebuilt with own calendars first, and the
     * list is handed to each listener through onGidsChanged. On error nothing changes, so the
     * lists stay null if they never loaded.
     */
    public final void loadCalendars() {
        if (this.gids != null)
            this.gids.clear();
        QDClient.getInstance().getWorkManager().getCalendarList(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JsonObject object = QDGson.getGson().fromJson(result, JsonObject.class);
                QDScheduleNewActivity.this.ownCalendars = QDGson.getGson().fromJson(object.get("ownCalendar").getAsJsonArray().toString(), new TypeToken<List<QDScheduleCalendarEntity>>() {
                }.getType());
                QDScheduleNewActivity.this.followCalendars = QDGson.getGson().fromJson(object.get("followCalendar").getAsJsonArray().toString(), new TypeToken<List<QDScheduleCalendarEntity>>() {
                }.getType());
                if (gids == null) {
                    gids = new ArrayList<>();
                }
                gids.clear();
                for (QDScheduleCalendarEntity calendar : ownCalendars) {
                    QDScheduleNewActivity.this.gids.add(calendar.getGid());
                }
                for (QDScheduleCalendarEntity calendar : followCalendars) {
                    QDScheduleNewActivity.this.gids.add(calendar.getGid());
                }
                for (CalendarChangeListener listener : listeners) {
                    listener.onGidsChanged(gids);
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    /**
     * Rebuilds gids from both lists, own calendars first, and passes the same list object to all
     * three fragments through setCalendarIds, whether or not they are added. Example: own
     * calendars a and b plus followed calendar c give gids a, b, c.
     */
    public final void updateGids() {
        if (this.gids == null)
            this.gids = new ArrayList<>();
        gids.clear();
        for (QDScheduleCalendarEntity calendar : ownCalendars) {
            this.gids.add(calendar.getGid());
        }
        for (QDScheduleCalendarEntity calendar : followCalendars) {
            this.gids.add(calendar.getGid());
        }
        monthFragment.setCalendarIds(this.gids);
        weekFragment.setCalendarIds(this.gids);
        dayFragment.setCalendarIds(this.gids);
    }

    public String toOwnCalendarJson() {
        return QDGson.getGson().toJson(ownCalendars);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, balancing the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * No thread mode is given, so EventBus delivers on the posting thread; any ScheduleEvent
     * reloads the visible view and marks the others stale.
     */
    @Subscribe
    public void onScheduleEvent(ScheduleEvent event) {
        initData();
    }

    /**
     * Implemented by the three fragments, since switchFragment adds them to listeners.
     * onGidsChanged follows a full calendar load, onCalendarRemoved follows removal of an own or
     * followed calendar, and onRefresh follows a type 5 event.
     */
    public interface CalendarChangeListener {
        void onGidsChanged(List<String> gidList);

        void onCalendarRemoved(String gid);

        void onRefresh();
    }
}
