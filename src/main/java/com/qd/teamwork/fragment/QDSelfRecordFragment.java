/*
 * Shows one month of the user's attendance. A month request returns group summaries ("kq") and
 * field sign records ("sign"). Each group gets a summary card whose counts come from walking its
 * records, which also fills a day-and-group map and marks days on the calendar. The sign records
 * go to the list adapter. onViewCreated binds views, then onActivityCreated allocates the shared
 * collections and calls loadSelfRecords. Picking a month, calling refresh or selecting a calendar
 * day rebuilds the view from that state, and the static lists and groupRecords carry results
 * beyond this instance.
 */
package com.qd.teamwork.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.manager.QDSignManager;
import com.eldanix.base.util.QDLog;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDSelfRecordActivity;
import com.qd.teamwork.adapter.QDSelfRecordAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import unnamed.MultiClickListener;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import unnamed.DateUtils;

public class QDSelfRecordFragment extends QDBaseFragment {

    /**
     * Static and reallocated in onActivityCreated, so they are null until the first fragment
     * instance reaches that callback.
     */
    public static List<String> normalDays;
    public static List<String> lateDays;
    public static List<String> leaveEarlyDays;
    // records of the clicked group keyed by day, read by QDSelfRecordActivity
    public static Map<String, List<JsonObject>> groupRecords;
    private TimePickerView timePicker;
    /**
     * Millisecond time whose year and month select the month that is loaded, shown, and used to
     * block calendar days outside it; it starts at the current time.
     */
    private long selectedTime;
    private View rootView;
    private ListView listView;
    private TextView timeText;
    private TextView infoText;
    private ImageView splitView;
    private ImageView lineView;
    private QDSelfRecordAdapter adapter;
    /**
     * Keyed by the record's kq_dt, an underscore, and the group id; each value keeps the records
     * in server order for that day and group.
     */
    private Map<String, List<JsonObject>> recordsByDayGroup;
    /**
     * Distinct kq_dt values over all groups, used as the day count in the header text.
     */
    private List<String> recordDates;
    /**
     * Group id to group name; its keys also decide which groups showDayRecords looks up.
     */
    private Map<String, String> groupNames;
    /**
     * Size of the "sign" array, or 0 after an error; it is set before any summary is bound,
     * because each card shows it.
     */
    private int signCount;
    private TextView clockInAndOutTitle;
    private TextView clockInTitle;
    private CalendarView calendarView;
    private LinearLayout totalContainer;
    private LinearLayout workContainer;
    private TextView emptyText2;
    private ImageView expandView;

    /**
     * Walks one group's records, grouped by day in response order, to count normal, late and
     * leave-early days. It also adds each record to recordsByDayGroup, recordDates and the
     * calendar marks. A day is normal only if its last clock-in and clock-out flags are both set
     * when the next day starts or the loop ends. For example, with day A (in, status 0), day A
     * (out, status 0) and day B (in, status 1), A is closed as normal when B begins and B is late,
     * giving 1 normal and 1 late.
     */
    @SuppressLint("StringFormatMatches")
    private void bindSummaryCounts(final String groupId, JsonArray arrayWrapper, TextView normalView, TextView lateView, TextView signView, TextView leaveEarlyView) {
        // Cleared on each call, so each card shows only its own group's counts; after several
        // groups the lists hold the last group's days.
        normalDays.clear();
        leaveEarlyDays.clear();
        lateDays.clear();

        // Empty start value makes the first day change close nothing, since addDayIfComplete
        // ignores an empty day.
        String preDay = "";
        boolean needEnter = false;
        boolean needLeave = false;

        for (JsonElement obj : arrayWrapper) {
            JsonObject record = obj.getAsJsonObject();
            String day = record.get("kq_dt").getAsString();

            int recordType = record.get("kq_type").getAsInt();
            int recordStatus = record.get("kq_status").getAsInt();

            // Every record day gets a calendar mark, and repeats for the same day add it again.
            com.haibin.calendarview.Calendar schemeCalendar = new com.haibin.calendarview.Calendar();
            java.util.Calendar calendar1 = java.util.Calendar.getInstance();
            calendar1.setTimeInMillis(DateUtils.parse(day, "yyyyMMdd"));

            schemeCalendar.setYear(calendar1.get(java.util.Calendar.YEAR));
            // java.util.Calendar months start at 0, while the calendar view's months start at 1.
            schemeCalendar.setMonth(calendar1.get(java.util.Calendar.MONTH) + 1);
            schemeCalendar.setDay(calendar1.get(java.util.Calendar.DAY_OF_MONTH));
            calendarView.addSchemeDate(schemeCalendar);

            List<JsonObject> records;
            // Appends to an existing list for this day and group, or starts a new one.
            if (!recordsByDayGroup.containsKey(day + "_" + groupId)) {
                records = new ArrayList<>();
            } else {
                records = recordsByDayGroup.get(day + "_" + groupId);
            }
            records.add(record);
            recordsByDayGroup.put(day + "_" + groupId, records);

            // Runs when the day changes, and preDay is updated here, so the late and leave-early
            // branches below add the current record's day.
            if (!preDay.equalsIgnoreCase(day)) {
                if (!recordDates.contains(day)) {
                    recordDates.add(day);
                }

                // Closes the previous day using the flags gathered across all of its records.
                addDayIfComplete(preDay, needEnter, needLeave);

                // clear flag for every day
                needEnter = false;
                needLeave = false;
                preDay = day;
            }

            if (recordType == 1) {
                // clock-in (a day is normal only with both a normal clock-in and a normal clock-out)
                if (recordStatus == 0) {
                    needEnter = true;

                } else {
                    // go to work is late
                    lateDays.add(preDay);
                    // A late clock-in after a normal one on the same day clears the flag, so that
                    // day is not counted as normal; each late record adds the day again, so a day
                    // can appear more than once.
                    needEnter = false;
                }
            }

            if (recordType == 2) {
                // clock-out
                if (recordStatus == 0) {
                    needLeave = true;

                } else {
                    // left early
                    leaveEarlyDays.add(preDay);
                    needLeave = false;
                }
            }
        }

        // The last day is never followed by a day change, so it is closed here.
        addDayIfComplete(preDay, needEnter, needLeave);

        QDLog.e("111", "the normal days:" + normalDays.size() + ", the late num is:" + lateDays.size() + ", the leave early num is:" + leaveEarlyDays.size());
        normalView.setText(String.valueOf(normalDays.size()));
        lateView.setText(String.valueOf(lateDays.size()));
        leaveEarlyView.setText(String.valueOf(leaveEarlyDays.size()));
        // The sign count is the month's total, so every group card shows the same value.
        signView.setText(String.valueOf(signCount));
    }

