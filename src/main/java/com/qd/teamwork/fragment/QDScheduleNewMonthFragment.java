/*
 * Shows a month calendar with a mark on each day that has schedules, a list of the selected day's
 * schedules beneath it, and a button to create one. Schedules are fetched from the work manager
 * for the calendar ids supplied by the host QDScheduleNewActivity and cached per day in
 * scheduleMap. Days whose copy is non-empty go into nonEmptyScheduleMap and get a scheme mark. A
 * millisecond window, monthStartMillis to monthEndMillis, records which dates have been requested,
 * so a month swipe fetches only the span not yet covered. The host drives updates through the
 * CalendarChangeListener callbacks: a new id list refetches, a removed calendar is filtered out
 * locally, and a refresh rebuilds the marks from the cache.
 */
package com.qd.teamwork.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDScheduleNewActivity;
import com.qd.teamwork.activity.QDScheduleNewCreateActivity;
import com.qd.teamwork.activity.QDScheduleNewDetailActivity;
import com.qd.teamwork.adapter.QDScheduleNewMonthAdapter;
import com.qd.teamwork.entity.ScheduleEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CalendarUtils;
import unnamed.CollectionUtils;
import unnamed.DateUtils;
import unnamed.FileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.MultiItemClickListener;

public class QDScheduleNewMonthFragment extends QDBaseFragment implements QDScheduleNewActivity.CalendarChangeListener {

    public CalendarView calendarView;
    public TextView dateText;
    public ListView listView;
    public TextView createButton;

    /**
     * Sent with every schedule request; when null or empty, loadSchedules returns without a
     * request, so nothing is marked or listed.
     */
    public List<String> calendarIds;

    /**
     * Displayed year and month; month is 1-based (1–12), as reported by the month-change listener
     * and as passed to FileUtils.firstDayMillis and lastDayMillis.
     */
    public int year;
    public int month;

    /**
     * Bounds of the span already requested, in epoch milliseconds; onMonthChange widens it before
     * the response arrives, and onError narrows it back so a failed span is requested again later.
     */
    public long monthStartMillis;
    public long monthEndMillis;

