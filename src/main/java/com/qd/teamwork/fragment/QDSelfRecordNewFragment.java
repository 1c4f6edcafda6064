/*
 * Shows one month of the user's attendance punches: a year-month picker sets timeMillis, and
 * loadMonthData fetches that month and rebuilds every view from the response. Each group in the
 * "kq" array gets a summary card, and its punches are indexed into punchRecordMap under a
 * "date_groupId" key. The calendar marks every day found in punchDates, and the selected day's
 * punches are drawn as on-work and off-work row pairs. punchRecordMap, punchDates and groupNames
 * are shared by these steps and cleared on each load. onViewCreated must bind the views before
 * onActivityCreated creates the collections, starts the first load and attaches listeners.
 */
package com.qd.teamwork.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDSelfRecordAdapter;
import com.qd.teamwork.entity.QDPunchRecordEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import unnamed.CollectionUtils;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.reflect.TypeToken;
import unnamed.MultiClickListener;
import com.google.gson.JsonArray;
import unnamed.DateUtils;
import com.google.gson.JsonObject;

public class QDSelfRecordNewFragment extends QDBaseFragment {
    public View rootView;

    /**
     * Any instant inside the month being shown; only its year and month are read. It starts as the
     * current time and is replaced by the picker's selection.
     */
    public long timeMillis;

    public TextView timeText;

    public TextView infoText;

    public TimePickerView timePicker;

    public LinearLayout totalContainer;
    public LinearLayout workContainer;

    /**
     * Keys are a kqDt string, an underscore, then a group id; each value holds that group's
     * punches for that day in arrival order.
     */
    public Map<String, List<QDPunchRecordEntity.PunchBean>> punchRecordMap;

    /**
     * A TreeSet, so each kqDt string appears once across all groups; its size is the punch-day
     * count shown in infoText.
     */
    public Set<String> punchDates;
    /**
     * Group id to group name; refreshRecordViews checks only the ids in this key set.
     */
    public Map<String, String> groupNames;

    public ListView recordListView;
    public QDSelfRecordAdapter recordAdapter;

    public ImageView lineImage;
    public ImageView splitImage;

    public TextView clockInOutRecordText;
    public TextView clockInRecordText;

    /**
     * The "sign" array of the latest successful response, or null when that field is absent or the
     * request failed; updateContentVisibility shows the sign list only when it is non-empty.
     */
    public JsonArray dataList;
    public CalendarView calendarView;

    public ImageView expandImage;

