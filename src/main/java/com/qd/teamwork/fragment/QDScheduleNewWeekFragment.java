/*
 * Shows a day-by-day schedule list that starts three days before today and grows by ten days at a
 * time: pull-to-refresh adds earlier days and load-more adds later ones. Schedules are fetched for
 * a window of epoch seconds held in rangeStart and rangeEnd, which reaches 20 days past the shown
 * days on each side. A fetch only runs when new days fall outside that window. Results go into
 * allSchedules, and a filtered copy goes into filteredSchedules, which is the map the adapter
 * displays. The host activity supplies the calendar ids and calls back when the id set changes,
 * when a calendar is removed, or when a refilter is needed. Scrolling keeps the activity title on
 * the shown year and month.
 */
package com.qd.teamwork.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDLog;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDScheduleNewActivity;
import com.qd.teamwork.adapter.QDScheduleWeekAdapter;
import com.qd.teamwork.entity.ScheduleEntity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.FileUtils;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class QDScheduleNewWeekFragment extends QDBaseFragment implements QDScheduleNewActivity.CalendarChangeListener {

    public ListView listView;
    public SmartRefreshLayout refreshLayout;
    public QDScheduleWeekAdapter adapter;

    public List<String> calendarIds;
    public int year;
    public int month;
    public boolean firstScroll = true;

    public List<Calendar> days;

    public long rangeStart;
    public long rangeEnd;

    /**
     * Keys are dates with dashes removed, such as "20240105"; filteredSchedules only gets entries
     * whose list is non-empty after FileUtils.filterSchedules.
     */
    public Map<String, List<ScheduleEntity>> allSchedules;
    public Map<String, List<ScheduleEntity>> filteredSchedules;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule_new_week, container, false);
        listView = rootView.findViewById(R.id.lv_list);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new QDScheduleWeekAdapter(getContext());
        listView.setAdapter(adapter);
        allSchedules = new HashMap<>();
        filteredSchedules = new HashMap<>();
        // setupDays must run before the fetch because it sets rangeStart and rangeEnd. Those
        // fields are still zero until then.
        setupDays();
        calendarIds = ((QDScheduleNewActivity)getActivity()).getGidList();
        fetchSchedules(rangeStart, rangeEnd);
    }

    /**
     * Builds 14 consecutive days from today minus 3 to today plus 10. Each day keeps the current
     * time of day because it is copied from Calendar.getInstance(). Selecting position 3 puts
     * today at the top. The window then spans from 20 days before the first day (today minus 23,
     * at 00:00:00) to 20 days after the last (today plus 30, at 23:59:59).
     */
    public final void setupDays() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        updateTitle();
        calendar.add(Calendar.DAY_OF_YEAR, -3);
        days = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            Calendar newCalendar = Calendar.getInstance();
            // Each day gets its own Calendar instance, so the later add calls on the cursor do not
            // shift days already in the list.
            newCalendar.setTimeInMillis(calendar.getTimeInMillis());
            days.add(newCalendar);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        adapter.setCalendars(days);
        adapter.notifyDataSetChanged();
        listView.setSelection(3);
        rangeStart = computeRangeStart(days.get(0).getTimeInMillis());
        rangeEnd = computeRangeEnd(days.get(days.size() - 1).getTimeInMillis());
        // The listeners are set up here, so the refresh and scroll listeners are only installed
        // once the days exist.
        setupListeners();
    }

    /**
     * Rebuilds filteredSchedules from every stored date and keeps only dates whose filtered list
     * is non-empty. The raw lists in allSchedules are left unchanged.
     */
    public final void filterNonEmpty() {
        filteredSchedules.clear();
        Iterator<String> iterator = allSchedules.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            List<ScheduleEntity> value = allSchedules.get(key);
            List<ScheduleEntity> filteredList = FileUtils.filterSchedules(value);
            if (!filteredList.isEmpty()) {
                filteredSchedules.put(key, filteredList);
            }
        }

        adapter.setScheduleMap(filteredSchedules);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the schedules whose calendar id matches gid, ignoring case, from every date in
     * allSchedules. It then refilters each date. Here every key is written to filteredSchedules,
     * including keys whose filtered list is empty.
     */
    public final void removeCalendarEvents(String gid) {
        filteredSchedules.clear();

        Iterator<String> iterator = allSchedules.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            List<ScheduleEntity> value = allSchedules.get(key);
            List<ScheduleEntity> tempList = value;
            List<ScheduleEntity> filteredList = new ArrayList<>();
            for (ScheduleEntity s : tempList) {
                // getCalendarId() is dereferenced directly, so each stored entry needs a non-null
                // calendar id.
                if (!s.getCalendarId().equalsIgnoreCase(gid)) {
                    filteredList.add(s);
                }
            }
            allSchedules.put(key, filteredList);
            filteredList = FileUtils.filterSchedules(filteredList);
            filteredSchedules.put(key, filteredList);
        }

        adapter.setScheduleMap(filteredSchedules);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns epoch seconds for 00:00:00 twenty days before the given millisecond time.
     * Milliseconds are not reset, but the division by 1000 drops them.
     */
    public final long computeRangeStart(long day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        calendar.add(Calendar.DAY_OF_YEAR, -20);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Returns epoch seconds for 23:59:59 twenty days after the given millisecond time, the
     * inclusive end of a fetch window.
     */
    public final long computeRangeEnd(long day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        calendar.add(Calendar.DAY_OF_YEAR, 20);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Adds the ten days before the current first row. The days are built backwards from the first
     * row, then reversed so the list stays in ascending order. Selecting position 10 keeps the
     * previously first day at the top instead of jumping to the new rows.
     */
    public final void prependDaysToStart() {
        Calendar firstDay = adapter.getItem(0);
        Calendar newFirstDay = Calendar.getInstance();
        newFirstDay.setTimeInMillis(firstDay.getTimeInMillis());

        List<Calendar> prependedDays = new ArrayList<>();
        for (int i = 10; i > 0; i--) {
            newFirstDay.add(Calendar.DAY_OF_YEAR, -1);
            Calendar dayToAdd = Calendar.getInstance();
            dayToAdd.setTimeInMillis(newFirstDay.getTimeInMillis());
            prependedDays.add(dayToAdd);
        }
        Collections.reverse(prependedDays);

        adapter.prependCalendars(prependedDays);
        adapter.notifyDataSetChanged();
        listView.setSelection(prependedDays.size());

        // Load the schedules for days before the loaded range
        if (prependedDays.get(0).getTimeInMillis() / 1000 < rangeStart) {
            long newRangeStart = computeRangeStart(prependedDays.get(0).getTimeInMillis());
            fetchSchedules(newRangeStart, rangeStart - 1);
            // rangeStart moves before the response arrives, so onError can detect this window
            // because its start equals the new rangeStart.
            rangeStart = newRangeStart;
        }
    }

    /**
     * Mirrors prependDaysToStart for ten days after the last row. No selection is changed because
     * the rows are added below the visible ones.
     */
    public final void appendDaysToEnd() {
        Calendar lastDay = adapter.getItem(adapter.getCount() - 1);
        Calendar newLastDay = Calendar.getInstance();
        newLastDay.setTimeInMillis(lastDay.getTimeInMillis());

        List<Calendar> appendedDays = new ArrayList<>();
        for (int i = 10; i > 0; i--) {
            newLastDay.add(Calendar.DAY_OF_YEAR, 1);
            Calendar dayToAdd = Calendar.getInstance();
            dayToAdd.setTimeInMillis(newLastDay.getTimeInMillis());
            appendedDays.add(dayToAdd);
        }

        adapter.appendCalendars(appendedDays);
        adapter.notifyDataSetChanged();

        // Load the schedules for days after the loaded range
        if (appendedDays.get(appendedDays.size() - 1).getTimeInMillis() / 1000 > rangeEnd) {
            long newRangeEnd = computeRangeEnd(appendedDays.get(appendedDays.size() - 1).getTimeInMillis());
            // Requests only the new span, from one second after the old rangeEnd to the new end,
            // so already loaded days are not fetched again.
            fetchSchedules(rangeEnd + 1, newRangeEnd);
            rangeEnd = newRangeEnd;
        }
    }

    /**
     * Returns the millisecond time of the day in the top visible row, including the time of day it
     * was created with.
     */
    public long getFirstVisibleTime() {
        Calendar calendar = adapter.getItem(listView.getFirstVisiblePosition());
        return calendar.getTimeInMillis();
    }

    /**
     * Clears both maps and redraws so old entries disappear before the whole current window is
     * requested again.
     */
    public void reloadSchedules() {
        allSchedules.clear();
        filteredSchedules.clear();
        adapter.notifyDataSetChanged();
        fetchSchedules(rangeStart, rangeEnd);
    }

    /**
     * start and end are epoch seconds. With no calendar ids nothing is requested and the maps stay
     * as they are. A failed edge window moves the matching bound back so that span is requested again.
     */
    public final void fetchSchedules(long start, long end) {
        if (calendarIds != null && calendarIds.size() != 0) {
            QDClient.getInstance().getWorkManager().getScheduleDataList(calendarIds, start, end, new QDResultCallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    // The response is a JSON array of objects, each with a "date" string and a
                    // "value" array of schedules. Each date's list replaces whatever was stored
                    // under that key.
                    Iterator iterator = QDGson.getGson().fromJson(data, JsonArray.class).iterator();
                    JsonObject object;
                    while (iterator.hasNext()) {
                        JsonElement element = (JsonElement) iterator.next();
                        object = element.getAsJsonObject();
                        String dateString = object.get("date").getAsString();
                        String content = object.get("value").getAsJsonArray().toString();
                        List<ScheduleEntity> scheduleList = QDGson.getGson().fromJson(content, new TypeToken<List<ScheduleEntity>>() {
                        }.getType());
                        allSchedules.put(dateString.replace("-", ""), scheduleList);
                        List<ScheduleEntity> filteredList = FileUtils.filterSchedules(scheduleList);
                        if (filteredList.size() > 0) {
                            filteredSchedules.put(dateString.replace("-", ""), filteredList);
                        }
                    }
                    adapter.setScheduleMap(filteredSchedules);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorMessage) {
                    // Example: after a prepend, fetchSchedules(new start, old start − 1) runs with
                    // rangeStart already equal to the new start. On failure, end + 1 restores the
                    // old rangeStart. A full-window failure matches neither branch and leaves both
                    // bounds unchanged.
                    if (start == rangeStart && end != rangeEnd) {
                        rangeStart = end + 1;
                    } else if (end == rangeEnd && start != rangeStart) {
                        rangeEnd = start - 1;
                    }
                }
            });
        }
    }

    public final void setupListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                QDLog.e("11111", "onLoadMore");
                appendDaysToEnd();
                // Finishing right away is fine because appendDaysToEnd adds its rows
                // synchronously. Only the schedule fetch is asynchronous.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                QDLog.e("11111", "onRefresh");
                prependDaysToStart();
                refreshLayout.finishRefresh();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first callback is ignored
                if (firstScroll) {
                    firstScroll = false;
                } else {
                    // The title follows the row below the top visible one. The year is only
                    // re-read when the month number differs from the stored month.
                    Calendar calendar = adapter.getItem(firstVisibleItem + 1);
                    int currentMonth = calendar.get(Calendar.MONTH) + 1;
                    int currentItemCount = currentMonth;
                    int currentYear = calendar.get(Calendar.YEAR);
                    if (currentItemCount != month) {
                        month = currentItemCount;
                        year = currentYear;
                        updateTitle();
                    }
                }
            }
        });
    }

    public void updateTitle() {
        if (getActivity() != null) {
            ((QDScheduleNewActivity) getActivity()).setTitleText(year + "年" + month + "月");
        }
    }

    /**
     * Only replaces the ids used by later fetches. Nothing is reloaded here, unlike onGidsChanged.
     */
    public void setCalendarIds(List<String> gidList) {
        calendarIds = gidList;
    }

    @Override
    public void onGidsChanged(List<String> gidList) {
        calendarIds = gidList;
        reloadSchedules();
    }

    @Override
    public void onCalendarRemoved(String gid) {
        removeCalendarEvents(gid);
    }

    /**
     * The activity's refresh signal only reapplies the filter to stored data and does not fetch
     * again.
     */
    @Override
    public void onRefresh() {
        filterNonEmpty();
    }
}
