/*
 * Shows one selected day's schedule under a calendar, loading entries month by month from the work
 * manager for the active calendar ids. Fetched entries are stored per day in scheduleMap; the
 * filtered subset goes into markedScheduleMap, marks that day on the calendar, and is the only
 * data showDaySchedules displays. monthStartMillis and monthEndMillis track the range already
 * requested, so selecting a day outside it fetches only the missing part. The host
 * QDScheduleNewActivity drives reloads, calendar removal and refreshes through
 * CalendarChangeListener, and onActivityCreated creates the maps and adapter before the first
 * fetch.
 */
package com.qd.teamwork.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.qd.teamwork.adapter.QDScheduleDayAdapter;
import com.qd.teamwork.entity.ScheduleEntity;
import com.qd.teamwork.view.ScheduleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.CollectionUtils;
import unnamed.FileUtils;
import unnamed.MultiItemClickListener;
import com.google.gson.JsonArray;
import unnamed.DateUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class QDScheduleNewDayFragment extends QDBaseFragment implements QDScheduleNewActivity.CalendarChangeListener {
    public CalendarView calendarView;
    public ListView listView;
    public ScheduleView scheduleView;
    public ImageView lineImage;

    public QDScheduleDayAdapter adapter;
    /**
     * week is later used as an index into the list of days passed to onWeekChange; year and month
     * feed the month range and the title.
     */
    public int week, year, month;


    /**
     * Bounds of the range already requested, in milliseconds; the code treats both as inclusive,
     * extending with end + 1 and start - 1.
     */
    public long monthStartMillis;
    public long monthEndMillis;
    // keyed by date in yyyyMMdd form
    public Map<String, List<ScheduleEntity>> scheduleMap;
    /**
     * Per-day subset that FileUtils.filterSchedules keeps; a key exists only when that subset is
     * non-empty, and each key also has a scheme mark on the calendar.
     */
    public Map<String, List<ScheduleEntity>> markedScheduleMap;
    /**
     * When null or empty, fetchSchedules sends no request, so nothing loads.
     */
    public List<String> calendarIds;

    public long getSelectedMillis() {
        return calendarView.getSelectedCalendar().getTimeInMillis();
    }


    /**
     * Clears all cached days and marks and requests the current month again; the selected day is
     * shown right away from the now-empty map, so it appears blank until onSuccess fills it.
     */
    public void reloadMonth() {
        monthStartMillis = FileUtils.getMonthStart(year, month);
        monthEndMillis = FileUtils.getMonthEnd(year, month);
        calendarView.clearSchemeDate();
        scheduleMap.clear();
        markedScheduleMap.clear();
        showDaySchedules(calendarView.getSelectedCalendar().toString());
        fetchSchedules(monthStartMillis, monthEndMillis);
    }




    /**
     * Rebuilds the marks and markedScheduleMap from scheduleMap without a network request, then
     * redraws the selected day.
     */
    public final void refreshMarkedDays() {
        markedScheduleMap.clear();
        calendarView.clearSchemeDate();
        Set<String> keys = scheduleMap.keySet();
        for (String key : keys) {
            List<ScheduleEntity> list = scheduleMap.get(key);
            List<ScheduleEntity> markedList = FileUtils.filterSchedules(list);
            if (!markedList.isEmpty()) {
                // The key's characters 0-3 are the year, 4-5 the month and the rest the day, so
                // this parsing depends on the yyyyMMdd key form.
                int year = Integer.valueOf(key.substring(0, 4));
                int month = Integer.valueOf(key.substring(4, 6));
                int day = Integer.valueOf(key.substring(6));
                com.haibin.calendarview.Calendar c = new com.haibin.calendarview.Calendar();
                c.setYear(year);
                c.setMonth(month);
                c.setDay(day);
                calendarView.addSchemeDate(c);
                markedScheduleMap.put(key, markedList);
            }
        }
        showDaySchedules(calendarView.getSelectedCalendar().toString());
    }

    /**
     * Requests the given range and merges each returned day into the maps; a day's list in
     * scheduleMap is replaced, not appended to.
     */
    public final void fetchSchedules(final long startMillis, final long endMillis) {
        if (calendarIds != null && calendarIds.size() != 0) {
            QDClient.getInstance().getWorkManager().getScheduleDataList(calendarIds, startMillis, endMillis, new QDResultCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    // The response is expected to be a JSON array of objects, each with a
                    // hyphen-separated "date" and a "value" array of entries.
                    JsonArray jsonArray = QDGson.getGson().fromJson(s, JsonArray.class);
                    Iterator<JsonElement> iterator = jsonArray.iterator();
                    while (iterator.hasNext()) {
                        JsonElement element = iterator.next();
                        JsonObject jsonObject = element.getAsJsonObject();
                        String date = jsonObject.get("date").getAsString();
                        List<ScheduleEntity> entities = QDGson.getGson().fromJson(jsonObject.get("value").getAsJsonArray().toString(),
                                new TypeToken<List<ScheduleEntity>>() {
                                }.getType());
                        scheduleMap.put(date.replace("-", ""), entities);

                        List<ScheduleEntity> markedList = FileUtils.filterSchedules(entities);
                        if (markedList.size() > 0) {
                            // The date splits into year, month and day on the hyphens, the same
                            // parts the key holds without them.
                            String dateStrs[] = date.split("-");
                            com.haibin.calendarview.Calendar c = new com.haibin.calendarview.Calendar();
                            c.setYear(Integer.valueOf(dateStrs[0]));
                            c.setMonth(Integer.valueOf(dateStrs[1]));
                            c.setDay(Integer.valueOf(dateStrs[2]));
                            calendarView.addSchemeDate(c);
                            markedScheduleMap.put(date.replace("-", ""), markedList);
                        }
                    }
                    // The selected day is redrawn only after the data arrives, which is why
                    // onCalendarSelect does not show it when it starts a fetch.
                    showDaySchedules(calendarView.getSelectedCalendar().toString());
                }

                @Override
                public void onError(String errMsg) {
                    // Shrink the loaded range back by the part this request was meant to add,
                    // so that selecting a day there fetches it again.
                    if (endMillis == monthEndMillis && startMillis > monthStartMillis) {
                        monthEndMillis = startMillis - 1;
                    } else if (startMillis == monthStartMillis && endMillis < monthEndMillis) {
                        monthStartMillis = endMillis + 1;
                    }
                }
            });
        }
    }

    /**
     * Drops every entry whose calendar id matches gid, ignoring case, and rebuilds the marks from
     * what remains.
     */
    public final void removeCalendarSchedules(String gid) {
        markedScheduleMap.clear();
        calendarView.clearSchemeDate();
        Set<String> keys = scheduleMap.keySet();
        for (String key : keys) {
            List<ScheduleEntity> all = scheduleMap.get(key);
            // The remaining list is built from all entries, so scheduleMap keeps the
            // unfiltered entries for kept days.
            List<ScheduleEntity> list = all;
            List<ScheduleEntity> targets = new ArrayList<>();
            for (ScheduleEntity entity : list) {
                if (!entity.getCalendarId().equalsIgnoreCase(gid)) {
                    targets.add(entity);
                }
            }

            // When a day has no entries left, its list in scheduleMap becomes empty, and the
            // day is neither marked nor shown.
            scheduleMap.put(key, targets);
            List<ScheduleEntity> markedList = FileUtils.filterSchedules(targets);
            if (!markedList.isEmpty()) {
                markedScheduleMap.put(key, markedList);
                int year = Integer.parseInt(key.substring(0, 4));
                int month = Integer.parseInt(key.substring(4, 6));
                int day = Integer.parseInt(key.substring(6));
                com.haibin.calendarview.Calendar c = new com.haibin.calendarview.Calendar();
                c.setYear(year);
                c.setMonth(month);
                c.setDay(day);
                calendarView.addSchemeDate(c);
            }
        }
        showDaySchedules(calendarView.getSelectedCalendar().toString());
    }

    public void setCalendarIds(List<String> calendarIds) {
        this.calendarIds = calendarIds;
    }

    @Override
    public void onGidsChanged(List<String> calendarIds) {
        this.calendarIds = calendarIds;
        reloadMonth();
    }

    @Override
    public void onCalendarRemoved(String calendarId) {
        removeCalendarSchedules(calendarId);
    }

    @Override
    public void onRefresh() {
        refreshMarkedDays();
    }

    public final void setupListeners() {
        scheduleView.setListener(new ScheduleView.ScheduleListener() {
            @Override
            public void onPreviousDay() {
                // The selected day is moved into a java.util.Calendar so that adding -1 day rolls
                // over month and year, for example from the first of a month to the last day of
                // the month before.
                com.haibin.calendarview.Calendar c = calendarView.getSelectedCalendar();
                java.util.Calendar dayCalendar = java.util.Calendar.getInstance();
                dayCalendar.setTimeInMillis(c.getTimeInMillis());
                dayCalendar.add(java.util.Calendar.DATE, -1);
                // java.util.Calendar months start at 0 while scrollToCalendar takes months
                // starting at 1, hence the + 1.
                calendarView.scrollToCalendar(dayCalendar.get(java.util.Calendar.YEAR), dayCalendar.get(java.util.Calendar.MONTH) + 1, dayCalendar.get(java.util.Calendar.DATE));
            }

            @Override
            public void onNextDay() {
                com.haibin.calendarview.Calendar c = calendarView.getSelectedCalendar();
                java.util.Calendar dayCalendar = java.util.Calendar.getInstance();
                dayCalendar.setTimeInMillis(c.getTimeInMillis());
                dayCalendar.add(java.util.Calendar.DATE, 1);
                calendarView.scrollToCalendar(dayCalendar.get(java.util.Calendar.YEAR), dayCalendar.get(java.util.Calendar.MONTH) + 1, dayCalendar.get(java.util.Calendar.DATE));
            }

            @Override
            public void onEntityClick(ScheduleEntity entity) {
                // The cast requires the host activity to be QDScheduleNewActivity.
                String ownerCalendarList = ((QDScheduleNewActivity) getActivity()).toOwnCalendarJson();
                Intent intent = new Intent(context, QDScheduleNewDetailActivity.class);
                intent.putExtra("scheduleId", entity.getId());
                intent.putExtra("ownerCalendarList", ownerCalendarList);
                startActivity(intent);
            }

            @Override
            public void onTimeSelected(long millis) {
                String ownerCalendarList = ((QDScheduleNewActivity) getActivity()).toOwnCalendarJson();
                Intent intent = new Intent(context, QDScheduleNewCreateActivity.class);
                intent.putExtra("startTime", millis);
                intent.putExtra("ownerCalendarList", ownerCalendarList);
                // The create screen is opened with mode 1 and the tapped time as the start time.
                intent.putExtra("mode", 1);
                startActivity(intent);
            }
        });

        calendarView.setOnWeekChangeListener(new CalendarView.OnWeekChangeListener() {
            @Override
            public void onWeekChange(List<com.haibin.calendarview.Calendar> weekCalendars) {
                // Keeps the same position within the new week, using week as the index into
                // weekCalendars.
                com.haibin.calendarview.Calendar c = weekCalendars.get(week);
                calendarView.scrollToCalendar(c.getYear(),c.getMonth(),c.getDay());
            }
        });

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Selection updates the shared week, year and month first, since the range checks
                // and the title read them.
                week = calendar.getWeek();
                year = calendarView.getSelectedCalendar().getYear();
                month = calendarView.getSelectedCalendar().getMonth();
                scheduleView.setDate(calendarView.getSelectedCalendar().toString());
                long startMillis = FileUtils.getMonthStart(year, month);
                long endMillis = FileUtils.getMonthEnd(year, month);
                // only load the part of the month range that has not been loaded yet
                if (endMillis > monthEndMillis) {
                    fetchSchedules(Math.max(startMillis, monthEndMillis + 1), endMillis);
                    monthEndMillis = endMillis;
                } else if (startMillis < monthStartMillis) {
                    fetchSchedules(startMillis, Math.max(endMillis, monthStartMillis - 1));
                    monthStartMillis = startMillis;
                } else {
                    showDaySchedules(calendar.toString());
                }
                updateActionBarTitle();
            }
        });

        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                String dataId = adapter.getItem(position).getId();
                String ownerCalendarList = ((QDScheduleNewActivity) getActivity()).toOwnCalendarJson();
                Intent intent = new Intent(context, QDScheduleNewDetailActivity.class);
                intent.putExtra("scheduleId", dataId);
                intent.putExtra("ownerCalendarList", ownerCalendarList);
                startActivity(intent);
            }
        });
    }


    /**
     * Looks the day up only in markedScheduleMap, so the key must have the yyyyMMdd form the maps
     * use.
     */
    public final void showDaySchedules(String dateStr) {
        if (markedScheduleMap.containsKey(dateStr)) {
            List<ScheduleEntity> entities = markedScheduleMap.get(dateStr);
            List<ScheduleEntity> allDayList = new ArrayList<>();
            List<ScheduleEntity> dayList = new ArrayList<>();
            for (ScheduleEntity entity : entities) {
                // An entry counts as all-day only when getAllDay returns 1.
                if (entity.getAllDay() == 1) {
                    allDayList.add(entity);
                } else {
                    // Start and end times are in seconds; multiplying by 1000L turns them into
                    // milliseconds in long arithmetic before formatting.
                    long startMillis = 1000L * entity.getStartTime();
                    long endMillis = 1000L * entity.getEndTime();
                    String startDate = DateUtils.formatTime(startMillis, "yyyyMMdd");
                    String endDate = DateUtils.formatTime(endMillis, "yyyyMMdd");
                    // entries spanning several days go to the list with the all-day ones
                    if (startDate.equalsIgnoreCase(endDate)) {
                        dayList.add(entity);
                    } else {
                        allDayList.add(entity);
                    }
                }
            }
            // The list above the timeline, together with its divider line, is shown only when
            // there are all-day or multi-day entries.
            if (allDayList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                lineImage.setVisibility(View.VISIBLE);
                CollectionUtils.sortSchedules(allDayList);
                adapter.setEntities(allDayList);
                adapter.notifyDataSetChanged();
            } else {
                listView.setVisibility(View.GONE);
                lineImage.setVisibility(View.GONE);
            }
            if (dayList.size() > 0) {
                CollectionUtils.sortSchedules(dayList);
                scheduleView.setDataList(dayList);
            } else {
                // Passing null clears the timeline for a day with no timed entries.
                scheduleView.setDataList(null);
            }
        } else {
            listView.setVisibility(View.GONE);
            lineImage.setVisibility(View.GONE);
            scheduleView.setDataList(null);
        }
    }

    public void updateActionBarTitle() {
        // The check skips the update when the fragment has no activity, for example when a
        // callback arrives after it was detached.
        if (getActivity() != null) {
            ((QDScheduleNewActivity) getActivity()).setTitleText(year + "年" + month + "月");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        calendarView.scrollToCurrent();
        scheduleView.setDate(calendarView.getSelectedCalendar().toString());
        week = calendarView.getSelectedCalendar().getWeek();
        year = calendarView.getSelectedCalendar().getYear();
        month = calendarView.getSelectedCalendar().getMonth();
        // The calendar ids come from the host activity, so it must be a QDScheduleNewActivity.
        calendarIds = ((QDScheduleNewActivity) getActivity()).getGidList();
        monthStartMillis = FileUtils.getMonthStart(year, month);
        monthEndMillis = FileUtils.getMonthEnd(year, month);
        scheduleMap = new HashMap<>();
        markedScheduleMap = new HashMap<>();
        adapter = new QDScheduleDayAdapter(context);
        listView.setAdapter(adapter);
        fetchSchedules(monthStartMillis, monthEndMillis);
        updateActionBarTitle();
        setupListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_new_day, container, false);
        calendarView = view.findViewById(R.id.calendar_view);
        listView = view.findViewById(R.id.lv_list);
        scheduleView = view.findViewById(R.id.schedule_view);
        lineImage = view.findViewById(R.id.iv_line);
        return view;
    }
}