    /**
     * Counts a day as normal only when both a normal clock-in and a normal clock-out were seen; an
     * empty day, which only occurs before the first record, is skipped.
     */
    private void addDayIfComplete(String day, boolean enter, boolean leave) {
        if (TextUtils.isEmpty(day)) return;

        if (enter && leave) {
            // a normal day is finished
            normalDays.add(day);
        }
    }

    /**
     * Allocates all collections before the first load, because the load callback and click
     * handlers use them. After that it wires the month picker, the month/week toggle and day
     * selection.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new QDSelfRecordAdapter(getActivity());
        listView.setAdapter(adapter);

        normalDays = new ArrayList<>();
        lateDays = new ArrayList<>();
        leaveEarlyDays = new ArrayList<>();
        recordsByDayGroup = new HashMap<>();
        groupNames = new HashMap<>();
        recordDates = new ArrayList<>();
        groupRecords = new ArrayMap<>();

        // Opens on the current month.
        selectedTime = System.currentTimeMillis();
        calendarView.scrollToCurrent();
        loadSelfRecords();

        initTimePicker();

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker on the month currently shown rather than on today.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(selectedTime);
                timePicker.setDate(calendar);
                timePicker.show();
            }
        });

        expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between the month pager and the week pager; the arrow points down while
                // only the week row is visible.
                if (calendarView.getMonthViewPager().getVisibility() == View.VISIBLE) {
                    calendarView.getMonthViewPager().setVisibility(View.GONE);
                    calendarView.getWeekViewPager().setVisibility(View.VISIBLE);
                    expandView.setImageResource(R.drawable.ic_arrow_down);

                } else {
                    calendarView.getMonthViewPager().setVisibility(View.VISIBLE);
                    calendarView.getWeekViewPager().setVisibility(View.GONE);
                    expandView.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                QDLog.e("111", "the select calendar is: " + calendar.toString());
                // A newly selected day redraws the rows from data already loaded, without a new
                // request.
                showDayRecords();
            }

            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
            }
        });
    }

    /**
     * Rebuilds the clock-in/out rows for the selected day, one block per group that has records on
     * that day. If no group has any, it shows the empty text.
     */
    private void showDayRecords() {
        workContainer.removeAllViews();

        // The lookup relies on the selected calendar's string form matching the kq_dt part of the
        // map keys.
        String selectDay = calendarView.getSelectedCalendar().toString();
        for (String key : groupNames.keySet()) {
            if (recordsByDayGroup.containsKey(selectDay + "_" + key) && recordsByDayGroup.get(selectDay + "_" + key).size() > 0) {
                addDayRecordRow(selectDay + "_" + key, key);
            }
        }
        // Zero children means no group had records on that day.
        if (workContainer.getChildCount() == 0) {
            workContainer.setVisibility(View.GONE);
            emptyText2.setVisibility(View.VISIBLE);

        } else {
            workContainer.setVisibility(View.VISIBLE);
            emptyText2.setVisibility(View.GONE);
        }
    }

