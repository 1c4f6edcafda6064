/*
 * Shows today's date with a clock ticking every second, the selected attendance group, its punch
 * slots, counts of done, late and missed punches and whether the device is in punch range, and
 * submits clock-in and clock-out requests. Loading runs as a chain: loadAttendance reads groups
 * locally or from the server, loadPunchForGroup reads the group's punch locally or from the
 * server, and refreshPunchList turns its rules into on/off slots that feed the list, statistics,
 * location check and current slot. Location updates re-run updateLocation, which tries GPS and
 * then Wi-Fi and enables the sign button only on a match. A successful submit reloads the whole
 * chain through punchCallback.
 */
package com.qd.teamwork.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.bean.QDAttendance;
import com.eldanix.base.bean.QDPunch;
import com.eldanix.base.bean.QDPunchRule;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDAttendanceGroupDao;
import com.eldanix.base.database.QDPunchDao;
import com.eldanix.base.database.QDPunchRuleDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDClockActivity;
import com.qd.teamwork.activity.QDSignGroupActivity;
import com.qd.teamwork.adapter.QDPunchAdapter;
import com.qd.teamwork.entity.QDPunchData;
import com.qd.teamwork.service.SignService;
import com.qd.teamwork.view.QDWarnDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.FileUtils;
import unnamed.MultiClickListener;
import unnamed.SpaceItemDecoration;
import unnamed.DateUtils;
import unnamed.PunchManager;
import com.google.gson.JsonObject;

public class QDPunchFragment extends QDBaseFragment {

    public TextView dateView, weekView;// 日期、星期
    public TextView groupView;// 签到组
    public TextView hadPunchCountView, totalPunchCountView;// 已打卡次数、总次数
    public TextView lackPunchCountView, latePunchCountView;// 缺卡次数、迟到次数
    /**
     * clockView shows the clock-in, clock-out or signing label, timeView the ticking time, and
     * locationView the range status or the reason no punch is possible.
     */
    public TextView clockView, locationView, timeView;
    /**
     * Enabled only after showLocationInRange finds a match, and disabled again while a submit is
     * in flight.
     */
    public LinearLayout signLayout;

    public View rootView;
    public RecyclerView recyclerView;

    public QDPunchAdapter punchAdapter;

    /**
     * Owned by this fragment: startClock replaces it and onDestroy shuts it down.
     */
    public ScheduledExecutorService scheduler;

    /**
     * "gps" or "wifi" after a match, empty otherwise; list clicks are refused while it is empty.
     */
    public String locationType;
    /**
     * While hasLocation is true, a zero in either coordinate makes updateLocation return without
     * touching the UI.
     */
    public double latitude, longitude;// 定位服务回调的经纬度
    public String address;// 打卡范围的地址
    /**
     * Result of the GPS or Wi-Fi matcher, sent with every submit; showLocationInRange reads
     * "address" from a GPS match and "name" from a Wi-Fi match.
     */
    public JsonObject location;
    /**
     * Always attendanceList.get(selectedIndex) once a list has loaded.
     */
    public QDAttendance attendance;
    public QDPunch punch;// 考勤规则
    public boolean hasLocation;// 是否有位置
    public List<QDAttendance> attendanceList;
    /**
     * Restored from the saved group id on first load and reset to 0 whenever it falls outside the
     * list.
     */
    public int selectedIndex = 0;// 选择了哪个考勤组
    /**
     * selectedPunchData is the slot tapped in the list and confirmed through the warn dialog;
     * currentPunchData is the slot chosen by updateCurrentPunch and sent by the sign button.
     */
    public QDPunchData selectedPunchData, currentPunchData;

