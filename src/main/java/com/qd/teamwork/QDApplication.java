/*
 * Starts the messaging client in the main process only, and gets a push token through whichever
 * push SDK QDUtil.getPushType selects. It then listens for audio/video call and meeting commands.
 * Push tokens arrive either from SDK callbacks or from broadcasts that tokenReceiver handles. They
 * are kept in pushToken and, on most paths, passed on to QDLoginInfo. A lifecycle callback counts
 * started activities and remembers the last resumed one. The count drives foreground and
 * background handling, and the remembered activity decides whether an incoming call or meeting
 * opens a call screen or is answered as busy or rejected.
 */
package com.qd.teamwork;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.push.sdk.HonorPushClient;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDAvCallBack;
import com.eldanix.base.callback.QDAvCallBackManager;
import com.eldanix.base.callback.QDMeetingCallBack;
import com.eldanix.base.callback.QDMeetingCallBackManager;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.http.QDSelfManager;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.activity.QDAVActivity;
import com.qd.teamwork.activity.QDAudioActivity;
import com.qd.teamwork.activity.QDCallActivity;
import com.qd.teamwork.activity.QDCallIncomingActivity;
import com.qd.teamwork.activity.QDCallMultiActivity;
import com.qd.teamwork.activity.QDCallOutActivity;
import com.qd.teamwork.activity.QDVoipActivity;
import com.qd.teamwork.entity.QDCallMember;
import com.qd.teamwork.utils.QDWXShare;
import com.qd.teamwork.widget.NotificationHelper;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CallKitCallback;
import unnamed.CallKitLog;
import unnamed.CallKitManager;
import unnamed.EmojiTextFormatter;
import unnamed.FileUtils;
import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushCallback;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.google.gson.reflect.TypeToken;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.eldanix.base.config.QDAceConfig;
import com.xiaomi.mipush.sdk.MiPushClient;
import unnamed.AppLaunchState;
import com.google.gson.JsonObject;

/**
 * Registered with QDAvCallBackManager and QDMeetingCallBackManager in onCreate, so the onAvCall
 * and meeting methods below receive commands for the whole app rather than for any single screen.
 */
public class QDApplication extends Application implements QDAvCallBack, QDMeetingCallBack {

    /**
     * Last push token obtained by any of the push paths; it stays null until one of them succeeds.
     */
    public String pushToken;
    /**
     * Value returned by QDUtil.getPushType at startup; initPush switches on it to pick the push
     * SDK.
     */
    public int pushType;
    /**
     * Weak, so holding the last resumed activity here never keeps a finished activity alive; read
     * it through currentTopActivity.
     */
    public WeakReference<Activity> topActivity;