    /**
     * records.get(0) is labelled by its kq_type and records.get(1) as clock-out, matching server order;
     * any third record for the same day and group is not shown.
     */
    private void addDayRecordRow(final String key, final String groupId) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_self_record, null);
        TextView nameView = view.findViewById(R.id.tv_name);
        TextView addressView = view.findViewById(R.id.tv_location);
        TextView timeView = view.findViewById(R.id.tv_time);
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(groupNames.get(groupId));
        workContainer.addView(view);

        List<JsonObject> records = recordsByDayGroup.get(key);
        JsonObject sign1 = records.get(0);
        // Type 2 is labelled as going off work; any other type is labelled as going to work.
        nameView.setText(sign1.get("kq_type").getAsInt() == 2 ? R.string.go_off_work : R.string.go_on_work);
        addressView.setText(sign1.get("area").getAsString());
        // kq_time is in seconds, so it is scaled to milliseconds before formatting.
        timeView.setText(DateUtils.formatTime(sign1.get("kq_time").getAsLong() * 1000L, "HH:mm"));

        if (records.size() > 1) {
            // both clock-in and clock-out are recorded

            View leaveView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_self_record, null);
            nameView = leaveView.findViewById(R.id.tv_name);
            addressView = leaveView.findViewById(R.id.tv_location);
            timeView = leaveView.findViewById(R.id.tv_time);
            workContainer.addView(leaveView);

            // The two line images join the first row to the second: the lower line shows on the
            // first row and the upper line on the second.
            view.findViewById(R.id.iv_line1).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.iv_line2).setVisibility(View.VISIBLE);

            // The second row belongs to the same group, so its title is hidden.
            leaveView.findViewById(R.id.tv_title).setVisibility(View.GONE);
            leaveView.findViewById(R.id.iv_line1).setVisibility(View.VISIBLE);
            leaveView.findViewById(R.id.iv_line2).setVisibility(View.INVISIBLE);

            sign1 = records.get(1);
            nameView.setText(R.string.go_off_work);
            addressView.setText(sign1.get("area").getAsString());
            timeView.setText(DateUtils.formatTime(sign1.get("kq_time").getAsLong() * 1000L, "HH:mm"));

        } else {
            // A single record has no second row, so both connector lines are hidden.
            view.findViewById(R.id.iv_line1).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.iv_line2).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inflates the layout only once and returns the same view on later calls, keeping the earlier
     * view content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_self_record, null);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.lv_list);
        timeText = view.findViewById(R.id.tv_time);
        infoText = view.findViewById(R.id.tv_info);
        totalContainer = view.findViewById(R.id.layout_total_container);
        workContainer = view.findViewById(R.id.layout_work_container);
        clockInAndOutTitle = view.findViewById(R.id.tv_clock_in_and_out_record);
        clockInTitle = view.findViewById(R.id.tv_clock_in_record);
        splitView = view.findViewById(R.id.iv_split);
        lineView = view.findViewById(R.id.iv_line);
        calendarView = view.findViewById(R.id.calendar_view);
        expandView = view.findViewById(R.id.iv_expand);
        emptyText2 = view.findViewById(R.id.tv_record_empty);

        // Blocks any day whose year or month differs from selectedTime's, on top of the range set
        // in loadSelfRecords.
        calendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendar) {
                // disable days outside the selected month
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTimeInMillis(selectedTime);
                int year = cal.get(java.util.Calendar.YEAR);
                int month = cal.get(java.util.Calendar.MONTH) + 1;

                // Returning true marks the day as intercepted.
                return year != calendar.getYear() || month != calendar.getMonth();
            }

            @Override
            public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isClick) {

            }
        });
    }

    /**
     * Writes the distinct record day count and the sign count into the header. It hides the field
     * sign section (title, separators and list) when there are no sign records.
     */
    @SuppressLint("StringFormatMatches")
    private void updateHeader() {
        infoText.setText(String.format(getResources().getString(R.string.record_info), recordDates.size(), signCount));
        if (signCount == 0) {
            lineView.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            clockInTitle.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

        } else {
            lineView.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
            clockInTitle.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads only while attached, because loading reads resources and views.
     */
    public void refresh() {
        if (isAdded()) {
            loadSelfRecords();
        }
    }

    /**
     * Builds the month picker once; confirming a choice stores its time and reloads that month.
     */
    private void initTimePicker() {
        TimePickerBuilder builder = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                selectedTime = date.getTime();
                loadSelfRecords();
            }
        });

        // Only the year and month wheels are shown.
        boolean[] type = {true, true, false, false, false, false};
        builder.setType(type);
        builder.setCancelText(getResources().getString(R.string.str_cancel));
        builder.setSubmitText(getResources().getString(R.string.str_sure));
        builder.setOutSideColor(0);
        builder.setContentTextSize(15);
        builder.setTextColorOut(getResources().getColor(R.color.colorTextNormal));
        builder.setTextColorCenter(getResources().getColor(R.color.colorTextTitle));
        builder.setLineSpacingMultiplier(2.5f);
        builder.setLabel(getResources().getString(R.string.str_year), getResources().getString(R.string.str_month), getResources().getString(R.string.str_day), getResources().getString(R.string.str_hour), getResources().getString(R.string.str_minute), "");
        builder.isCyclic(true);
        timePicker = builder.build();
    }

    /**
     * Records the group's name, inflates its summary card and fills the counts. A tap copies that
     * group's day lists into groupRecords and opens QDSelfRecordActivity.
     */
    private void addGroupSummary(final JsonObject summary) {
        groupNames.put(summary.get("group").getAsJsonObject().get("id").getAsString(), summary.get("group").getAsJsonObject().get("name").getAsString());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_self_record_total, null);
        TextView titleView = view.findViewById(R.id.tv_title);
        TextView normalView = view.findViewById(R.id.tv_normal);
        TextView lateView = view.findViewById(R.id.tv_late);
        TextView signView = view.findViewById(R.id.tv_sign);
        TextView leaveEarlyView = view.findViewById(R.id.tv_leave_early);

        titleView.setText(summary.get("group").getAsJsonObject().get("name").getAsString());
        // Fills recordsByDayGroup for this group, which the tap handler and showDayRecords read
        // later.
        bindSummaryCounts(summary.get("group").getAsJsonObject().get("id").getAsString(), summary.get("record").getAsJsonArray(), normalView, lateView, signView, leaveEarlyView);
        totalContainer.addView(view);

        view.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Cleared on each tap, so only the tapped group's days are passed on.
                groupRecords.clear();
                String groupId = summary.get("group").getAsJsonObject().get("id").getAsString();
                for (String key : recordsByDayGroup.keySet()) {
                    // Splits the map key back into its day part and group id part.
                    String[] ss = key.split("_");
                    if (ss[1].equalsIgnoreCase(groupId)) {
                        groupRecords.put(ss[0], recordsByDayGroup.get(key));
                    }
                }
                startActivity(new Intent(getActivity(), QDSelfRecordActivity.class));
            }
        });
    }

    /**
     * Updates the month labels and calendar range, then requests the month keyed as "yyyyMM".
     * Success rebuilds all derived state from the response, while an error resets it to an empty
     * month.
     */
    private void loadSelfRecords() {
        timeText.setText(DateUtils.formatTime(selectedTime, "yyyy-MM"));
        clockInAndOutTitle.setText(String.format(getString(R.string.clock_in_and_out_record), DateUtils.formatTime(selectedTime, "MM")));
        clockInTitle.setText(String.format(getString(R.string.field_clock_in_record), DateUtils.formatTime(selectedTime, "MM")));

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(selectedTime);
        // Limits the calendar to day 1 through the month's last day, so a 30-day month ends at 30.
        calendarView.setRange(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

        QDSignManager.getInstance().getSelfRecordList(DateUtils.formatTime(selectedTime, "yyyyMM"), new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // The response can arrive after the fragment is detached, so it is dropped then.
                if (!isAdded()) return;
                JsonObject root = QDGson.getGson().fromJson(data, JsonObject.class);
                JsonArray groups = root.get("kq").getAsJsonArray();
                JsonArray records = root.get("sign").getAsJsonArray();

                signCount = records.size();
                // The state is cleared before binding, because bindSummaryCounts only appends to
                // these collections.
                groupNames.clear();
                recordsByDayGroup.clear();
                recordDates.clear();
                totalContainer.removeAllViews();

                for (JsonElement object : groups) {
                    addGroupSummary(object.getAsJsonObject());
                }

                // Runs after every group is bound, since the header and day rows read the counts
                // and the map built there.
                updateHeader();
                showDayRecords();
                adapter.setRecords(records);
            }

            @Override
            public void onError(String err) {
                // Resets to an empty month so no data from the previous month remains visible.
                if (!isAdded()) return;
                signCount = 0;
                groupNames.clear();
                recordsByDayGroup.clear();
                recordDates.clear();
                totalContainer.removeAllViews();
                updateHeader();
                showDayRecords();
                adapter.setRecords(new JsonArray());

            }
        });
    }
}