    public TextView recordEmptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is kept, so a view re-created for this fragment returns the same
        // root instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_self_record, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recordListView = view.findViewById(R.id.lv_list);
        timeText = view.findViewById(R.id.tv_time);
        infoText = view.findViewById(R.id.tv_info);
        totalContainer = view.findViewById(R.id.layout_total_container);
        workContainer = view.findViewById(R.id.layout_work_container);
        clockInOutRecordText = view.findViewById(R.id.tv_clock_in_and_out_record);
        clockInRecordText = view.findViewById(R.id.tv_clock_in_record);
        splitImage = view.findViewById(R.id.iv_split);
        lineImage = view.findViewById(R.id.iv_line);
        calendarView = view.findViewById(R.id.calendar_view);
        expandImage = view.findViewById(R.id.iv_expand);
        recordEmptyText = view.findViewById(R.id.tv_record_empty);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load shows the current month.
        timeMillis = System.currentTimeMillis();
        calendarView.scrollToCurrent();
        // These must exist before loadMonthData, because its callback and indexPunches write into
        // them.
        punchRecordMap = new HashMap<>();
        punchDates = new TreeSet<>();
        groupNames = new HashMap<>();
        recordAdapter = new QDSelfRecordAdapter(context);
        recordListView.setAdapter(recordAdapter);
        initTimePicker();
        loadMonthData();
        // Returning true blocks a day. Only days in timeMillis's month pass: Calendar.MONTH is
        // zero-based and the calendar view's month is one-based, so March gives 2 + 1 = 3, and a
        // cell with getMonth() 4 is blocked.
        calendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendar) {
                // 仅限选择当月的日期
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(timeMillis);
                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH) + 1;
                return !(year == calendar.getYear() && month == calendar.getMonth());
            }

            @Override
            public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isClick) {

            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // A new selection only re-renders from the indexed map; no request is made.
                refreshRecordViews();
            }
        });
        timeText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The picker opens preset to the month currently shown.
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(timeMillis);
                timePicker.setDate(instance);
                timePicker.show();
            }
        });
        expandImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the month pager and the week pager; the arrow icon reflects
                // which one is visible.
                if (calendarView.getMonthViewPager().getVisibility() == View.VISIBLE) {
                    calendarView.getMonthViewPager().setVisibility(View.GONE);
                    calendarView.getWeekViewPager().setVisibility(View.VISIBLE);
                    expandImage.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    calendarView.getMonthViewPager().setVisibility(View.VISIBLE);
                    calendarView.getWeekViewPager().setVisibility(View.GONE);
                    expandImage.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });
    }

    public final void initTimePicker() {
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The selected date becomes the new month and triggers a full reload.
                timeMillis = date.getTime();
                loadMonthData();
            }
        });
        timePickerBuilder.setType(new boolean[]{true, true, false, false, false, false});// 只显示年、月
        timePickerBuilder.setCancelText(getResources().getString(R.string.str_cancel));//取消按钮文字
        timePickerBuilder.setSubmitText(getResources().getString(R.string.str_sure));//确认按钮文字
        // A color int of 0 is fully transparent.
        timePickerBuilder.setOutSideColor(0);
        timePickerBuilder.setContentTextSize(15);//滚轮文字大小
        timePickerBuilder.setTextColorCenter(getResources().getColor(R.color.colorTextNormal));//设置滚轮选中项的文字颜色
        timePickerBuilder.setTextColorOut(getResources().getColor(R.color.colorTextTitle));//设置滚轮非中间部分的文字颜色
        timePickerBuilder.setLineSpacingMultiplier(2.5f);//行间距
        // Labels are given for all six columns, but setType shows only year and month.
        timePickerBuilder.setLabel(getResources().getString(R.string.str_year), getResources().getString(R.string.str_month), getResources().getString(R.string.str_day), getResources().getString(R.string.str_hour), getResources().getString(R.string.str_minute), "");
        timePickerBuilder.isCyclic(true);
        timePicker = timePickerBuilder.build();
    }


    @SuppressLint("StringFormatMatches")
    public final void loadMonthData() {
        // The header texts change before the request, so they show the new month even if the
        // request fails.
        timeText.setText(DateUtils.format(timeMillis, "yyyy-MM"));
        clockInOutRecordText.setText(String.format(getString(R.string.clock_in_and_out_record), DateUtils.format(timeMillis, "MM")));
        clockInRecordText.setText(String.format(getString(R.string.field_clock_in_record), DateUtils.format(timeMillis, "MM")));
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeMillis);
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) + 1;
        // The real length of the month, e.g. 29 for February in a leap year, so setRange confines
        // the calendar to exactly this month.
        int days = instance.getActualMaximum(Calendar.DATE);
        calendarView.setRange(year, month, 1, year, month, days);
        QDClient.getInstance().getSignManager().getPunchDataByMonth(DateUtils.format(timeMillis, "yyyyMM"), new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // The reply can arrive after the fragment is detached; getResources and the views
                // must not be used then.
                if (!isAdded()) {
                    return;
                }
                JsonObject jsonObject = QDGson.getGson().fromJson(data, JsonObject.class);
                // Reset first, so a response without "sign" does not keep the previous month's
                // array.
                dataList = null;
                if (jsonObject.has("sign") && jsonObject.get("sign").isJsonArray()) {
                    dataList = jsonObject.get("sign").getAsJsonArray();
                }
                // Clearing happens only inside this branch, so a response without a "kq" array
                // leaves the previously built summaries and indexes in place.
                if (jsonObject.has("kq") && jsonObject.get("kq").isJsonArray()) {
                    List<QDPunchRecordEntity> kqList = QDGson.getGson().fromJson(jsonObject.get("kq").getAsJsonArray().toString(), new TypeToken<List<QDPunchRecordEntity>>() {
                    }.getType());
                    totalContainer.removeAllViews();
                    groupNames.clear();
                    punchDates.clear();
                    punchRecordMap.clear();
                    for (QDPunchRecordEntity kqItem : kqList) {
                        // Names are stored before addGroupSummary, because indexPunches ends in
                        // refreshRecordViews, which iterates groupNames.
                        groupNames.put(kqItem.getGroup().getId(), kqItem.getGroup().getName());
                        addGroupSummary(kqItem);
                    }
                }
                updateContentVisibility();
                // The first number is the distinct punch days over all groups; the second is the
                // size of the sign array, or 0.
                infoText.setText(String.format(getResources().getString(R.string.record_info), punchDates.size(), dataList != null ? dataList.size() : 0));
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) {
                    return;
                }
                // On failure every view source is emptied and the day rows are redrawn, so the
                // empty-record text appears.
                dataList = null;
                totalContainer.removeAllViews();
                groupNames.clear();
                punchDates.clear();
                punchRecordMap.clear();
                refreshRecordViews();
                updateContentVisibility();
                infoText.setText(String.format(getResources().getString(R.string.record_info), 0, 0));
            }
        });
    }

    //添加考勤groups汇总数据
    public final void addGroupSummary(QDPunchRecordEntity recordEntity) {
        // Inflates one summary card per group and appends it to totalContainer.
        View recordView = LayoutInflater.from(context).inflate(R.layout.layout_self_record_total, null);
        TextView groupNameText = recordView.findViewById(R.id.tv_title);
        TextView normalText = recordView.findViewById(R.id.tv_normal);
        TextView lateText = recordView.findViewById(R.id.tv_late);
        TextView lackText = recordView.findViewById(R.id.tv_sign);
        TextView leaveEarlyText = recordView.findViewById(R.id.tv_leave_early);
        groupNameText.setText(recordEntity.getGroup().getName());
        totalContainer.addView(recordView);
        int allLate = 0;
        int allLeaveEarly = 0;
        int allSignOut = 0;
        Set<String> normalDates = new HashSet<>();
        for (QDPunchRecordEntity.StateBean stateBean : recordEntity.getState()) {
            int normalCount = stateBean.getValNormal();
            int totalCount = stateBean.getTotalPunchCount();
            // A day counts as normal only when all its punches are normal: 2 of 2 counts, while 1
            // of 2 or 0 of 0 does not. normalDates is a set, so a repeated kqDt counts once.
            if (normalCount == totalCount && totalCount > 0) {
                normalDates.add(stateBean.getKqDt());
            }
            // Late, early and missing counts are summed over every state entry, not per day.
            allLate = allLate + stateBean.getValLate();
            allLeaveEarly = allLeaveEarly + stateBean.getValEarly();
            allSignOut = allSignOut + stateBean.getValLack();
        }
        normalText.setText(String.valueOf(normalDates.size()));
        lateText.setText(String.valueOf(allLate));
        leaveEarlyText.setText(String.valueOf(allLeaveEarly));
        lackText.setText(String.valueOf(allSignOut));
        // Runs once per group, so the calendar marking and the day redraw also repeat for each
        // group in the response.
        indexPunches(recordEntity);
    }

    /**
     * 将punches按日期和考勤组索引
     *
     * @param recordEntity 当月考勤记录
     */
    public final void indexPunches(QDPunchRecordEntity recordEntity) {
        for (QDPunchRecordEntity.PunchBean punch : recordEntity.getPunch()) {
            // For example, a punch with kqDt X in group G is stored under "X_G", the same form
            // refreshRecordViews builds for lookup.
            String key = punch.getKqDt() + "_" + recordEntity.getGroup().getId();
            punchDates.add(punch.getKqDt());
            // The list for a key is created the first time that day and group pair is seen.
            if (!punchRecordMap.containsKey(key)) {
                List<QDPunchRecordEntity.PunchBean> punches = new ArrayList<>();
                punchRecordMap.put(key, punches);
            }
            punchRecordMap.get(key).add(punch);
        }
        // All collected dates are re-added on each call, including those from earlier groups.
        markCalendarDates();
        refreshRecordViews();
    }

    public final void markCalendarDates() {
        for (String date : punchDates) {
            // kqDt is parsed as yyyyMMdd; the month is then shifted to one-based as the calendar
            // view expects.
            Date formattedDate = new Date(DateUtils.parse(date, "yyyyMMdd"));
            Calendar instance = Calendar.getInstance();
            instance.setTime(formattedDate);
            com.haibin.calendarview.Calendar schemeCalendar = new com.haibin.calendarview.Calendar();
            schemeCalendar.setYear(instance.get(Calendar.YEAR));
            schemeCalendar.setMonth(instance.get(Calendar.MONTH) + 1);
            schemeCalendar.setDay(instance.get(Calendar.DAY_OF_MONTH));
            calendarView.addSchemeDate(schemeCalendar);
        }
    }

    public final void refreshRecordViews() {
        workContainer.removeAllViews();
        // The date half of the key is the selected calendar's string form; a lookup hits only when
        // that text equals the stored kqDt.
        String key = calendarView.getSelectedCalendar().toString();
        // A group with no punches on the selected day adds no rows.
        for (String groupId : groupNames.keySet()) {
            if (punchRecordMap.containsKey(key + "_" + groupId) && punchRecordMap.get(key + "_" + groupId).size() > 0) {
                addDayRecords(key + "_" + groupId);
            }
        }
        // The empty text replaces the container when no group produced a row.
        if (workContainer.getChildCount() == 0) {
            workContainer.setVisibility(View.GONE);
            recordEmptyText.setVisibility(View.VISIBLE);
        } else {
            workContainer.setVisibility(View.VISIBLE);
            recordEmptyText.setVisibility(View.GONE);
        }
    }

    public final void addDayRecords(String key) {
        // The list is the one stored in the field map, so the in-place sort below also reorders
        // the stored entries.
        List<QDPunchRecordEntity.PunchBean> punchBeans = punchRecordMap.get(key);
        // Sorts the stored list in place by rule index, then kqType.
        CollectionUtils.sortPunchBeans(punchBeans);
        // This local map shadows the field. It splits the day's punches by group id and rule
        // index, so each rule index becomes one on/off pair.
        Map<String, List<QDPunchRecordEntity.PunchBean>> punchRecordMap = new ArrayMap<>();
        for (int i = 0, count = punchBeans.size(); i < count; i++) {
            QDPunchRecordEntity.PunchBean punchItem = punchBeans.get(i);
            String groupKey = punchItem.getGroupId() + "_" + punchItem.getRuleIndex();
            if (!punchRecordMap.containsKey(groupKey)) {
                List<QDPunchRecordEntity.PunchBean> beans = new ArrayList<>();
                punchRecordMap.put(groupKey, beans);
            }
            // Appending in sorted order keeps each bucket ordered by kqType, which addGroupPunches
            // relies on when it reads the first entry.
            punchRecordMap.get(groupKey).add(punchItem);
        }
        for (String groupKey : punchRecordMap.keySet()) {
            addGroupPunches(punchRecordMap.get(groupKey));
        }
    }

    public final void addGroupPunches(List<QDPunchRecordEntity.PunchBean> punches) {
        // Only the first two punches of a bucket are shown.
        QDPunchRecordEntity.PunchBean oneWork = punches.get(0);
        String groupName = groupNames.get(oneWork.getGroupId());
        int kqIndex = oneWork.getRuleIndex();
        // kqType 1 makes the first punch the on-work row and the second, if present, the off-work
        // row. For example, [1, other] fills both rows and [1] shows a missing off-work punch. A
        // bucket whose first punch has another kqType gets a missing on-work row, and that punch
        // is shown as the off-work row.
        if (oneWork.getKqType() == 1) {
//            上、下班打卡
            addOnWorkRow(groupName, oneWork, kqIndex);
            if (punches.size() > 1) {
                addOffWorkRow(punches.get(1));
            } else {
                // 缺卡
                addOffWorkRow(null);
            }
        } else {
//            只有下班打卡
            addOnWorkRow(groupName, null, kqIndex);
            addOffWorkRow(oneWork);
        }
    }

    public final void addOnWorkRow(String groupName, QDPunchRecordEntity.PunchBean oneWork, int kqIndex) {
        View onWorkView = LayoutInflater.from(context).inflate(R.layout.layout_self_record, null);
        TextView onWorkTimeText = onWorkView.findViewById(R.id.tv_name);
        TextView dataText = onWorkView.findViewById(R.id.tv_location);
        TextView groupNameText = onWorkView.findViewById(R.id.tv_title);
        TextView statusText = onWorkView.findViewById(R.id.tv_punch_status);
        groupNameText.setText(groupName);
        // ruleIndex is zero-based, so index 0 is shown as the first on/off pair, with the group
        // name in parentheses.
        groupNameText.setText("第" + (kqIndex + 1) + "次上下班打卡 (" + groupName + ")");
        onWorkTimeText.setText(R.string.go_on_work);
        // The connector above the first row of a pair is hidden.
        onWorkView.findViewById(R.id.iv_line1).setVisibility(View.INVISIBLE);
        // A null punch means no on-work punch exists; the row shows the not-punched text and the
        // missing-punch status.
        if (oneWork == null) {
            onWorkTimeText.setText(getString(R.string.go_on_work) + " " + getString(R.string.not_punch));
            dataText.setVisibility(View.INVISIBLE);
            statusText.setText(R.string.lack_punch);
        } else {
            // kqTime is in seconds; multiplying by the long literal 1000L gives milliseconds as a
            // long.
            onWorkTimeText.setText(getString(R.string.go_on_work) + " " + DateUtils.format(oneWork.getKqTime() * 1000L, "HH:mm"));
            // A punch type of "gps", in any case, gets the location icon; every other type gets
            // the Wi-Fi icon.
            if (oneWork.getPunchType().equalsIgnoreCase("gps")) {
                dataText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_punch_location, 0, 0, 0);
            } else {
                dataText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_punch_wifi, 0, 0, 0);
            }
            dataText.setText(oneWork.getPunchData());
            statusText.setText(getPunchStatusText(oneWork.getKqStatus()));
        }
        workContainer.addView(onWorkView);
    }

    public final void addOffWorkRow(QDPunchRecordEntity.PunchBean offWork) {
        View offWorkView = LayoutInflater.from(context).inflate(R.layout.layout_self_record, null);
        TextView offWorkTimeText = offWorkView.findViewById(R.id.tv_name);
        TextView dataText = offWorkView.findViewById(R.id.tv_location);
        TextView statusText = offWorkView.findViewById(R.id.tv_punch_status);
        // The off-work row has no title and shows the connector above but not below, so it closes
        // the pair begun by the on-work row.
        offWorkView.findViewById(R.id.tv_title).setVisibility(View.GONE);
        offWorkView.findViewById(R.id.iv_line1).setVisibility(View.VISIBLE);
        offWorkView.findViewById(R.id.iv_line2).setVisibility(View.INVISIBLE);
        if (offWork == null) {
            offWorkTimeText.setText(getString(R.string.go_off_work) + " " + getString(R.string.not_punch));
            // Here the location is removed from the layout entirely, while the on-work row only
            // makes it invisible.
            dataText.setVisibility(View.GONE);
            statusText.setText(R.string.lack_punch);
        } else {
            if (offWork.getPunchType().equalsIgnoreCase("gps")) {
                dataText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_punch_location, 0, 0, 0);
            } else {
                dataText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_punch_wifi, 0, 0, 0);
            }
            dataText.setText(offWork.getPunchData());
            offWorkTimeText.setText(getString(R.string.go_off_work) + " " + DateUtils.format(offWork.getKqTime() * 1000L, "HH:mm"));
            statusText.setText(getPunchStatusText(offWork.getKqStatus()));
        }
        workContainer.addView(offWorkView);
    }


    public final String getPunchStatusText(int kqStatus) {
        // Status 1 is late, 2 and 4 are missing, and 3 is early. Any other value, such as 0, gives
        // an empty string, so no status is shown.
        if (kqStatus == 1) {
            return getString(R.string.late_punch);
        } else if (kqStatus == 2 || kqStatus == 4) {
            return getString(R.string.lack_punch);
        } else if (kqStatus == 3) {
            return getString(R.string.early_punch);
        }
        return "";
    }

    public void refreshIfAdded() {
        // loadMonthData needs the views and resources, so it runs only while the fragment is
        // attached.
        if (isAdded()) {
            loadMonthData();
        }
    }

    public final void updateContentVisibility() {
        // A null or empty sign array hides the list and its header and divider lines.
        if (dataList == null || dataList.size() == 0) {
            clockInRecordText.setVisibility(View.GONE);
            lineImage.setVisibility(View.GONE);
            recordListView.setVisibility(View.GONE);
            splitImage.setVisibility(View.GONE);
        } else {
            clockInRecordText.setVisibility(View.VISIBLE);
            lineImage.setVisibility(View.VISIBLE);
            recordListView.setVisibility(View.VISIBLE);
            splitImage.setVisibility(View.VISIBLE);
            // The adapter is fed only here, so an empty response keeps its earlier records while
            // the list stays hidden.
            recordAdapter.setRecords(dataList);
        }
    }
}
