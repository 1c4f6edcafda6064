/*
 * Runs as a sticky Android background service that drives three repeating jobs, each on a
 * single-thread scheduled executor. The first polls the configured mailboxes and posts a form
 * message when new mail arrives. The second takes periodic location fixes that feed an automatic
 * attendance punch. The third pulls schedule entries into the device calendar and reports the
 * created event ids back. initService is the entry point from both onStartCommand and the binder:
 * it publishes the static instance, loads the mail interval before mail polling starts, and starts
 * the location and sync jobs only when the matching permission groups are granted. Mail counters,
 * coordinates and the punch listener are plain fields shared by executor threads, SDK callbacks
 * and the main-thread handler, and onDestroy clears the instance and shuts every executor down.
 */
package com.qd.teamwork.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDAttendance;
import com.eldanix.base.bean.QDMail;
import com.eldanix.base.bean.QDPunch;
import com.eldanix.base.bean.QDPunchRule;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDAttendanceGroupDao;
import com.eldanix.base.database.QDPunchDao;
import com.eldanix.base.database.QDPunchRuleDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.encrypt.QDAES256;
import com.qd.teamwork.entity.ScheduleDetailEntity;
import com.qd.teamwork.mail.QDMailEntity;
import com.qd.teamwork.mail.QDMailUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.CalendarHelper;
import unnamed.DateUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import unnamed.PermissionUtil;
import unnamed.PunchManager;
import com.google.gson.reflect.TypeToken;

public class SignService extends Service {

    /**
     * Static handle set by the first initService call and cleared in onDestroy, so getInstance
     * returns null before the service has started and after it is destroyed.
     */
    public static SignService instance;

    private static final String TAG = "SignService";

    /**
     * Each executor has one thread; mailExecutor can be replaced by restartPolling, and all three
     * are shut down in onDestroy.
     */
    public ScheduledExecutorService mailExecutor, locationExecutor, syncExecutor;

    public static SignService getInstance() {
        return instance;
    }

    /**
     * Mail polling period in seconds; loadConfig may replace the default from a minutes value, and
     * an executor reads it only once, when it is scheduled.
     */
    public int pullIntervalSeconds = 120;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder whose initialize just re-runs initService, so a bound
        // client can start the jobs without a start command.
        return new SignBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the instance lets a later service object run loadConfig and startMailPolling
        // again.
        instance = null;
        locationStarted = false;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        if (mailExecutor != null) {
            mailExecutor.shutdownNow();
        }
        if (locationExecutor != null) {
            locationExecutor.shutdownNow();
        }
        if (syncExecutor != null) {
            syncExecutor.shutdownNow();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        initService();
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a recreated start with a null intent still reaches initService.
        return START_STICKY;
    }

    /**
     * Runs on every start command and binder call; each step has its own guard, so a job starts at
     * most once per service object, while a later call can still start a job whose permission was
     * granted in between.
     */
    public final void initService() {
        if (instance == null) {
            instance = this;
            // loadConfig must run before startMailPolling because the polling period is read only
            // when the executor is scheduled.
            loadConfig();
            startMailPolling();
        }
        if (AndPermission.hasPermissions(getApplicationContext(), Permission.Group.LOCATION)) {
            if (PermissionUtil.isLocationEnabled(getApplicationContext())) {
                // locationStarted is set at the top of startLocationPolling, so a permission check
                // that has not answered yet cannot lead to a second location executor.
                if (locationClient == null && !locationStarted) {
                    startLocationPolling();
                }
            }
        }
        // Like the other steps this is guarded, so only the first call with calendar permission
        // creates the sync executor.
        if (syncExecutor == null && AndPermission.hasPermissions(getApplicationContext(), Permission.Group.CALENDAR)) {
            startSyncSchedule();
        }
    }