    // 计时任务
    public Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shown to the second, e.g. 09:05:03.
                    timeView.setText(DateUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss"));
                }
            });
        }
    };

    // 打卡回调
    public QDResultCallBack<String> punchCallback = new QDResultCallBack<String>() {

        // Both outcomes re-enable signLayout, which was disabled before the submit.
        @Override
        public void onSuccess(String info) {
            signLayout.setEnabled(true);
            // Reloads groups without restoring the saved selection, so the group now on screen
            // stays selected and its counts and slots refresh.
            refreshAttendance();
            if (getActivity() != null) {
                ((QDClockActivity) getActivity()).showClockSuccess(info, System.currentTimeMillis(), address, "", false);
            }
        }

        @Override
        public void onError(String msg) {
            signLayout.setEnabled(true);
        }
    };

    /**
     * 签到服务完成后重新加载考勤组
     */
    public SignService.Callback signListener = new SignService.Callback() {
        @Override
        public void onComplete() {
            loadAttendance(false);
        }
    };

    /**
     * 处理签到按钮点击事件
     */
    private MultiClickListener clickSignListener = new MultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Nothing is sent until updateCurrentPunch has chosen a slot.
            if (currentPunchData == null) {
                return;
            }
            // Disabled before the checks so repeated taps cannot start a second submit.
            signLayout.setEnabled(false);
            long lastClockTime = FileUtils.getClockTime(context, attendance.getId());
            // One minute per group between taps: last clock 10:00:00 and a tap at 10:00:45 gives
            // 45,000 ≤ 60,000 ms, so only a toast is shown.
            if (System.currentTimeMillis() - lastClockTime <= 60 * 1000) {
                QDUtil.showToast(context, R.string.warn_clock_off);
                signLayout.setEnabled(true);
                return;
            }
            // Saved before the request, so a failed request still starts the one-minute window.
            FileUtils.saveClockTime(context, attendance.getId());
            clockView.setText(R.string.sign_signing);
            PunchManager.submitPunch(currentPunchData.getType(), location, locationType, punch.getId(), currentPunchData.getRuleIndex(), attendance.getId(), punchCallback);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated has bound the views; initRecyclerView must come before
        // loadAttendance because refreshPunchList writes to punchAdapter.
        super.onActivityCreated(savedInstanceState);
        startClock();
        initRecyclerView();
        loadAttendance(true);

        // The warn dialog confirms a punch for a slot tapped in the list; its sure button runs
        // warnListener.
        getWarnDialog().setContent(R.string.punch_warn_info);
        getWarnDialog().setCancelable(true);
        getWarnDialog().setSureListener(warnListener);

        // The callback is only registered when a SignService instance exists at this moment.
        if (SignService.getInstance() != null) {
            SignService.getInstance().setCallback(signListener);
        }

        signLayout.setOnClickListener(clickSignListener);

        groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only once groups have loaded; request code 10000 is matched in
                // onActivityResult.
                if (attendanceList == null || attendanceList.size() <= 0) {
                    return;
                }
                Intent intent = new Intent(context, QDSignGroupActivity.class);
                intent.putExtra("index", selectedIndex);
                intent.putExtra("isNew", true);
                startActivityForResult(intent, 10000);
            }
        });
    }

    /**
     * 开始计时
     */
    @SuppressLint("StringFormatMatches")
    public final void startClock() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday) and maps to array index day−1, so entry 0 of
        // day_of_week must be Sunday's label.
        int week_of_day = calendar.get(Calendar.DAY_OF_WEEK);
        String[] weekArray = getResources().getStringArray(R.array.day_of_week);
        String dayOfWeek = "";
        switch (week_of_day) {
            case 1:
                dayOfWeek = weekArray[0];
                break;
            case 2:
                dayOfWeek = weekArray[1];
                break;
            case 3:
                dayOfWeek = weekArray[2];
                break;
            case 4:
                dayOfWeek = weekArray[3];
                break;
            case 5:
                dayOfWeek = weekArray[4];
                break;
            case 6:
                dayOfWeek = weekArray[5];
                break;
            case 7:
                dayOfWeek = weekArray[6];
                break;
        }
        // MONTH is zero-based, hence +1: 5 March passes 3 and 5 to the sign_date format.
        dateView.setText(String.format(getResources().getString(R.string.sign_date),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE)));
        weekView.setText(dayOfWeek);

        // A single-thread scheduler ticks timeTicker every second from now on; any earlier
        // scheduler is shut down first, and onDestroy shuts down the last one.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(timeTicker, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, so a recreated view gets the same tree and the same bound
        // widgets.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_punch, null);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticking clock and detaches signListener so SignService no longer calls back
        // into this fragment.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (SignService.getInstance() != null) {
            SignService.getInstance().clearCallback();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dateView = view.findViewById(R.id.tv_date);
        weekView = (TextView) view.findViewById(R.id.tv_week);
        groupView = view.findViewById(R.id.tv_group);
        hadPunchCountView = view.findViewById(R.id.tv_had_punch_count);
        totalPunchCountView = (TextView) view.findViewById(R.id.tv_total_punch_count);
        lackPunchCountView = view.findViewById(R.id.tv_lack_punch_count);
        latePunchCountView = (TextView) view.findViewById(R.id.tv_late_punch_count);
        recyclerView = view.findViewById(R.id.recycler_view);
        clockView = view.findViewById(R.id.tv_clock);
        locationView = (TextView) view.findViewById(R.id.tv_location);
        timeView = (TextView) view.findViewById(R.id.tv_time);

        signLayout = view.findViewById(R.id.layout_sign);
        // Starts disabled until a location match enables it.
        signLayout.setEnabled(false);
    }

    /**
     * 用于刷新列表中的当前打卡
     */
    public final void updateCurrentPunch(List<QDPunchData> list) {
        // Walks the on/off slots in order and picks the first still open: an unpunched on slot
        // until rule time plus its lack minutes, an unpunched off slot until the next slot's time,
        // and the last slot whenever it is an off slot, punched or not. Example: on 09:00 with
        // lack 30 at 09:20 gives 09:20 < 09:30, so that slot is chosen; at 09:45 it is passed
        // over. If nothing matches, currentPunchData is not cleared and keeps its earlier value.
        long now = System.currentTimeMillis();
        int count = list.size();
        String time;
        String[] times;
        long punchTime; // 下一条规则的时间
        long ruleTime;// 考勤规则中的时间
        for (int i = 0; i < count; i++) {
            QDPunchData punchData = list.get(i);
            if (i == count - 1 && punchData.getType() == 2) {
                currentPunchData = punchData;
                break;
            }
            if (punchData.getPunchTime() > 0) {
                continue;
            }
            int type = punchData.getType();
            // Minutes to milliseconds: 30 gives 1,800,000.
            int lack = punchData.getLack() * 60 * 1000;

            time = punchData.getTime();

            // Times are "HH:mm", giving hour and minute for PunchManager.getTodayTime.
            times = time.split(":");

            ruleTime = PunchManager.getTodayTime(times[0], times[1]);

            if (type == 1) {
                if (now < ruleTime + lack) {
                    currentPunchData = punchData;
                    break;
                }
            } else {
                // An off slot that is not last uses the next slot's start as its deadline.
                if (i + 1 < count) {
                    time = list.get(i + 1).getTime();
                    times = time.split(":");
                    punchTime = PunchManager.getTodayTime(times[0], times[1]);
                    if (now < punchTime) {
                        currentPunchData = punchData;
                        break;
                    }
                }
            }
        }

        if (currentPunchData != null) {
            QDLog.e("111", "the current punch data: " + QDGson.getGson().toJson(currentPunchData));
        }
        if (currentPunchData == null) {
            return;
        }
        if (currentPunchData.getType() == 1) {
            clockView.setText(R.string.clock_in);
        } else {
            clockView.setText(R.string.clock_out);
        }
    }

    /**
     * 更新统计信息
     */
    @SuppressLint("StringFormatMatches")
    public final void updateStatistics(List<QDPunchData> list) {

        int needPunch = list.size();
        int hadPunch = 0;
        int latePunch = 0;
        int lackPunch = 0;

        long now = System.currentTimeMillis();

        String time;
        String[] times;
        long punchTime; // 打卡时间
        long ruleTime;// 考勤规则中的时间
        int count = list.size();
        for (int i = 0; i < count; i++) {
            QDPunchData punchData = list.get(i);
            time = punchData.getTime();
            times = time.split(":");
            ruleTime = PunchManager.getTodayTime(times[0], times[1]);
            // The stored punch time is in seconds and is scaled to milliseconds to compare with
            // ruleTime.
            punchTime = punchData.getPunchTime() * 1000L;
            int type = punchData.getType();
            int late = punchData.getLateOrEarly() * 60 * 1000;
            int lack = punchData.getLack() * 60 * 1000;
            if (punchTime > 0) {// 这个规则已经打过卡了
                hadPunch++;
                if (type == 1 && punchTime >= ruleTime + late && punchTime < ruleTime + lack) {// ~迟到时间，有效打卡
                    latePunch++;
                }
                if (type == 1 && punchTime > ruleTime + lack) {// 超过旷工时间之后的打卡，不考虑早退时间
                    lackPunch++;
                }
                if (type == 2 && punchTime < ruleTime - lack && i + 1 < count && now > ruleTime) {// 早退时间之前的打卡视为缺勤
                    lackPunch++;
                }
            } else {
                if (type == 1 && now > ruleTime + lack) {// 超过了旷工时间
                    lackPunch++;
                }

                if (type == 2) {// 下班未打卡，已到下一次打卡时间
                    if (i + 1 < count) {
                        time = list.get(i + 1).getTime();
                        times = time.split(":");
                        punchTime = PunchManager.getTodayTime(times[0], times[1]);
                        if (now >= punchTime) {
                            lackPunch++;
                        }
                    }
                }
            }
        }
        hadPunchCountView.setText(String.valueOf(hadPunch));
        // Rendered as a pair such as "3" and "/4".
        totalPunchCountView.setText("/" + needPunch);
        latePunchCountView.setText(String.valueOf(latePunch));
        lackPunchCountView.setText(String.valueOf(lackPunch));
    }

    /**
     * Submits the slot tapped in the list rather than currentPunchData, without the one-minute
     * check the sign button applies.
     */
    public QDWarnDialog.SureListener warnListener = new QDWarnDialog.SureListener() {
        @Override
        public void onSure() {
            clockView.setText(R.string.sign_signing);
            signLayout.setEnabled(false);
            PunchManager.submitPunch(selectedPunchData.getType(), location, locationType, punch.getId(), selectedPunchData.getRuleIndex(), attendance.getId(), punchCallback);
        }
    };

    public final void initRecyclerView() {
        // A horizontal list with 12 dp spacing; item taps go to itemClickListener.
        punchAdapter = new QDPunchAdapter(context);
        punchAdapter.setClickListener(itemClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.addItemDecoration(new SpaceItemDecoration(FileUtils.dp2px(context, 12)));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(punchAdapter);
    }

    public final void refreshPunchList() {
        // Requires punch to be set. Each rule adds an on slot and then an off slot, so rule k owns
        // entries 2k and 2k+1. Statistics, location and the current slot all read this same list,
        // and the location check runs before the current slot is labelled.
        List<QDPunchRule> ruleList = QDPunchRuleDao.getInstance().getRuleListByPunchId(punch.getId());
        List<QDPunchData> punchDataList = new ArrayList<>();
        for (QDPunchRule punchRule : ruleList) {
            punchDataList.add(buildOnPunchData(punchRule));
            punchDataList.add(buildOffPunchData(punchRule));
        }
        punchAdapter.setPunchDataList(punchDataList);
        updateStatistics(punchDataList);
        updateLocation();
        updateCurrentPunch(punchDataList);
    }

    public final QDPunchData buildOnPunchData(QDPunchRule punchRule) {
        QDPunchData punchData = new QDPunchData();
        // Type 1 takes the rule's on time, lack and late minutes and its on punch.
        punchData.setType(1);
        punchData.setLack(punchRule.getOnLack());
        punchData.setTime(punchRule.getOnTime());
        punchData.setLateOrEarly(punchRule.getOnLate());
        punchData.setPunchInfo(punchRule.getOnPunchInfo());
        punchData.setPunchTime(punchRule.getOnPunch());
        punchData.setRuleIndex(punchRule.getRuleIndex());
        return punchData;
    }

    public final QDPunchData buildOffPunchData(QDPunchRule punchRule) {
        QDPunchData punchData = new QDPunchData();
        // Type 2 takes the off fields; the early-leave minutes go into lateOrEarly.
        punchData.setType(2);
        punchData.setLack(punchRule.getOffLack());
        punchData.setTime(punchRule.getOffTime());
        punchData.setLateOrEarly(punchRule.getOffEarly());
        punchData.setPunchInfo(punchRule.getOffPunchInfo());
        punchData.setPunchTime(punchRule.getOffPunch());
        punchData.setRuleIndex(punchRule.getRuleIndex());
        return punchData;
    }

    public QDPunchAdapter.PunchClickListener itemClickListener = new QDPunchAdapter.PunchClickListener() {
        @Override
        public void onPunchClick(QDPunchData punchData) {
            // With no location match, the reason already shown in locationView (e.g. too far) is
            // repeated as a toast.
            if (TextUtils.isEmpty(locationType)) {
                QDUtil.showToast(context, locationView.getText().toString());
                return;
            }
            selectedPunchData = punchData;
            getWarnDialog().show();
        }
    };


    public final void refreshAttendance() {
        loadAttendance(false);
    }

    /**
     * 加载考勤组
     */
    public final void loadAttendance(boolean isFirst) {
        attendanceList = QDAttendanceGroupDao.getInstance().getAttendanceList();
        if (attendanceList == null || attendanceList.size() <= 0) {
            fetchAttendanceList(isFirst);
        } else {
            if (isFirst) {
                restoreSelectedIndex();
            }
            // selectedIndex falls back to the first group when the list is shorter than before.
            if (selectedIndex >= attendanceList.size()) {
                selectedIndex = 0;
            }
            attendance = attendanceList.get(selectedIndex);
            loadPunchForGroup();
        }
    }

    /**
     * 从服务器上load考勤列表
     */
    public final void fetchAttendanceList(final boolean isFirst) {
        PunchManager.requestAttendanceList(new QDResultCallBack<List<QDAttendance>>() {
            @Override
            public void onSuccess(List<QDAttendance> data) {
                // An empty reply shows no_punch_group with no icon; server errors leave the screen
                // as it is.
                if (data != null && data.size() > 0) {
                    attendanceList = data;
                    if (isFirst) {
                        restoreSelectedIndex();
                    }
                    if (selectedIndex >= attendanceList.size()) {
                        selectedIndex = 0;
                    }
                    attendance = attendanceList.get(selectedIndex);
                    loadPunchForGroup();
                } else {
                    locationView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    locationView.setText(R.string.no_punch_group);
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    public final void restoreSelectedIndex() {
        // With no saved id or no matching group, selectedIndex keeps its value.
        String attendanceId = FileUtils.getSelectedAttendanceId(context);
        if (TextUtils.isEmpty(attendanceId)) {
            return;
        }
        for (int i = 0, len = attendanceList.size(); i < len; i++) {
            if (TextUtils.equals(attendanceList.get(i).getId(), attendanceId)) {
                selectedIndex = i;
                break;
            }
        }
    }

    public final void loadPunchForGroup() {
        groupView.setText(attendance.getName());
        // The punch is read locally by group id and requested from the server only when missing;
        // both paths end in refreshPunchList.
        punch = QDPunchDao.getInstance().getPunchByGroupId(attendance.getId());
        if (punch != null) {
            refreshPunchList();
        } else {
            QDResultCallBack<QDPunch> callback = new QDResultCallBack<QDPunch>() {
                @Override
                public void onSuccess(QDPunch data) {
                    punch = data;
                    refreshPunchList();
                }

                @Override
                public void onError(String msg) {

                }
            };

            PunchManager.requestPunch(attendance.getId(), callback);
        }
    }

    /**
     * 更新位置
     */
    public final void updateLocation() {
        // Tries GPS first, only when the group enables it and a location is known, then Wi-Fi when
        // the group enables it; the first match wins.
        if (attendance == null) {
            return;
        }

        // A known location with a zero coordinate leaves the previous match and UI in place.
        if (hasLocation && (latitude == 0 || longitude == 0)) {
            return;
        }
        JsonObject locationData;
        if (attendance.getGpsStatus() == 1 && hasLocation) {
            locationData = PunchManager.matchGpsLocation(attendance.getGpsList(), latitude,
                    longitude);
            if (locationData != null) {
                locationType = "gps";
                location = locationData;
                showLocationInRange();
                return;
            }
        }
        // 然后检测wifi
        if (attendance.getWifiStatus() == 1) {
            locationData = PunchManager.matchWifi(context,
                    attendance.getWifiList());
            if (locationData != null) {
                locationType = "wifi";
                location = locationData;
                showLocationInRange();
                return;
            }
        }
        // No match: the sign button is greyed and disabled, and locationType is cleared.
        locationType = "";
        locationView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        locationView.setText(R.string.distance_too_far);

        signLayout.setBackgroundResource(R.drawable.bg_sign_round_unfocus);
        signLayout.setEnabled(false);
    }

    public final void showLocationInRange() {
        if (locationType.equalsIgnoreCase("gps")) {
            // Requires location to come from the matcher, which supplies "address" for GPS and
            // "name" for Wi-Fi.
            address = location.get("address").getAsString();
            locationView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_current_location, 0, 0, 0);
            locationView.setText(getString(R.string.in_punch_range, address));
        } else {
            locationView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_wifi, 0, 0, 0);
            locationView.setText(getString(R.string.in_punch_wifi_range, location.get("name").getAsString()));
        }

        signLayout.setBackgroundResource(R.drawable.bg_sign_round);
        signLayout.setEnabled(true);
    }

    /**
     * Stores the coordinates, marks a location as known and re-runs the range check.
     */
    public void onLocationReceived(double lat, double lng, String address) {
        this.latitude = lat;
        this.longitude = lng;
        hasLocation = true;
        updateLocation();
    }

    public void onLocationLost() {
        // Wi-Fi matching is still tried after GPS is lost.
        hasLocation = false;
        updateLocation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when the picker returns a different index: the old match is cleared, the new
        // group's id is saved for later restores, and loading runs without restore so the new
        // index stays.
        if (resultCode == Activity.RESULT_OK && requestCode == 10000) {
            if (data != null) {
                int index = data.getIntExtra("index", 0);
                if (selectedIndex != index) {
                    locationType = "";

                    selectedIndex = index;
                    FileUtils.saveSelectedAttendanceId(context, attendanceList.get(selectedIndex).getId());
                    loadAttendance(false);
                }
            }
        }
    }
}