    public QDScheduleNewMonthAdapter adapter;
    /**
     * Every day the server returned, empty days included, keyed by its date with the dashes
     * removed (yyyy-MM-dd becomes yyyyMMdd) so keys compare with the selected Calendar's
     * toString().
     */
    public Map<String, List<ScheduleEntity>> scheduleMap;
    /**
     * Holds only days whose FileUtils.copyList copy is non-empty; these are the marked days and
     * the source of the list under the calendar.
     */
    public Map<String, List<ScheduleEntity>> nonEmptyScheduleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scheudle_new_month, container, false);
        calendarView = rootView.findViewById(R.id.calendar_view);
        dateText = rootView.findViewById(R.id.tv_date);
        listView = rootView.findViewById(R.id.lv_list);
        createButton = rootView.findViewById(R.id.tv_create);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        java.util.Calendar calendar = java.util.Calendar.getInstance();

        // 初始化GIDs
        calendarIds = ((QDScheduleNewActivity)getActivity()).getGidList();

        // 初始化年月
        year = calendar.get(java.util.Calendar.YEAR);
        // java.util.Calendar.MONTH counts from 0, so one is added to get 1–12.
        month = calendar.get(java.util.Calendar.MONTH) + 1;
        // Row height depends on both year and month, so both must be set before this call.
        updateItemHeight();

        // 初始化日历
        calendarView.scrollToCurrent();
        updateTitle();

        // 初始化数据
        scheduleMap = new HashMap<>();
        nonEmptyScheduleMap = new HashMap<>();
        // The first window covers only the current month; later swipes extend it.
        monthStartMillis = FileUtils.firstDayMillis(year, month);
        monthEndMillis = FileUtils.lastDayMillis(year, month);
        loadSchedules(monthStartMillis, monthEndMillis);

        // 初始化代办列表
        adapter = new QDScheduleNewMonthAdapter(context);
        listView.setAdapter(adapter);

        // 事件监听器
        bindListeners();
    }

    /**
     * Requests schedules for the range and merges them into the caches; it only adds marks and
     * entries and never removes old ones, so a full reload must clear the maps first, as
     * reloadSchedules does.
     */
    public final void loadSchedules(long startDate, long endDate) {
        if (calendarIds == null || calendarIds.size() == 0) {
            return;
        }
        QDClient.getInstance().getWorkManager().getScheduleDataList(calendarIds, startDate, endDate, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JsonArray jArray = QDGson.getGson().fromJson(result, JsonArray.class);
                for (JsonElement jsonElement : jArray) {
                    JsonObject engJson = jsonElement.getAsJsonObject();
                    String dateTime = engJson.get("date").getAsString();
                    List<ScheduleEntity> entityList = QDGson.getGson().fromJson(engJson.get("value").getAsJsonArray().toString(), new TypeToken<List<ScheduleEntity>>() {
                    }.getType());
                    // put overwrites any earlier list for the same day, so a refetched day
                    // replaces its cached entries.
                    scheduleMap.put(dateTime.replace("-", ""), entityList);

                    // The copy, not entityList, decides whether the day is marked; scheduleMap
                    // keeps the list as the server sent it.
                    List<ScheduleEntity> entityListCp = FileUtils.copyList(entityList);
                    if (entityListCp.size() > 0) {
                        // Date parts are parsed from the yyyy-MM-dd string; a date with fewer than
                        // three dash-separated parts would throw here.
                        String[] data = dateTime.split("-");
                        Calendar calendarTemp = new Calendar();
                        calendarTemp.setYear(Integer.valueOf(data[0]));
                        calendarTemp.setMonth(Integer.valueOf(data[1]));
                        calendarTemp.setDay(Integer.valueOf(data[2]));
                        calendarView.addSchemeDate(calendarTemp);
                        nonEmptyScheduleMap.put(dateTime.replace("-", ""), entityListCp);
                    }
                }
                // After merging, the list is refreshed for whichever day is currently selected,
                // since it may fall inside the newly loaded range.
                if (nonEmptyScheduleMap.containsKey(calendarView.getSelectedCalendar().toString())) {
                    List<ScheduleEntity> selectedList = nonEmptyScheduleMap.get(calendarView.getSelectedCalendar().toString());
                    CollectionUtils.sortSchedules(selectedList);
                    adapter.setEntities(selectedList);
                    adapter.setCurrentDate(calendarView.getSelectedCalendar().toString());
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setEntities(null);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                // Reverses the early widening done in onMonthChange. If the failed span reaches
                // the window's end, monthEndMillis moves back to just before startDate; if it
                // reaches the start, monthStartMillis moves to just after endDate. Example: with
                // March cached, swiping to April set monthEndMillis to April's end. If the April
                // request fails, monthEndMillis becomes April's start minus one, so swiping to
                // April again requests it anew.
                if (endDate >= monthEndMillis) {
                    monthEndMillis = startDate - 1;
                }
                if (startDate <= monthStartMillis) {
                    monthStartMillis = endDate + 1;
                }
            }
        });
    }

    public final void bindListeners() {
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                QDScheduleNewMonthFragment.this.year = year;
                QDScheduleNewMonthFragment.this.month = month;
                updateItemHeight();
                updateActivityTitle();

                // Only the part of the new month outside the window is requested, and the window
                // is widened at once rather than after the response. Example with March cached:
                // swiping to April loads from max(April's start, March's end plus one) to April's
                // end. Jumping back to January loads from January's start to max(January's end,
                // March's start minus one), so February is fetched in the same request.
                long cachingMonthStartDate = FileUtils.firstDayMillis(year, month);
                long cachingMonthEndDate = FileUtils.lastDayMillis(year, month);
                if (cachingMonthEndDate > monthEndMillis) {
                    loadSchedules(Math.max(cachingMonthStartDate, monthEndMillis + 1), cachingMonthEndDate);
                    monthEndMillis = cachingMonthEndDate;
                }
                if (cachingMonthStartDate < monthStartMillis) {
                    loadSchedules(cachingMonthStartDate, Math.max(cachingMonthEndDate, monthStartMillis - 1));
                    monthStartMillis = cachingMonthStartDate;
                }
            }
        });

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // 选中日期改变
                updateTitle();
                // The date is set even when the day has no entries, so the adapter always holds
                // the selected day.
                adapter.setCurrentDate(calendar.toString());

                if (nonEmptyScheduleMap.containsKey(calendar.toString())) {
                    List<ScheduleEntity> selectedList = nonEmptyScheduleMap.get(calendar.toString());
                    // Entries are passed through CollectionUtils.sortSchedules before they reach
                    // the adapter.
                    CollectionUtils.sortSchedules(selectedList);
                    adapter.setEntities(selectedList);
                } else {
                    adapter.setEntities(null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }
        });

        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen gets the tapped entry's id, taken from the adapter's current
                // list by position, along with the host's owner-calendar JSON.
                String ownerCalendarJson = ((QDScheduleNewActivity) getActivity()).toOwnCalendarJson();
                Intent intent = new Intent(context, QDScheduleNewDetailActivity.class);
                intent.putExtra("scheduleId", adapter.getItem(position).getId());
                intent.putExtra("ownerCalendarList", ownerCalendarJson);
                startActivity(intent);
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ownerCalendarJson = ((QDScheduleNewActivity) getActivity()).toOwnCalendarJson();
                Intent intent = new Intent(context, QDScheduleNewCreateActivity.class);
                // The new schedule's start time is the selected day's millisecond value from the
                // calendar view.
                intent.putExtra("startTime", getSelectedMillis());
                intent.putExtra("ownerCalendarList", ownerCalendarJson);
                startActivity(intent);
            }
        });
    }

    public long getSelectedMillis() {
        return calendarView.getSelectedCalendar().getTimeInMillis();
    }

    //更新代办列表
    public void reloadSchedules() {
        // 初始化数据
        monthStartMillis = FileUtils.firstDayMillis(year, month);
        // The window shrinks to the displayed month, so other months are requested again only when
        // the user swipes to them.
        monthEndMillis = FileUtils.lastDayMillis(year, month);
        //重置日历
        calendarView.clearSchemeDate();
        scheduleMap.clear();
        nonEmptyScheduleMap.clear();
        // The list stays empty until the response for the displayed month arrives and contains the
        // selected day.
        adapter.setEntities(null);
        adapter.notifyDataSetChanged();
        loadSchedules(monthStartMillis, monthEndMillis);
    }

    /**
     * Rebuilds the marks and nonEmptyScheduleMap from scheduleMap without a request, recopying
     * each day through FileUtils.copyList; the list is replaced or cleared only if the selected
     * day's key is in scheduleMap.
     */
    public final void rebuildMarks() {
        nonEmptyScheduleMap.clear();
        //重置日历
        calendarView.clearSchemeDate();
        for (String key : scheduleMap.keySet()) {
            List<ScheduleEntity> entityList = FileUtils.copyList(scheduleMap.get(key));
            if (entityList.isEmpty()) {
                if (key.equalsIgnoreCase(calendarView.getSelectedCalendar().toString())) {
                    adapter.setEntities(null);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Keys are yyyyMMdd, so fixed offsets give the year (0–4), the month (4–6) and the
                // day (the rest).
                int year = Integer.valueOf(key.substring(0, 4));
                int month = Integer.valueOf(key.substring(4, 6));
                int date = Integer.valueOf(key.substring(6));
                Calendar calendarTemp = new Calendar();
                calendarTemp.setYear(year);
                calendarTemp.setMonth(month);
                calendarTemp.setDay(date);
                calendarView.addSchemeDate(calendarTemp);
                nonEmptyScheduleMap.put(key, entityList);
                if (key.equalsIgnoreCase(calendarView.getSelectedCalendar().toString())) {
                    adapter.setEntities(entityList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Removes one calendar's entries from every cached day; scheduleMap keeps the other
     * calendars' entries, hidden ones included, and days with nothing visible left are unmarked.
     */
    public final void removeCalendar(String gid) {
        nonEmptyScheduleMap.clear();
        //重置日历
        calendarView.clearSchemeDate();
        for (String key : scheduleMap.keySet()) {
            List<ScheduleEntity> entityList = scheduleMap.get(key);
            List<ScheduleEntity> newList = new ArrayList<>();
            for (ScheduleEntity entity : entityList) {
                if (!entity.getCalendarId().equalsIgnoreCase(gid)) {
                    newList.add(entity);
                }
            }
            // The filtered list replaces the cached one, so rebuildMarks cannot bring the removed
            // calendar's entries back; only a new request, such as reloadSchedules, restores them.
            scheduleMap.put(key, newList);
            List<ScheduleEntity> entityListCp = FileUtils.copyList(newList);
            if (entityListCp.isEmpty()) {
                if (key.equalsIgnoreCase(calendarView.getSelectedCalendar().toString())) {
                    adapter.setEntities(null);
                    adapter.notifyDataSetChanged();
                }
            } else {
                nonEmptyScheduleMap.put(key, entityListCp);
                int year = Integer.parseInt(key.substring(0, 4));
                int month = Integer.parseInt(key.substring(4, 6));
                int date = Integer.parseInt(key.substring(6));
                Calendar calendarTemp = new Calendar();
                calendarTemp.setYear(year);
                calendarTemp.setMonth(month);
                calendarTemp.setDay(date);
                calendarView.addSchemeDate(calendarTemp);
                if (key.equalsIgnoreCase(calendarView.getSelectedCalendar().toString())) {
                    adapter.setEntities(entityListCp);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void setCalendarIds(List<String> calendarIds) {
        this.calendarIds = calendarIds;
    }

    public final void updateItemHeight() {
        // The 260dp area, converted to pixels, is split evenly among the month's rows; for
        // example, a month spanning 5 rows gets 52dp per row, with integer division dropping any
        // remainder.
        int rowCount = CalendarUtils.getMonthRowCount(year, month, 1, 2);
        int dp = FileUtils.dp2px(getContext(), 260);
        int itemHeight = dp / rowCount;
        calendarView.setCalendarItemHeight(itemHeight);
    }

    public final void updateTitle() {
        Calendar calendar = calendarView.getSelectedCalendar();

        // getWeek() is shifted up by one before it is looked up in FileUtils.getWeekName.
        int weekIndex = calendar.getWeek() + 1;

        StringBuilder txt = new StringBuilder();
        StringBuilder juTxt = new StringBuilder();

        // The two patterns are passed together; which one applies is decided in
        // DateUtils.formatWithYear.
        txt.append(DateUtils.formatWithYear(calendar.getTimeInMillis(), "MM月dd日", "yyyy年MM月dd日"));
        txt.append(" ").append(FileUtils.getWeekName(context, weekIndex));
        // A second date form from FileUtils.formatDate follows the weekday, separated by a space.
        juTxt.append(FileUtils.formatDate(calendar.getTimeInMillis()));
        txt.append(" ").append(juTxt);

        dateText.setText(txt.toString());
    }

    public void updateActivityTitle() {
        // Skipped when the fragment is not attached, because getActivity() then returns null.
        if (getActivity() != null) {
            ((QDScheduleNewActivity) getActivity()).setTitleText(year + "年" + month + "月");
        }
    }

    @Override
    public void onGidsChanged(List<String> gids) {
        // The new ids replace the old ones, and every cached day is dropped and refetched for the
        // displayed month only.
        calendarIds = gids;
        reloadSchedules();
    }

    @Override
    public void onCalendarRemoved(String gid) {
        removeCalendar(gid);
    }

    @Override
    public void onRefresh() {
        // A refresh reuses the cached days and makes no network request.
        rebuildMarks();
    }
}