    /**
     * Receives token broadcasts; the action string picks which extra holds the token, and matching
     * ignores case.
     */
    public BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("com.qd.teamwork.xiaomitoken")) {
                pushToken = intent.getStringExtra("xiaomitoken");
                QDLoginInfo.getInstance().setPushToken(pushToken);
            } else if (intent.getAction().equalsIgnoreCase("com.qd.teamwork.vivotoken")) {
                pushToken = intent.getStringExtra("vivoToken");
                QDLoginInfo.getInstance().setPushToken(pushToken);
            } else if (intent.getAction().equalsIgnoreCase("com.qd.teamwork.fcmtoken")) {
                // This branch only updates the in-memory field; setPushToken is the method that
                // also hands a token to QDLoginInfo.
                pushToken = intent.getStringExtra("fcmToken");
            }
        }
    };

    /**
     * Number of activities currently started (onActivityStarted minus onActivityStopped); zero
     * means no activity is visible.
     */
    public int activityCount;

    /**
     * Android runs Application.onCreate once in every process of the app, so all setup sits behind
     * isMainProcess. Any other process this app runs in skips the client, push, receiver and
     * callback registration.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        QDLog.e("QDApplication","onCreate");
        if (isMainProcess()){
            AppLaunchState.getInstance().init(getApplicationContext());
            QDClient.getInstance().init(getApplicationContext());
            EmojiTextFormatter.getInstance().init(getApplicationContext());
            QDWXShare.getInstance().register(getApplicationContext());
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            // The receiver is registered before initPush, so a token broadcast sent once push
            // registration starts already has a listener.
            registerTokenReceiver();
            initPush();
            // These registrations are undone in onTerminate; the two callback managers then
            // deliver AV and meeting commands to onAvCall, onMeetingReceive and
            // onP2PMeetingReceive.
            registerActivityLifecycleCallbacks(lifecycleCallbacks);
            QDAvCallBackManager.getInstance().addCallBack(this);
            QDMeetingCallBackManager.getInstance().addCallBack(this);
        }

    }

    /**
     * Initialises HonorPushClient only when the device reports support; otherwise no push is set
     * up for this push type.
     */
    public final void initHonorPush() {
        if (HonorPushClient.getInstance().checkSupportHonorPush(getApplicationContext())) {
            HonorPushClient.getInstance().init(getApplicationContext(), true);
        }
    }

    /**
     * Dispatches on the push type. For example, 5 runs both initVivoPush and initVoipCallKit,
     * while a value not listed in the switch starts no push SDK and leaves pushToken null.
     */
    public final void initPush(){
        pushType = QDUtil.getPushType();
        switch (pushType){
            case 2:
                initXiaomiPush();
                break;
            case 5:
                initVivoPush();
                initVoipCallKit();
                break;
            case 6:
                registerPushChannel();
                break;
            case 7:
                initHonorPush();
                break;
        }
    }

    /**
     * Keeps activityCount and topActivity up to date; only the started, resumed and stopped hooks
     * do work.
     */
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks(){

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        // The check runs before the increment, so only the first activity to start when none are
        // visible can re-init the client, and only if its service has gone.
        @Override
        public void onActivityStarted(Activity activity) {
            if (readActivityCount() == 0 && QDClient.getInstance().getService() == null && isMainProcess()){
                QDClient.getInstance().init(getApplicationContext());
            }
            incrementActivityCount();
            // The client is told the current number of visible activities after every start and
            // stop.
            QDClient.getInstance().setRefCount(readActivityCount());
            QDLog.e("QDApplicaiton","the count is:"+readActivityCount());
        }

        // Every resume overwrites the reference, so the field always points at the most recently
        // resumed activity.
        @Override
        public void onActivityResumed(Activity activity) {
            setTopActivity(new WeakReference<>(activity));
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        // When activity A opens B, Android calls B's onStart before A's onStop. The count goes 1 →
        // 2 → 1 and never touches zero during the switch. It reaches zero, which marks the app as
        // background and shows the toast, only when the last visible activity stops.
        @Override
        public void onActivityStopped(Activity activity) {
            decrementActivityCount();
            QDClient.getInstance().setRefCount(readActivityCount());
            QDLog.e("QDApplication","the count is:"+readActivityCount());
            if (readActivityCount() == 0){

                FileUtils.setForeground(getApplicationContext(),false);
                QDUtil.showToast(getApplicationContext(),R.string.app_run_background);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Android does not call onTerminate on production devices, so this unregistering happens only
     * in emulated processes.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        QDAvCallBackManager.getInstance().removeCallBack(this);
        QDMeetingCallBackManager.getInstance().removeCallBack(this);
    }

    public int getActivityCount() {
        return activityCount;
    }

    private void setTopActivity(WeakReference<Activity> top) {
        this.topActivity = top;
    }

    /**
     * Returns null if nothing has resumed yet or the activity was collected; the instanceof checks
     * that use it then treat the app as not being on a call screen.
     */
    private Activity currentTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    /**
     * The receiverRegistered flag makes repeat calls a no-op, so the same receiver is never
     * registered twice.
     */
    public final void registerTokenReceiver() {
        if (receiverRegistered){
            return;
        }
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qd.teamwork.xiaomitoken");
        filter.addAction("com.qd.teamwork.vivotoken");
        filter.addAction("com.qd.eldanix.avcall");
        filter.addAction("com.qd.teamwork.fcmtoken");
        // On API 33 and above, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(tokenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 the receiver is exported, so only senders holding the app's
            // signature permission reach it.
            registerReceiver(tokenReceiver, filter, getPackageName() + ".permission.PUSH_TOKEN", null);
        }
    }

    //小米push
    public final void initXiaomiPush() {
        // Only starts registration with MiPushClient; no token is returned here, and the method
        // then sends the SDK's log output to Logcat under this class's tag.
        MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        // 打开 log
        Logger.setLogger(this, new LoggerInterface() {
            @Override
            public void log(String content, Throwable t) {
                Log.d("QDApplication", content, t);
            }
            @Override
            public void log(String content) {
                Log.d("QDApplication", content);
            }
        });
    }

    //vivo push
    public final void initVivoPush(){
        QDLog.e("111","开始链接vivo");
        // An initialisation failure is logged and swallowed, and turnOnPush below still runs
        // afterwards.
        try {
            // 初始化push
            PushConfig config = new PushConfig.Builder().agreePrivacyStatement(true).build();
            PushClient.getInstance(this).initialize(config);
        } catch (VivoPushException e) {
            e.printStackTrace();
            QDLog.e("1111",e.getMessage());
        }
        // Asynchronous: only state 0 goes on to ask for the registration id. That id then becomes
        // pushToken and is also stored in QDLoginInfo; any other state is only logged.
        PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                QDLog.e("QDApplication", "打开vivo push开关状态码 " + state);
                if (state == 0) {
                    PushClient.getInstance(getApplicationContext()).getRegId(new IPushQueryActionListener() {
                        @Override
                        public void onSuccess(String s) {
                            pushToken = s;
                            QDLoginInfo.getInstance().setPushToken(pushToken);
                        }

                        @Override
                        public void onFail(Integer errorCode) {
                            QDLog.e("QDApplication", "获取vivo push token 失败 " + errorCode);
                        }
                    });
                }
            }
        });
    }

    /**
     * Registers through PushManager with the app key and secret. In onRegister, status 0 means the
     * message is the register id and it becomes the push token; other statuses are only logged.
     * Every other callback is left empty.
     */
    public final void registerPushChannel() {
        PushManager.getInstance().register(getApplicationContext(), "YOUR_APP_KEY", "YOUR_APP_SECRET", new PushCallback() {
            @Override
            public void onRegister(int status, String message) {
                if (status == 0) {
                    //注册成功
                    QDLog.e("注册成功", "registerId:" + message);
                    pushToken = message;
                    QDLoginInfo.getInstance().setPushToken(pushToken);
                } else {
                    //注册失败
                    QDLog.e("注册失败", "code=" + status + ",msg=" + message);
                }
            }

            @Override
            public void onGetAliases(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onSetAliases(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onUnsetAliases(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onUnRegister(int i) {

            }

            @Override
            public void onGetTags(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onSetTags(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onSetPushTime(int i, String s) {

            }

            @Override
            public void onUnsetTags(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onGetPushStatus(int i, int i1) {

            }

            @Override
            public void onGetNotificationStatus(int i, int i1) {

            }

            @Override
            public void onGetUserAccounts(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onSetUserAccounts(int i, List<SubscribeResult> list) {

            }

            @Override
            public void onUnsetUserAccounts(int i, List<SubscribeResult> list) {

            }
        });
    }

    /**
     * Registers the call-kit callback only if PushClient reports the feature flag and
     * CallKitManager.checkOsSupport returns 0; otherwise nothing is registered, and incoming calls
     * are handled only through the normal AV command path.
     */
    public final void initVoipCallKit(){
        if (PushClient.getInstance(this).isPushSupport(524288)){

            QDLog.e("QDApplication", "设备支持VoIP Service Kit功能");
            int workable = CallKitManager.getInstance().checkOsSupport(this);
            QDLog.e("QDApplication", "workable = "+workable);
            if (workable == 0){
                // 设备VoIP Service Kit可用
                CallKitManager.getInstance().register(new CallKitCallback(){
                    @Override
                    public void onAnswerCall(String callId, int type) {
                        CallKitLog.d("QDApplication", "answerCallWithType callId " + callId + ", type " + type);
                    }

                    // startActivity from the Application context needs FLAG_ACTIVITY_NEW_TASK,
                    // since there is no calling activity task to join.
                    @Override
                    public void onAnswerCall(String callId) {
                        CallKitLog.d("QDApplication", "answerCall callId " + callId);
                        Intent voipintent = new Intent(getApplicationContext(), QDVoipActivity.class);
                        voipintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(voipintent);//启动通话页面
                    }

                    @Override
                    public void onMute(String callId, boolean mute) {
                        CallKitLog.d("QDApplication", "mute callId " + callId + ", mute " + mute);
                    }

                    @Override
                    public void onDisconnectCall(String callId) {
                        CallKitLog.d("QDApplication", "disconnectCall callId " + callId);
                    }

                    @Override
                    public void onChangeAudioRoute(String callId, int route) {
                        CallKitLog.d("QDApplication", "changeAudioRoute callId " + callId + ", route " + route);
                    }

                    // Marks the call with state 7, then sends a reply built from the stored
                    // incoming call command. Roles swap: the caller's sendid, sendname and
                    // sendplatform go into "to", while senderid and sendername come from the
                    // logged-in user. senderssid copies sendsaasid, and cmdname and guid are
                    // echoed back unchanged.
                    @Override
                    public void onRejectCall(String callId) {
                        CallKitLog.d("QDApplication", "rejectCall callId " + callId);
                        CallKitManager.getInstance().updateCallState(callId, 7);
                        // A static value set outside this class; when it is null or empty no reply
                        // is sent, and only the local call state is updated.
                        String cmdInfo = QDVivoMessageReceiver.cmdInfo;
                        if (!TextUtils.isEmpty(cmdInfo)){
                            JsonObject callKit = QDGson.getGson().fromJson(cmdInfo, JsonObject.class);
                            Map<String, String> obj_json = new HashMap<>();
                            obj_json.put("id", callKit.get("sendid").getAsString());
                            obj_json.put("name", callKit.get("sendname").getAsString());
                            obj_json.put("platform",callKit.get("sendplatform").getAsString());
                            // Raw map, because the values mix String, Long, Integer and the nested
                            // "to" map.
                            Map map = new HashMap();
                            map.put("to",obj_json);
                            map.put("operdate",System.currentTimeMillis());
                            map.put("cmdname",callKit.get("cmdname").getAsString());
                            map.put("guid",callKit.get("guid").getAsString());
                            map.put("res",0);
                            map.put("subject","");
                            map.put("reason","");
                            map.put("senderid",QDLoginInfo.getInstance().getUserId());
                            map.put("sendername",QDLoginInfo.getInstance().getUserName());
                            map.put("senderplatform",5+"");
                            map.put("senderssid",callKit.get("sendsaasid").getAsString());//来电发送人的saasid
                            QDSelfManager.getInstance().replyAv(map);
                        }
                    }

                    @Override
                    public void onCallKitEvent(int event, Bundle extras) {
                        CallKitLog.d("QDApplication", "onCallKitEvent: " + event + " , extras " + extras);
                    }
                });
            }
        }
    }

    public String getPushToken() {
        return pushToken;
    }

    public int getPushType() {
        return pushType;
    }

    /**
     * Set once the token receiver has been registered; registerTokenReceiver reads it to avoid a
     * second registration.
     */
    public boolean receiverRegistered = false;

    /**
     * Unlike the FCM branch of tokenReceiver, this path also updates QDLoginInfo.
     */
    public void setPushToken(String googleToken) {
        this.pushToken = googleToken;
        QDLoginInfo.getInstance().setPushToken(pushToken);
    }

    /**
     * Looks for this process's pid in the running-process list and accepts it only if the process
     * name equals the package name, which is the default name of an app's main process. Returns
     * false when no entry matches.
     */
    public final boolean isMainProcess(){

        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles only VideoReq and AudioReq; other command names are ignored. If a call screen is
     * already on top, the caller gets a busy reply; otherwise one of the call activities is
     * started with the command attached. Which screen opens depends on FileUtils.getAvMode and on
     * the SIP flag.
     */
    @Override
    public void onAvCall(QDAVCmd cmd) {
        String name = cmd.getCmdName();
        if (name.equalsIgnoreCase("VideoReq") || name.equalsIgnoreCase("AudioReq")) {
            boolean isV = name.equalsIgnoreCase("VideoReq");
            // In mode 1 every incoming request goes to QDCallIncomingActivity, unless an outgoing
            // or incoming call screen is already on top.
            if (FileUtils.getAvMode() == 1){
                if (!(currentTopActivity() instanceof QDCallOutActivity) && !(currentTopActivity() instanceof QDCallIncomingActivity)){
                    Intent intent = new Intent(getApplicationContext(), QDCallIncomingActivity.class);
                    intent.putExtra("avCmd", cmd);
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else {
                    QDClient.getInstance().replyAVCall(cmd, cmd.getSendID(), isV,  getResources().getString(R.string.av_had_busy),2);
                }
            }else {
                if (!(currentTopActivity() instanceof QDCallActivity) && !(currentTopActivity() instanceof QDAudioActivity) && !(currentTopActivity() instanceof QDAVActivity)){
                    String body = cmd.getBody();
                    String guid = cmd.getGuid();
                    Intent call = null;
                    // With SIP, the body must equal the guid. For example, body "x" with guid "g1"
                    // gets a conflict reply and nothing is launched.
                    if (FileUtils.hasFlag(QDAceConfig.C_FLAG_USE_SIP)){
                        if (!TextUtils.equals(body, guid)) {
                            QDClient.getInstance().replyAVCall(cmd, cmd.getSendID(), isV,  getResources().getString(R.string.av_had_conflict),2);
                            return;
                        }
                        call = new Intent(this, QDCallActivity.class);
                        call.putExtra("isVideo",isV);
                    }else {
                        boolean needWebRtc = false;
                        // client_ext holds a JSON string inside the config JSON, so it is parsed a
                        // second time; needWebRtc is true only when av_usep2p is exactly 1.
                        String config = QDLoginInfo.getInstance().getConfig();
                        if (!TextUtils.isEmpty(config)){
                            JsonObject json = QDGson.getGson().fromJson(config, JsonObject.class);
                            if (json.has("client_ext")) {
                                JsonObject clientExt = QDGson.getGson().fromJson(json.get("client_ext").getAsString(), JsonObject.class);
                                if (clientExt.has("av_usep2p") && clientExt.get("av_usep2p").getAsInt() == 1) {
                                    needWebRtc = true;
                                }
                            }
                        }
                        // This is the opposite of the SIP rule. With body "g1" and guid "g1",
                        // av_usep2p 0 gets a conflict reply, while av_usep2p 1 opens QDAVActivity.
                        if (!needWebRtc && TextUtils.equals(body, guid)) {
                            QDClient.getInstance().replyAVCall(cmd, cmd.getSendID(), isV,  getResources().getString(R.string.av_had_conflict),2);
                            return;
                        }
                        call = new Intent(this, QDAVActivity.class);
                        call.putExtra("isAudio",!isV);
                    }
                    // Both call screens receive the caller id and the full command;
                    // EXCLUDE_FROM_RECENTS keeps the call screen out of the recents list.
                    call.putExtra("userId",cmd.getSendID());
                    call.putExtra("avCmd",cmd);
                    call.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(call);
                }else {
                    QDClient.getInstance().replyAVCall(cmd, cmd.getSendID(), isV,  getResources().getString(R.string.av_had_busy),2);
                }
            }
        }
    }

    @Override
    public void onAvOtherPlatformResponse() {

    }

    @Override
    public void onAvResponse(QDAVCmd cmd) {

    }

    /**
     * Handles MeetReq and InviteNotify, whose body is the meeting JSON. The flow is: skip
     * self-created MeetReq, reject if a multi-call screen is already on top, drop if the current
     * user is not in "users", and otherwise open QDCallMultiActivity.
     */
    @Override
    public void onMeetingReceive(QDAVCmd cmd) {
        String name = cmd.getCmdName();
        if (name.equalsIgnoreCase("MeetReq") || name.equalsIgnoreCase("InviteNotify")) {
            JsonObject meetOrInviteCont = QDGson.getGson().fromJson(cmd.getBody(), JsonObject.class);
            String createUid = meetOrInviteCont.get("create_uid").getAsString();
            // Only a MeetReq created by the current user is skipped; an InviteNotify from the same
            // user still goes on.
            if (createUid.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId()) && cmd.getCmdName().equalsIgnoreCase("MeetReq")){
                // 屏蔽自己给自己发送的im会议邀请cmd
            }else {
                if (!(currentTopActivity() instanceof QDCallMultiActivity)){
                    // Gson deserialises the users array into a List through the TypeToken; Gson
                    // builds an ArrayList for List, which the cast further down depends on.
                    List<QDCallMember> users = QDGson.getGson().fromJson(meetOrInviteCont.get("users").getAsJsonArray().toString(), new TypeToken<List<QDCallMember>>() {}.getType());
                    boolean inGroup = false;
                    for (QDCallMember user : users) {
                        if (user.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                            inGroup = true;
                            break;
                        }
                    }
                    if (!inGroup) {
                        return;
                    }
                    Intent intent = new Intent(this,QDCallMultiActivity.class);
                    intent.putExtra("groupId",meetOrInviteCont.get("target_id").getAsString());
                    intent.putExtra("roomId",meetOrInviteCont.get("id").getAsString());
                    intent.putExtra("sipRoomId",meetOrInviteCont.get("md_room_id").getAsString());
                    // Passes the member whose id matches the sender; if none matches, the "user"
                    // extra is simply left out.
                    for (QDCallMember user : users) {
                        if (user.getId().equalsIgnoreCase(cmd.getSendID())) {
                            intent.putExtra("user",user);
                            break;
                        }
                    }
                    intent.putParcelableArrayListExtra("selectedUserList",(ArrayList<? extends Parcelable>) users);
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else {
                    // The reject is sent whether or not the current user is in the member list,
                    // because membership is checked only in the other branch.
                    QDClient.getInstance().getSelfManager().rejectMedia(meetOrInviteCont.get("id").getAsString(),1);
                }
            }
        }

    }

    /**
     * Same flow as onMeetingReceive, but the command name comes from the message content's
     * "cmdname" and the meeting JSON from getExtData. The inviter is matched by "operaid", and the
     * intent also carries isP2P.
     */
    @Override
    public void onP2PMeetingReceive(QDMessage message) {

        String msgContent = message.getContent();
        JsonObject callMsgInfo = QDGson.getGson().fromJson(msgContent, JsonObject.class);
        String type = callMsgInfo.get("cmdname").getAsString();

        if (type.equalsIgnoreCase("MeetReq") || type.equalsIgnoreCase("InviteNotify")) {
            JsonObject meetOrInviteCont = QDGson.getGson().fromJson(message.getExtData(), JsonObject.class);
            String createUid = meetOrInviteCont.get("create_uid").getAsString();
            if (createUid.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId()) && type.equalsIgnoreCase("MeetReq")) {

            }else {
                if (!(currentTopActivity() instanceof QDCallMultiActivity)) {
                    List<QDCallMember> users = QDGson.getGson().fromJson(meetOrInviteCont.get("users").getAsJsonArray().toString(), new TypeToken<List<QDCallMember>>() {
                    }.getType());
                    boolean inGroup = false;
                    for (QDCallMember user : users) {
                        if (user.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                            inGroup = true;
                            break;
                        }
                    }
                    if (!inGroup) {
                        return;
                    }
                    Intent intent = new Intent(this, QDCallMultiActivity.class);
                    intent.putExtra("groupId", meetOrInviteCont.get("target_id").getAsString());
                    intent.putExtra("roomId", meetOrInviteCont.get("id").getAsString());
                    intent.putExtra("sipRoomId", meetOrInviteCont.get("md_room_id").getAsString());
                    intent.putExtra("isP2P",true);
                    // isAudio is set only when media_type is 1; for any other value the extra is
                    // not added.
                    if (meetOrInviteCont.get("media_type").getAsInt() == 1){
                        intent.putExtra("isAudio",true);
                    }
                    for (QDCallMember user : users) {
                        if (user.getId().equalsIgnoreCase(callMsgInfo.get("operaid").getAsString())) {
                            intent.putExtra("user", user);
                            break;
                        }
                    }
                    intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) users);
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    QDClient.getInstance().getSelfManager().rejectMedia(meetOrInviteCont.get("id").getAsString(),1);
                }
            }
        }
    }

    private int readActivityCount() {
        return activityCount;
    }

    /**
     * Returns the value before the change; every caller ignores the return and reads the field
     * afterwards.
     */
    private int incrementActivityCount() {
        return activityCount++;
    }

    private int decrementActivityCount() {
        return activityCount--;
    }
}