    public final void startMailPolling() {
        if (mailExecutor == null) {
            // The first fetch runs after 10 seconds, then every pullIntervalSeconds, e.g. every
            // 120 seconds with the default.
            mailExecutor = Executors.newScheduledThreadPool(1);
            mailExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    fetchMailList();
                }
            }, 10, pullIntervalSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * mailTotal is the number of mailboxes in the current fetch and handledCount the number of
     * handler messages received for it; when they are equal the batch is complete.
     */
    public int mailTotal, handledCount;
    public int newMailCount;
    public QDMail latestMail;

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message counts as one finished mailbox; arg1 is added as its new-mail count and
            // obj, when present, is a candidate for latestMail.
            handledCount++;
            newMailCount += msg.arg1;
            QDMail qdMail = (QDMail) msg.obj;
            if (qdMail != null) {
                if (latestMail == null) {
                    latestMail = qdMail;
                } else if (latestMail.getSendTime() < qdMail.getSendTime()) {
                    latestMail = qdMail;
                }
            }
            // Example: three mailboxes reporting 0, 2 and 1 new mails make newMailCount 3 on the
            // third message, and one notification covers the whole batch.
            if (handledCount == mailTotal) {
                if (newMailCount > 0) {
                    sendMailNotification();
                }
            }
        }
    };

    public void stopMailPolling() {
        if (mailExecutor != null) {
            mailExecutor.shutdownNow();
            mailExecutor = null;
        }
    }

    /**
     * Unlike startMailPolling, this replaces the executor unconditionally and waits a full
     * interval before the first fetch, so a changed pullIntervalSeconds takes effect.
     */
    public void restartPolling() {
        stopMailPolling();
        mailExecutor = Executors.newScheduledThreadPool(1);
        mailExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                fetchMailList();
            }
        }, pullIntervalSeconds, pullIntervalSeconds, TimeUnit.SECONDS);
    }

    public final void fetchMailList() {
        QDClient.getInstance().getWorkManager().getMailBoxList(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                List<QDMailEntity> mailList = QDGson.getGson().fromJson(data, new TypeToken<List<QDMailEntity>>(){}.getType());
                // A null or empty list leaves the previous batch's counters untouched and sends no
                // notification.
                if (mailList != null && mailList.size() > 0) {
                    mailTotal = mailList.size();
                    // Counters are reset before any mailbox is read so the handler's completion
                    // check compares against this batch only.
                    handledCount = 0;
                    newMailCount = 0;
                    for (QDMailEntity mailEntity : mailList) {
                        try {
                            // The stored password is decrypted per mailbox, the port is passed as
                            // text, recvIsSsl 1 selects SSL, and only the server type "imap"
                            // selects IMAP.
                            QDMailUtils.getInstance().autoReadMail(mailEntity.getEmail(),
                                    QDAES256.decryptPwdToString(mailEntity.getEmailPwd()), mailEntity.getRecvServer(),
                                    mailEntity.getRecvPort() + "", mailEntity.getRecvIsSsl() == 1,
                                    TextUtils.equals(mailEntity.getRecvServerType(), "imap"), messageHandler);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failing mailbox still posts a message (arg1 0, obj null), so
                            // handledCount can still reach mailTotal.
                            messageHandler.sendEmptyMessage(-1);
                        }
                    }
                }
            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }

    public final void loadConfig() {
        String config = QDLoginInfo.getInstance().getConfig();
        // client_ext holds a JSON string inside the config, so it is parsed a second time.
        JsonObject configObj = QDGson.getGson().fromJson(config, JsonObject.class);
        if (configObj.has("client_ext")) {
            String client_ext = configObj.get("client_ext").getAsString();
            JsonObject clientExtObj = QDGson.getGson().fromJson(client_ext, JsonObject.class);
            if (clientExtObj.has("pull_email_time")) {
                // 收取邮件间隔，单位：分
                int pullEmailTime = clientExtObj.get("pull_email_time").getAsInt();
                // Converts minutes to seconds, e.g. pull_email_time 5 gives 300.
                pullIntervalSeconds = pullEmailTime * 60;
            }
        }
    }

    public class SignBinder extends Binder {
        public void initialize() {
            initService();
        }
    }

    /**
     * The client is created only after the permission check succeeds; until then the minute job
     * runs the punch flow directly with whatever coordinates are stored.
     */
    public AMapLocationClient locationClient;
    public boolean locationStarted;
    public AMapLocation lastLocation;
    /**
     * Both stay 0 until the first successful fix, and checkAttendanceLocation treats 0 as having
     * no position and skips GPS matching.
     */
    public double latitude, longitude;

    public final void startLocationPolling() {
        locationStarted = true;
        PermissionUtil.checkLocationPermission(this.getApplicationContext(), new QDResultCallBack() {
            @Override
            public void onSuccess(Object data) {
                startLocationClient();
            }

            @Override
            public void onError(String errMsg) {

            }
        });
        // The executor is created whatever the permission result; every 60 seconds it either
        // requests a new fix, whose listener runs the punch flow, or runs the flow directly when
        // no client exists.
        locationExecutor = Executors.newScheduledThreadPool(1);
        locationExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (locationClient != null) {
                    // The client is set up for a single fix, so it is stopped and started again to
                    // obtain a fresh one each minute.
                    locationClient.stopLocation();
                    locationClient.startLocation();
                } else {
                    runPunchFlow();
                }
            }
        }, 60, 60, TimeUnit.SECONDS);
    }

    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                latitude = aMapLocation.getLatitude();
                longitude = aMapLocation.getLongitude();
                lastLocation = aMapLocation;
            }
            // The punch flow runs even after a failed fix, using the last good coordinates or
            // falling back to WiFi matching.
            runPunchFlow();
        }
    };

    public AMapLocation getLastLocation() {
        return lastLocation;
    }

    public final void startLocationClient() {
        // The location SDK expects these privacy consent calls before a client is constructed.
        AMapLocationClient.updatePrivacyShow(this.getApplicationContext(), true, true);
        AMapLocationClient.updatePrivacyAgree(this.getApplicationContext(), true);
        try {
            // 初始化客户端
            locationClient = new AMapLocationClient(this.getApplicationContext());
            // 设置回调
            locationClient.setLocationListener(locationListener);
            AMapLocationClientOption option = new AMapLocationClientOption();
            // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置单次定位
            option.setOnceLocation(true);
            // 设置最新定位结果
            option.setOnceLocationLatest(true);
            // 获取详细地址信息
            option.setNeedAddress(true);
            // 连接超时
            option.setHttpTimeOut(20000);
            // 给定位客户端对象设置定位参数
            locationClient.setLocationOption(option);

            //启动定位
            locationClient.stopLocation();
            // Stopping first makes the one-shot request start fresh even if an earlier one is
            // still pending.
            locationClient.startLocation();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void runPunchFlow() {
        QDLog.e(TAG, "=======打卡流程开始========");
        // Cached attendance groups are used first; only an empty cache triggers a network fetch.
        List<QDAttendance> attendances = QDAttendanceGroupDao.getInstance().getAttendanceList();
        if (attendances != null && attendances.size() > 0) {
            for (QDAttendance attendance : attendances) {
                punchAttendance(attendance);
            }
        } else {
            PunchManager.fetchAttendanceList(new QDResultCallBack<List<QDAttendance>>() {
                @Override
                public void onSuccess(List<QDAttendance> data) {
                    if (data != null && data.size() > 0) {
                        for (QDAttendance attendance : data) {
                            punchAttendance(attendance);
                        }
                    } else {
                        // 没有考勤组信息，不再继续轮询
                        locationExecutor.shutdownNow();
                    }
                }

                @Override
                public void onError(String errMsg) {
                    // A failed fetch also stops the minute job, and since locationStarted stays
                    // true, initService will not start it again for this service object.
                    locationExecutor.shutdownNow();
                }
            });
        }
    }

    public interface Callback {
        void onComplete();
    }

    /**
     * Optional listener told about successful punch requests; it is called on whatever thread
     * delivers punchCallback's result.
     */
    public Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public final void punchAttendance(QDAttendance attendance) {
        String groupId = attendance.getId();
        // The group's punch record follows the same cache-then-fetch pattern; if the fetch fails,
        // the group is skipped until the next run.
        QDPunch punch = QDPunchDao.getInstance().getPunchByGroupId(groupId);
        if (punch != null) {
            checkAttendanceLocation(attendance, punch);
        } else {
            PunchManager.fetchPunch(groupId, new QDResultCallBack<QDPunch>() {
                @Override
                public void onSuccess(QDPunch data) {
                    checkAttendanceLocation(attendance, data);
                }

                @Override
                public void onError(String errMsg) {

                }
            });
        }
    }

    public final void checkAttendanceLocation(QDAttendance attendance, QDPunch punch) {
        List<QDPunchRule> rules = QDPunchRuleDao.getInstance().getRuleListByPunchId(punch.getId());
        // GPS is tried only with a stored fix and gpsStatus 1; a GPS match returns early, so WiFi
        // is tried only when GPS is unusable or matches nothing.
        if (latitude != 0 && longitude != 0 && attendance.getGpsStatus() == 1) {
            JsonObject matchGps = PunchManager.matchGps(attendance.getGpsList(), latitude, longitude);
            if (matchGps != null) {
                checkRules(rules, matchGps, "gps", attendance.getId());
                return;
            }
        }
        // GPS 未匹配时再尝试 WiFi
        if (attendance.getWifiStatus() == 1) {
            JsonObject matchWifi = PunchManager.matchWifi(this.getApplicationContext(), attendance.getWifiList());
            if (matchWifi != null) {
                checkRules(rules, matchWifi, "wifi", attendance.getId());
            }
        }
    }

    public final void checkRules(List<QDPunchRule> rules, JsonObject matchObj, String from, String groupId) {
        for (QDPunchRule rule : rules) {
            // Only rules with at least one side still unpunched (0) are checked; fully punched
            // rules are skipped.
            if (rule.getOnPunch() == 0 || rule.getOffPunch() == 0) {
                checkRule(rule, matchObj, from, groupId);
            }
        }
    }

    public final void checkRule(QDPunchRule rule, JsonObject object, String from, String groupId) {
        String onTime = rule.getOnTime();
        String offTime = rule.getOffTime();
        // Both times are split on ":" and the hour and minute parts are handed to
        // getPunchTimeMillis.
        String[] onTimes = onTime.split(":");
        String[] offTimes = offTime.split(":");
        // Seconds and milliseconds are zeroed so that the window checks compare whole minutes.
        long currentTime = getMinuteStartMillis();
        // The clock-in window is tested first. Example with 09:00 and 18:00: at 08:40 the time
        // lies in [08:30, 09:00] and clocks in; at 18:10 it lies in (18:00, 18:30] and clocks out;
        // at 12:00 nothing happens.
        if (isWithinBeforeTime(onTimes[0], onTimes[1], currentTime)) {
            if (rule.getOnPunch() == 0) {
                QDLog.e(TAG, "开始上班打卡");
                // Type 1 is the on-duty punch and 2 the off-duty one, as the logs show; the match
                // source "gps" or "wifi" and the rule's punch id and index go with the request.
                PunchManager.punch(1, object, from, rule.getPunchId(), rule.getRuleIndex(), groupId, punchCallback);
            } else {
                QDLog.e(TAG, "已经上班打卡");
            }
        } else if (isWithinAfterTime(offTimes[0], offTimes[1], currentTime)){
            if (rule.getOffPunch() == 0) {
                QDLog.e(TAG, "开始下班打卡");
                PunchManager.punch(2, object, from, rule.getPunchId(), rule.getRuleIndex(), groupId, punchCallback);
            } else {
                QDLog.e(TAG, "已经下班打卡");
            }
        }
    }

    public final long getMinuteStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // 判断打卡时间
    public final boolean isWithinBeforeTime(String hour, String minute, long currentTime) {
        long time = PunchManager.getPunchTimeMillis(hour, minute);
        QDLog.e(TAG, "time: " + DateUtils.format(time, "yyyy-MM-dd HH:mm:ss") + ", currentTime: " + DateUtils.format(currentTime, "yyyy-MM-dd HH:mm:ss"));
        // Inclusive at both ends: from 30 minutes before the set time up to and including it.
        return currentTime >= time - 30 * 60 * 1000 && currentTime <= time;
    }

    public final boolean isWithinAfterTime(String hour, String minute, long currentTime) {
        long time = PunchManager.getPunchTimeMillis(hour, minute);
        QDLog.e(TAG, "time: " + DateUtils.format(time, "yyyy-MM-dd HH:mm:ss") + ", currentTime: " + DateUtils.format(currentTime, "yyyy-MM-dd HH:mm:ss"));
        // Excludes the exact set time, so with equal on and off times the boundary minute belongs
        // only to the before-window.
        return currentTime <= time + 30 * 60 * 1000 && currentTime > time;
    }

    public QDResultCallBack punchCallback = new QDResultCallBack() {
        @Override
        public void onSuccess(Object data) {
            // Only a success notifies the listener; errors are dropped.
            if (callback != null) {
                callback.onComplete();
            }
        }

        @Override
        public void onError(String errMsg) {

        }
    };

    public final void startSyncSchedule() {
        // The first pull runs after 10 seconds, then every 600 seconds (10 minutes).
        syncExecutor = Executors.newScheduledThreadPool(1);
        syncExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                QDClient.getInstance().getWorkManager().geSyncScheduleDataList(new QDResultCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        List<ScheduleDetailEntity> schedules = QDGson.getGson().fromJson(data, new TypeToken<List<ScheduleDetailEntity>>(){}.getType());
                        List<Map<String, String>> mapList = new ArrayList<>();
                        for (ScheduleDetailEntity schedule : schedules) {
                            // A result of -1 is not reported; each other result is sent back as a
                            // gid and system_id pair, e.g. gid "a1" inserted as event 57 gives
                            // {gid: "a1", system_id: "57"}.
                            long systemId = CalendarHelper.getInstance().insertEvent(getApplicationContext(), schedule);
                            if (systemId != -1) {
                                //将对应的ID关系回传给服务端
                                Map<String, String> map = new HashMap<>();
                                map.put("gid", schedule.getGid());
                                map.put("system_id", String.valueOf(systemId));
                                mapList.add(map);
                            }
                        }
                        // No update request is sent when no event was inserted.
                        if (!mapList.isEmpty()) {
                            QDClient.getInstance().getWorkManager().updateSyncData(mapList);
                        }
                    }

                    @Override
                    public void onError(String errMsg) {

                    }
                });
            }
        }, 10, 10 * 60, TimeUnit.SECONDS);
    }

    /**
     * Builds a form message addressed to the current user. The header shows the sender name, or
     * the sender address when the name is empty. The body shows latestMail's subject, and the
     * footer's text and colour depend on whether exactly one new mail arrived. It relies on the
     * mail handler having set latestMail for the batch.
     */
    public final void sendMailNotification() {
        Map<String, Object> params = new HashMap<>();
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        object.addProperty("id", QDLoginInfo.getInstance().getUserId());
        object.addProperty("name", QDLoginInfo.getInstance().getUserName());
        array.add(object);
        params.put("recver", array);
        params.put("ctype", 3);
        JsonObject refer = new JsonObject();
        refer.addProperty("id", "addon_email");
        params.put("refer", refer);
        params.put("flag", 0);
        params.put("content", "");

        JsonObject extdata = new JsonObject();
        JsonArray header = new JsonArray();
        JsonObject headerObj = new JsonObject();
        headerObj.addProperty("title", TextUtils.isEmpty(latestMail.getSender()) ? latestMail.getSenderAddress() :
                latestMail.getSender());
        header.add(headerObj);
        extdata.add("header", header);
        JsonArray body = new JsonArray();
        JsonObject bodyObj = new JsonObject();
        bodyObj.addProperty("title", latestMail.getTitle());
        bodyObj.addProperty("color", "#999999");
        bodyObj.addProperty("size", "m");
        body.add(bodyObj);
        extdata.add("body", body);
        JsonObject footer = new JsonObject();
        footer.addProperty("title", newMailCount == 1 ? "查看详情" : "您还有剩余多封新邮件，点此查看");
        footer.addProperty("color", newMailCount == 1 ? "#999999" : "#5487EE");
        footer.addProperty("size", "m");
        extdata.add("footer", footer);
        JsonObject target = new JsonObject();
        // Mobile and desktop targets open the same internal email link.
        target.addProperty("url_mobile", "qdim://email");
        target.addProperty("url_pc", "qdim://email");
        target.addProperty("opentype", "1");
        extdata.add("target", target);
        params.put("extdata", extdata);
        QDClient.getInstance().getSelfManager().sendFormViewMessage(params);
    }
}
