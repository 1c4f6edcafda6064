/*
 * Runs the daily check-in screen. Once location permission is granted, it takes one location fix
 * and then fetches today's shift. From that shift it works out whether the fix lies inside any
 * configured GPS radius, and it renders one row per rule. A scheduled one-second ticker keeps the
 * open row's clock current and re-renders the list when that window ends or the next window
 * begins. The ticker reads beginTime, endTime, nextPunchTime and timeView, which rendering sets.
 * Punching posts the shift, rule, row index, coordinates, address and optional note, then reloads
 * the rows.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDStringUtil;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.fragment.QDAddQuickReplyDialogFragment;
import com.qd.teamwork.fragment.QDPunchNoteFragment;
import com.qd.teamwork.fragment.QDPunchSuccessDialogFragment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.DistanceUtils;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;
import com.yanzhenjie.permission.runtime.Permission;
import unnamed.PermissionUtil;
import unnamed.PunchViewHolder;
import unnamed.DateUtils;

public class QDPunchActivity extends QDBaseActivity {
    public TextView timeView;
    public TextView hadSignView;

    public LinearLayout container;

    /**
     * Rules of today's shift from rule_list. Each entry's position is the rule index sent with a
     * punch and used as the key into postedRecords.
     */
    public JsonArray ruleList;//打卡规则

    public String groupId;//班次id
    public String ruleId;
    /**
     * Window of the row currently open for punching, as "HH:mm" strings. addPunchItem sets it and
     * the ticker clears it when the window closes, so an empty beginTime means no row is open.
     */
    public String beginTime;
    public String endTime;
    /**
     * Begin time of the next row still to open; the ticker re-renders once that time has passed.
     */
    public String nextPunchTime;

    /**
     * Punches already recorded today, keyed by rule_index. A later entry with the same index
     * replaces an earlier one.
     */
    public Map<Integer, JsonObject> postedRecords;

    public double longitude, latitude;
    public String address;
    /**
     * Set once any configured GPS point is close enough. It only controls the out-of-range tip;
     * the punch click still posts.
     */
    public boolean inRange = false;
    /**
     * Index of the last row found open. It is -1 until a row opens and is not reset on re-render.
     */
    public int currentIndex = -1;

    public ImageView avatarView;
    public TextView nameView;
    public TextView subjectView;

    public ScheduledExecutorService scheduler;
    /**
     * Runs every second on the scheduler thread and hops to the UI thread, so the fields it reads
     * and clears are only touched from that thread.
     */
    public Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(beginTime)) {
                        // 在打卡窗口内，仅更新时间显示
                        if (isInPunchWindow(beginTime, endTime)) {
                            if (timeView != null) {
                                timeView.setText(DateUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss"));
                            }
                        } else {
                            // 超出窗口，清空并刷新
                            beginTime = "";
                            endTime = "";
                            renderItems();
                        }
                    } else if (!TextUtils.isEmpty(nextPunchTime)) {
                        long now = System.currentTimeMillis();
                        // For nextPunchTime "13:00", the first tick after 13:00:00.000 clears it
                        // and re-renders, which opens that row.
                        if (now > parseTimeOfDay(nextPunchTime)) {
                            nextPunchTime = "";
                            renderItems();
                        }
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch);
        initView();
        initTitleView();
        tvTitleBack.setText(R.string.check_in);

        ImageLoader.getInstance().loadAvatar(context, QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(), QDLoginInfo.getInstance().getUserIcon(), avatarView);
        nameView.setText(QDLoginInfo.getInstance().getUserName());

        // Only the part before the first "|" is passed to showSubject.
        String ownDeptInfo = QDLoginInfo.getInstance().getOwnDeptInfo();
        if (!TextUtils.isEmpty(ownDeptInfo)) {
            if (ownDeptInfo.contains("|")) {
                showSubject(ownDeptInfo.split("\\|")[0]);
            } else {
                showSubject(ownDeptInfo);
            }
        }

        // Location, and therefore the rule list, is requested only after permission is granted. On
        // refusal the permission dialog is shown instead.
        PermissionUtil.checkLocationPermission(context, new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                startLocation();
            }

            @Override
            public void onError(String s) {
                PermissionUtil.showPermissionDialog(context, 150, "位置", Permission.Group.LOCATION);
            }
        });
        scheduler = Executors.newScheduledThreadPool(1);
        // Ticks from now on, once a second, until onDestroy shuts the scheduler down.
        scheduler.scheduleAtFixedRate(clockTicker, 0, 1, TimeUnit.SECONDS);
        //打开签到表单
        findViewById(R.id.tv_sign).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Request code 106 is matched in onActivityResult, which reloads the rows when the
                // sign form returns RESULT_OK.
                startActivityForResult(new Intent(context, QDPunchSignActivity.class), 106);
            }
        });
        findViewById(R.id.tv_approval).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Opens the approval page on the configured server, passing the user's
                // organisation id.
                FileUtils.openWebPage(context, FileUtils.getServerUrl() + "/approve/#/flow/outApprove?token=[token]&org_id=" + QDUtil.getSingleOwnOrgId());
            }
        });
    }

    public final void initView() {
        avatarView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        subjectView = findViewById(R.id.tv_subject);
        hadSignView = findViewById(R.id.tv_had_sign);
        container = findViewById(R.id.layout_container);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 106) {
            reloadAfterPunch();
        }
    }

    public final void startLocation() {
        // Privacy consent is reported to the location SDK before the client is built. If anything
        // in the try block throws, the stack trace is printed and the screen gets no fix and no
        // rule list.
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        try {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationListener(locationListener);
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Requests a single fresh fix with an address. The listener therefore loads the rules
            // once, and submitPunch later sends this address.
            locationOption.setOnceLocation(true);
            locationOption.setLocationCacheEnable(false);
            locationOption.setNeedAddress(true);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;
    public AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                // Error code 0 is success. The coordinates are stored before loadPunchRules so
                // that applyRules measures distance from this fix. Any other code only shows a
                // toast and loads no rules.
                if (location.getErrorCode() == 0) {
                    applyLocation(location);

                    loadPunchRules();
                } else {
                    QDUtil.showToast(context, R.string.location_error);
                }
            }
        }
    };

    public final void loadPunchRules() {
        // Today's date as a yyyyMMdd string selects the shift.
        String now = DateUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");
        QDClient.getInstance().getSignManager().getGroupByDate(now, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // An empty body means there is no shift today, so the list is hidden and a message
                // is shown.
                if (!TextUtils.isEmpty(s)) {
                    JsonObject o = QDGson.getGson().fromJson(s, JsonObject.class);
                    applyRules(o);
                } else {
                    hadSignView.setVisibility(View.VISIBLE);
                    hadSignView.setText(R.string.no_shifts_available);
                    findViewById(R.id.scroll_view).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String s) {
                QDUtil.showToast(context, s);
            }
        });
    }

    /**
     * A positive sign_count hides the list behind the already-signed message. Otherwise the shift
     * object must supply id, rule_id, rule_list and post_list, and one row is rendered per rule.
     */
    public final void applyRules(JsonObject o) {
        if (o.has("sign_count") && o.get("sign_count").getAsInt() > 0) {
            hadSignView.setVisibility(View.VISIBLE);
            hadSignView.setText(R.string.had_sign);
            findViewById(R.id.scroll_view).setVisibility(View.GONE);
        } else {
            hadSignView.setVisibility(View.GONE);
            findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
            if (o.has("gps_list")) {
                Iterator<JsonElement> iterator = o.get("gps_list").getAsJsonArray().iterator();
                while (iterator.hasNext()) {
                    JsonObject next = iterator.next().getAsJsonObject();
                    double gpsLongitude = next.get("lng").getAsDouble();
                    double gpsLatitude = next.get("lat").getAsDouble();
                    // Each gps_list entry gives a point and a radius in value. The first point
                    // whose distance to the fix is strictly below its radius sets inRange and ends
                    // the scan.
                    int range = next.get("value").getAsInt();
                    double dis = DistanceUtils.calculateDistance(new LatLng(gpsLatitude, gpsLongitude), new LatLng(latitude, longitude));
                    if (dis < range) {
                        inRange = true;
                        break;
                    }
                }
            }
            groupId = o.get("id").getAsString();
            ruleList = o.getAsJsonArray("rule_list");
            ruleId = o.get("rule_id").getAsString();
            JsonArray postList = o.get("post_list").getAsJsonArray();
            // Rebuilt on every load, so rows punched since the last load show as done.
            postedRecords = new HashMap<>();
            for (JsonElement element : postList) {
                JsonObject i = element.getAsJsonObject();
                postedRecords.put(i.get("rule_index").getAsInt(), i);
            }
            renderItems();
        }
    }

    public final void renderItems() {
        // Cleared first so the ticker does not write into a removed view when no row turns out to
        // be open. addPunchItem sets it again for the open row.
        timeView = null;
        container.removeAllViews();
        int size = ruleList.size();
        for (int i = 0; i < size; i++) {
            JsonObject o = ruleList.get(i).getAsJsonObject();
            addPunchItem(i, o);
        }
    }

    public final void addPunchItem(int index, JsonObject item) {
        String beginTime = item.get("begin_time").getAsString();
        String endTime = item.get("end_time").getAsString();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_punch, null);
        PunchViewHolder holder = new PunchViewHolder(view);
        // The title joins the name and the window with no separator before the begin time, e.g.
        // "Morning09:00-12:00".
        holder.titleView.setText(item.get("name").getAsString() + beginTime + "-" + endTime);
        // The last row has no connector line below it.
        if (index == ruleList.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        }
        // The row right after the open rule records nextPunchTime, or, when no rule has been open
        // yet, the first row still to begin, so the ticker knows when to re-render.
        if ((currentIndex != -1 && index == currentIndex + 1)
                || (currentIndex == -1 && System.currentTimeMillis() < parseTimeOfDay(beginTime)
                && (TextUtils.isEmpty(nextPunchTime) || System.currentTimeMillis() >= parseTimeOfDay(nextPunchTime)))) {
            // Example: rules 09:00-09:30 and 13:00-13:30, first render at 10:00 with currentIndex
            // -1. Row 0 has already begun, while row 1 begins later and nextPunchTime is empty, so
            // nextPunchTime becomes "13:00".
            nextPunchTime = beginTime;
        }
        // A row is open only when now is inside its window and no punch has been posted for its
        // index. The fields need "this." because the locals shadow them.
        if (isInPunchWindow(beginTime, endTime) &&
                !postedRecords.containsKey(index)) {
            this.beginTime = beginTime;
            this.endTime = endTime;
            currentIndex = index;
            holder.punchLayout.setVisibility(View.VISIBLE);
            holder.noteButton.setVisibility(View.GONE);
            // This row's clock becomes the ticker's target and also acts as a punch button.
            timeView = holder.clockView;
            timeView.setText(DateUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss"));
            // Being out of range only shows a tip; clicking the clock still posts the punch.
            if (!inRange) {
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setText(R.string.no_punch_error5);
            } else {
                holder.tipView.setVisibility(View.GONE);
            }
            holder.clockView.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    punchAt(index, item.get("name").getAsString());
                }
            });
        } else {
            bindPunchStatus(holder, index, item);
        }
        // The note button's handler decides at click time whether to ask for a note or punch
        // directly.
        holder.noteButton.setOnClickListener(new PunchItemClickListener(this, holder, index, item));
        holder.punchButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                punchAt(index, item.get("name").getAsString());
            }
        });
        container.addView(view);
    }

    //正常签到、异常签到
    public final void bindPunchStatus(PunchViewHolder holder, int index, JsonObject item) {
        // Fills a row that is not open: either a row with a posted punch or an unposted row
        // outside its window.
        holder.statusView.setVisibility(View.VISIBLE);
        if (postedRecords.containsKey(index)) {
            JsonObject jsonObject = postedRecords.get(index);
            // post_time is in seconds, so it is multiplied by 1000 before formatting as HH:mm.
            long postTime = jsonObject.get("post_time").getAsLong();
            holder.statusView.setText(getString(R.string.had_punch) + " " + DateUtils.formatTime(postTime * 1000L, "HH:mm"));
            int postStatus = jsonObject.get("post_status").getAsInt();
            // Status 0 is a normal punch, so the note, abnormal and error views are hidden. Any
            // other value shows them, but error text is set only for 2, 3 and 4; other values keep
            // the layout's text.
            if (postStatus == 0) {
                holder.noteButton.setVisibility(View.GONE);
                holder.abnormalView.setVisibility(View.GONE);
                holder.errorView.setVisibility(View.GONE);
            } else {
                holder.noteButton.setVisibility(View.VISIBLE);
                holder.abnormalView.setVisibility(View.VISIBLE);
                holder.errorView.setVisibility(View.VISIBLE);
                if (postStatus == 2) {
                    holder.errorView.setText(R.string.no_punch_error1);
                } else if (postStatus == 3) {
                    holder.errorView.setText(R.string.no_punch_error2);
                } else if (postStatus == 4) {
                    holder.errorView.setText(R.string.no_punch_error3);
                }
            }
        } else {
            // Unposted rows normally arrive here only when outside their window, because unposted
            // rows inside it take the open branch.
            holder.errorView.setVisibility(View.GONE);
            String beginTime = item.get("begin_time").getAsString();
            String endTime = item.get("end_time").getAsString();
            long beginTimeL = parseTimeOfDay(beginTime);
            long endTimeL = parseTimeOfDay(endTime);
            long now = System.currentTimeMillis();
            // After the end the row counts as missed and is marked abnormal, which makes its note
            // button ask for a note before punching.
            if (now > endTimeL) {
                holder.statusView.setText(R.string.not_punch);
                holder.abnormalView.setVisibility(View.VISIBLE);
            } else if (now < beginTimeL) {
                // Before the begin time, the icon and connector line are drawn grey.
                holder.clockIcon.setImageResource(R.drawable.bg_new_clock_gray);
                holder.lineView.setColorFilter(Color.parseColor("#C9C9C9"));
                holder.statusView.setText(R.string.no_punch_error4);
            }
        }
    }

    /**
     * Compares now with both times taken on today's date, inclusive at both ends. A window whose
     * end is earlier than its begin never matches.
     */
    public final boolean isInPunchWindow(String beginTime, String endTime) {
        long beginTimeL = parseTimeOfDay(beginTime);
        long endTimeL = parseTimeOfDay(endTime);
        long now = System.currentTimeMillis();
        return now >= beginTimeL && now <= endTimeL;
    }

    /**
     * Turns "HH:mm" into epoch milliseconds for that time today in the default time zone, with
     * seconds and milliseconds zeroed. For example, "13:05" gives today's 13:05:00.000. The string
     * must contain a colon.
     */
    public final long parseTimeOfDay(String time) {
        int hour = QDStringUtil.strToInt(time.split(":")[0]);
        int minute = QDStringUtil.strToInt(time.split(":")[1]);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    public final void reloadAfterPunch() {
        // Rows are cleared before the reload so stale rows are not shown while the request is
        // pending. The stored location is reused, not refreshed.
        container.removeAllViews();
        loadPunchRules();
    }

    public final void applyLocation(AMapLocation location) {
        address = location.getAddress();
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        QDLog.e("QDGaoDeLocationActivity", "the longitude is:" + longitude + ", the latitude is:" + latitude);
    }

    public final void punchAt(int index, String ruleName) {
        // Punches with an empty note.
        submitPunch(index, ruleName, "");
    }

    public final void submitPunch(int index, String ruleName, String note) {
        // The waiting dialog is dismissed on both success and error.
        getWaitingDialog().showDialog();
        QDClient.getInstance().getSignManager().postSave(groupId,
                ruleId,
                ruleName,
                index,
                latitude,
                longitude,
                address,
                note,
                new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        getWaitingDialog().dismissDialog();
                        // The reload shows the new punch as done, and the success dialog is given
                        // the current time.
                        reloadAfterPunch();
                        QDPunchSuccessDialogFragment.newInstance(System.currentTimeMillis()).showNow(getSupportFragmentManager(), "QDPunchSuccessDialogFragment");
                    }

                    @Override
                    public void onError(String s) {
                        getWaitingDialog().dismissDialog();
                        QDUtil.showToast(context, s);
                    }
                });
    }

    public final void showSubject(String sub) {
        // Keeps the part before the first ";", then the part from the last "/" onward, and shows
        // its second comma field. For example, "x/y/a,b" becomes "/a,b" and shows "b". Without a
        // "/" the subject view is left unchanged.
        if (sub.contains(";")) {
            sub = sub.split(";")[0];
        }
        if (sub.contains("/")) {
            sub = sub.substring(sub.lastIndexOf("/"));
            subjectView.setVisibility(View.VISIBLE);
            subjectView.setText(sub.split(",")[1]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shutting the scheduler down ends the ticker; the location client is released as well.
        if (scheduler != null) {
            scheduler.shutdown();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    /**
     * Handler for a row's note button. It keeps the activity so this static class can call punchAt
     * and submitPunch.
     */
    public static class PunchItemClickListener extends MultiClickListener {
        private final QDPunchActivity outerActivity;
        private final PunchViewHolder holder;
        private final JsonObject item;
        private final int index;

        public PunchItemClickListener(QDPunchActivity activity,
                                      PunchViewHolder h,
                                      int i, JsonObject rule) {
            this.outerActivity = activity;
            holder = h;
            index = i;
            item = rule;
        }

        @Override
        public void onMultiClick(View v) {
            // 异常打卡时先填写备注
            if (holder.abnormalView.getVisibility() == View.VISIBLE) {
                // bindPunchStatus makes abnormalView visible for a non-zero post_status or a
                // missed window, and in those cases a note is asked for first.
                QDPunchNoteFragment fragment = new QDPunchNoteFragment();
                fragment.setOnQuickReplyAddListener(new NoteSubmitCallback(this));
                fragment.showNow(outerActivity.getSupportFragmentManager(), "QDPunchNoteFragment");
            } else {
                outerActivity.punchAt(index, item.get("name").getAsString());
            }
        }
    }

    /**
     * Receives the note text from the note fragment and posts the punch for the same row with that
     * text as the note.
     */
    public static class NoteSubmitCallback implements QDAddQuickReplyDialogFragment.OnQuickReplyAddListener {
        private final PunchItemClickListener outer;

        public NoteSubmitCallback(PunchItemClickListener listener) {
            outer = listener;
        }

        @Override
        public void onReplySaved(String content) {
            outer.outerActivity.submitPunch(outer.index,
                    outer.item.get("name").getAsString(),
                    content);
        }
    }
}
