/*
 * Runs a group audio or video call screen. An outgoing call creates a meeting room through the
 * QDClient self manager. An incoming call shows the inviter and waits for Accept, while a join
 * request binds at once. When the room reply names a media server, a SIP account is bound,
 * LinphoneService is started and polled until ready, and the Linphone Core is configured; once
 * registration succeeds the core invites the room address. With no server the call is treated as
 * peer-to-peer and handed to QDAudioActivity, and the flags outgoing, joining, isP2P and
 * connected, set from the intent and server replies, choose each branch.
 */
package com.qd.teamwork.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDMeetingCallBack;
import com.eldanix.base.callback.QDMeetingCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDSoundHelper;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDCallMultiAdapter;
import com.qd.teamwork.entity.QDCallMember;
import com.qd.teamwork.service.LinphoneService;
import com.qd.teamwork.view.FlowLayout;
import com.qd.teamwork.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.linphone.core.AccountCreator;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.LogCollectionState;
import org.linphone.core.PayloadType;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;

import unnamed.FileUtils;
import unnamed.ImageLoader;
import com.google.gson.reflect.TypeToken;
import androidx.core.app.ActivityCompat;
import com.google.gson.JsonObject;

/**
 * Group call screen that is both the click handler for its controls and a QDMeetingCallBack
 * registered in onCreate and removed in onDestroy, so room notifications arrive here for as long
 * as the activity lives.
 */
@SuppressLint("NewApi")
public class QDCallMultiActivity extends QDBaseActivity implements View.OnClickListener,
        QDMeetingCallBack {
    public GridView memberGrid;
    public ImageView muteIcon;
    public ImageView cancelIcon;
    public ImageView acceptIcon;
    public ImageView silenceIcon;
    public LinearLayout muteLayout;
    public LinearLayout cancelLayout;
    public LinearLayout acceptLayout;
    public LinearLayout silenceLayout;
    public TextView nameText;
    public TextView countText;
    public TextView infoText;
    public TextView cancelText;
    public ImageView avatarIcon;
    public FlowLayout flowLayout;
    /**
     * Built with no looper argument during construction on the main thread, so work posted here,
     * such as configureCore from WaitForServiceThread, runs on the UI thread.
     */
    public Handler handler = new Handler();

    /**
     * Taken from LinphoneService in configureCore and null until then; mute and speaker clicks are
     * ignored while it is null.
     */
    public Core core;
    public View bottomView;

    /**
     * Read from the intent extra selectedUserList and never null-checked, so the extra is
     * required. On the grid path onCreate puts the current user at index 0, and createMeeting
     * depends on that.
     */
    public List<QDCallMember> members;
    public Group group;
    /**
     * True when this device started the call (intent extra isOut); it picks createMeeting at
     * start-up and delays the timer until someone joins.
     */
    public boolean outgoing;
    /**
     * Set once a room is created or a SIP account is bound; Cancel then hangs up instead of
     * rejecting, and onDestroy calls exitMedia.
     */
    public boolean connected;
    public boolean silenced;
    /**
     * True when entering a room that is already running (isJoin); the server is then told
     * joinMedia instead of agreeMedia.
     */
    public boolean joining;
    /**
     * True for a peer-to-peer room with no media server; SIP setup and SIP teardown are skipped
     * and the call goes to QDAudioActivity.
     */
    public boolean isP2P;
    public boolean audioCall;
    /**
     * Filled from the bind or create reply; a non-empty value makes onDestroy call unbindSipId,
     * and it is the input to buildSipPassword.
     */
    public String sipUserId;
    /**
     * SIP URI of the room, from the intent or the create reply, passed to interpretUrl once
     * registration succeeds.
     */
    public String sipRoomId;
    public String roomId;
    public String groupId;
    /**
     * Media server domain for the SIP account; createMeeting treats an empty value or "0" as a
     * peer-to-peer room.
     */
    public String serverAddress;

    public QDCallMultiAdapter adapter;
    public QDSoundHelper soundHelper;

    //====== 计时（已接通后的时长）相关 ======
    public int elapsedSeconds = 0;                  // 已通话秒数
    /**
     * Separate from handler so that onDestroy can remove the one-second tick without touching
     * other posted work.
     */
    public Handler timerHandler = new Handler();    // 计时用 Handler
    //======================================

    //====== 呼叫超时相关 ======
    public Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (isP2P) {
                QDClient.getInstance().getSelfManager().exitMedia(roomId);
            }
            finish();
        }
    };
    //======================================

    public final void bindSipAccount() {
        // Asks the server for a SIP identity; the JSON reply gives md_id (the SIP user) and
        // md_server (the domain), which startSipService needs before configureCore can register.
        QDClient.getInstance().getSelfManager().bindSipId(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                JsonObject jsonObject = QDGson.getGson().fromJson(response, JsonObject.class);
                sipUserId = jsonObject.get("md_id").getAsString();
                serverAddress = jsonObject.get("md_server").getAsString();
                // SIP start-up is asynchronous, so the server is told agree or join right away
                // while registration goes on, and the invite follows in coreListener.
                startSipService();
                connected = true;
                if (!joining) {
                    QDClient.getInstance().getSelfManager().agreeMedia(roomId);
                } else {
                    QDClient.getInstance().getSelfManager().joinMedia(roomId);
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Returns true only if RECORD_AUDIO is already granted. Otherwise it requests it with request
     * code 0 and returns false, and onRequestPermissionsResult later resumes the start-up flow.
     */
    public final boolean checkRecordPermission() {
        int getPermission;
        List<String> permissions = new ArrayList<>();
        getPermission = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
        if (getPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        String[] dangerousPermissions = permissions.toArray(new String[permissions.size()]);
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, dangerousPermissions,
                    0);
            return false;
        }
        return true;
    }

    /**
     * Ends media in priority order: the current call, otherwise a conference, otherwise all calls.
     * It then detaches coreListener so registration events no longer reach this finished activity,
     * and clears the video window handles.
     */
    public final void releaseCore() {
        if (core != null) {
            Call call = core.getCurrentCall();
            if (call != null) {
                call.terminate();
            } else if (core.isInConference()) {
                core.terminateConference();
            } else {
                core.terminateAllCalls();
            }
            core.removeListener(coreListener);
            core.setNativeVideoWindowId(null);
            core.setNativePreviewWindowId(null);
        }
    }

    /**
     * Creates the room on the server from the selected members. The reply decides between SIP and
     * peer-to-peer and arms the 30-second timeout.
     */
    public final void createMeeting() {
        Map<String, Object> params = new HashMap<>();
        // media_type is 1 for audio and 2 for video.
        params.put("media_type", audioCall ? 1 : 2);
        // Skips index 0, the current user placed there in onCreate, because the creator goes in
        // through the create_uid, create_uname and create_uavatar fields.
        List<QDCallMember> callMemberList = members.subList(1, members.size());
        params.put("members", QDGson.getGson().toJson(callMemberList));
        params.put("target_type", "group");
        params.put("target_id", groupId);
        params.put("platform", 5);
        params.put("create_uid", QDLoginInfo.getInstance().getUserId());
        params.put("create_uname", QDLoginInfo.getInstance().getUserName());
        params.put("create_uavatar", QDLoginInfo.getInstance().getUserIcon());
        QDClient.getInstance().getSelfManager().createMedia(params, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                connected = true;
                JsonObject jsonObject = QDGson.getGson().fromJson(response, JsonObject.class);
                roomId = jsonObject.get("id").getAsString();
                sipRoomId = jsonObject.get("md_room_id").getAsString();
                serverAddress = jsonObject.get("md_server").getAsString();
                sipUserId = jsonObject.get("create_mid").getAsString();
                // Example: md_server "0" or "" sets isP2P and starts no SIP service; any other
                // value starts the service and configureCore registers against it.
                if (TextUtils.isEmpty(serverAddress) || serverAddress.equalsIgnoreCase("0")) {
                    isP2P = true;
                } else {
                    startSipService();
                }
                // Posted on a view, so the timeout only runs while the view is attached;
                // JoinedNotify or the other room notifications remove it.
                cancelIcon.postDelayed(exitRunnable, 30000);
            }

            @Override
            public void onError(String message) {
                finish();
            }
        });
    }

    /**
     * Adds one 20 dp square avatar with rounded corners to the inviter's flow layout; the start
     * margin of 10 is in raw pixels, not dp.
     */
    public final void addAvatarView(QDCallMember callMember) {
        RoundedImageView roundedImageView = new RoundedImageView(context);
        roundedImageView.setCornerRadius(5);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().loadAvatar(context, callMember.getId(), callMember.getName(), callMember.getAvatar(),
                roundedImageView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FileUtils.dpToPx
                (context,
                        20),
                FileUtils.dpToPx
                        (context,
                                20));
        params.setMarginStart(10);
        roundedImageView.setLayoutParams(params);
        flowLayout.addView(roundedImageView);
    }

    /**
     * Keeps only members whose status is 0 or 1 and returns a new list; the input list is left
     * unchanged.
     */
    public final List<QDCallMember> filterOnlineMembers(List<QDCallMember> memberList) {
        List<QDCallMember> onlineMembers = new ArrayList<>();
        for (QDCallMember member : memberList) {
            if (member.getStatus() == 0 || member.getStatus() == 1) {
                onlineMembers.add(member);
            }
        }
        return onlineMembers;
    }

    /**
     * Builds "Qd" plus four digits, each being (ID digit + salt digit) mod 10. Example: ID "5678"
     * gives 5+1=6, 6+2=8, 7+3=10→0, 8+4=12→2, so "Qd6802". The ID needs at least four characters
     * and its first four must be decimal digits, or charAt or parseInt throws.
     */
    public final String buildSipPassword(String ssoID) {
        final String SALT = "1234";
        StringBuilder password = new StringBuilder()
                .append("Qd");

        for (int i = 0; i < 4; i++) {
            char ssoChar = ssoID.charAt(i);
            char saltChar = SALT.charAt(i);
            int sum = Integer.parseInt(String.valueOf(ssoChar)) + Integer.parseInt(String.valueOf(saltChar));
            if (sum >= 10) {
                sum -= 10;
            }
            password.append(sum);
        }

        return password.toString();
    }

    /**
     * Fits the Linphone Core to the current sipUserId and serverAddress. A fresh install creates a
     * TCP proxy config through an AccountCreator; an existing config has its auth info and
     * identity rewritten. Any exception ends in a log upload rather than a crash.
     */
    public final void configureCore() {
        try {
            core = LinphoneService.getCore();
            // Without a core nothing registers, so the room invite in coreListener never happens.
            if (core == null) {
                return;
            }
            // Added before any registration work so that the registration-state callback that
            // triggers the invite is not missed.
            core.addListener(coreListener);
            Factory.instance().enableLogCollection(LogCollectionState.Enabled);
            Factory.instance().setDebugMode(true, getResources().getString(R.string.app_name));
            ProxyConfig lpc = core.getDefaultProxyConfig();
            if (lpc == null) {
                // For SIP account creation init

                AccountCreator accountCreator = LinphoneService.getCore()
                        .createAccountCreator(null);

                // init config
                accountCreator.setUsername(sipUserId);
                accountCreator.setPassword(buildSipPassword(sipUserId));
                accountCreator.setDomain(serverAddress);
                accountCreator.setTransport(TransportType.Tcp);

                // The proxy config takes the username, password, domain and transport set on the
                // creator above and becomes the default, which starts registration.
                ProxyConfig cfg = accountCreator.createProxyConfig();

                core.setDefaultProxyConfig(cfg);

                core.setPreferredVideoDefinition(Factory.instance().createVideoDefinitionFromName("qvga"));

                // Logs every video codec and disables VP8, leaving the core to negotiate the other
                // enabled video codecs.
                for (final PayloadType pt : core.getVideoPayloadTypes()) {
                    Log.e("1111", "title is:" + pt.getMimeType() + ", enable is: " + pt.enabled());
                    if (pt.getMimeType().equalsIgnoreCase("VP8")) {
                        pt.enable(false);
                    }
                }

            } else { //更新authInfo
                // An earlier session left a proxy config, so its credentials are swapped for the
                // new SIP user. Clearing ha1 and the algorithm makes the new plain password the
                // one used.
                AuthInfo authInfo = lpc.findAuthInfo();
                if (authInfo != null) {
                    authInfo.setUsername(sipUserId);
                    authInfo.setHa1(null);
                    authInfo.setPassword(buildSipPassword(sipUserId));
                    authInfo.setAlgorithm(null);
                    if (core != null) {
                        core.addAuthInfo(authInfo);
                        // Re-registers with the updated credentials, which again drives
                        // onRegistrationStateChanged.
                        core.refreshRegisters();
                    }
                }
                // edit and done bracket the identity change so that the proxy config applies it as
                // one update.
                lpc.edit();
                Address addr = lpc.getIdentityAddress();
                if (addr != null) {
                    addr.setUsername(sipUserId);
                }
                lpc.setIdentityAddress(addr);
                lpc.done();
            }
        } catch (Exception e) {
            core.uploadLogCollection();
        }
    }

    /**
     * If the service is not running yet, it is started and a background thread waits for it;
     * otherwise the core is configured at once on the calling thread.
     */
    public final void startSipService() {
        if (!LinphoneService.isReady()) {
            startService(new Intent().setClass(this, LinphoneService.class));
            new WaitForServiceThread().start();
        } else {
            configureCore();
        }
    }

    /**
     * Polls LinphoneService.isReady every 30 ms with no upper limit, then hands configureCore to
     * the main-thread handler, since Core setup and the UI changes in its listener belong there.
     */
    public class WaitForServiceThread extends Thread {
        @Override
        public void run() {
            while (!LinphoneService.isReady()) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait with an unchecked exception, so configureCore is
                    // never posted.
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    configureCore();
                }
            });
        }
    }

    /**
     * Hands a peer-to-peer call to QDAudioActivity with the current user, room and call flags
     * (isMulti true) and closes this screen. Because isP2P is set, onDestroy then skips SIP
     * cleanup.
     */
    public final void openAudioActivity() {
        QDUser qdUser = new QDUser();
        qdUser.setId(QDLoginInfo.getInstance().getUserId());
        qdUser.setName(QDLoginInfo.getInstance().getUserName());
        qdUser.setAvatar(QDLoginInfo.getInstance().getUserIcon());
        Intent intent = new Intent(context, QDAudioActivity.class);
        intent.putExtra("user", qdUser);
        intent.putExtra("roomId", roomId);
        intent.putExtra("isOut", outgoing);
        intent.putExtra("isAudio", audioCall);
        intent.putExtra("isMulti", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Adds one second, shows the total and reschedules itself every 1000 ms until onDestroy
     * removes it. Example: elapsedSeconds 65 is passed to formatDuration as 65000 ms.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            tvTitleName.setText(FileUtils.formatDuration(elapsedSeconds * 1000L));
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Watches the Linphone Core: a successful registration places the room call and switches the
     * UI to in-call controls, and a failed one closes the screen.
     */
    public CoreListenerStub coreListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            super.onCallStateChanged(core, call, state, message);
            QDLog.e("111", "22222");
        }

        @Override
        public void onRegistrationStateChanged(Core core,
                                               ProxyConfig cfg, RegistrationState cstate, String
                                                       message) {
            super.onRegistrationStateChanged(core, cfg, cstate, message);
            if (cstate == RegistrationState.Ok) {
                Log.e("11111", "connect success");
                // Registration is the point at which the core can place calls, so the room URI is
                // only resolved and invited here.
                Address address = QDCallMultiActivity.this.core.interpretUrl(sipRoomId);
                QDCallMultiActivity.this.core.inviteAddress(address);
                cancelText.setText(R.string.av_hang_up);
                acceptLayout.setVisibility(View.GONE);
                muteLayout.setVisibility(View.VISIBLE);
                silenceLayout.setVisibility(View.VISIBLE);
                // Speaker mode is set 2.5 seconds later, after the call has had time to start its
                // audio, using the current silenced flag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.setSpeakerMode(context, silenced);
                    }
                }, 2500);
                //计时部分
                if (!outgoing && !timerHandler.hasCallbacks(timerRunnable)) {
                    elapsedSeconds++;
                    tvTitleName.setText(FileUtils.formatDuration(elapsedSeconds * 1000L));
                    timerHandler.postDelayed(timerRunnable, 1000);
                }
            } else if (cstate == RegistrationState.Failed) {
                QDUtil.showToast(context, "Connect Failed:" + message);
                finish();
            }
        }
    };

    /**
     * Binds views and sets the button layout by role: outgoing shows Cancel, joining shows Hang
     * up, and incoming shows Refuse and Accept over the inviter card.
     */
    public final void initView() {
        memberGrid = findViewById(R.id.grid_view);
        bottomView = findViewById(R.id.view_bottom);
        muteIcon = bottomView.findViewById(R.id.iv_mute);
        cancelIcon = bottomView.findViewById(R.id.iv_cancel);
        acceptIcon = bottomView.findViewById(R.id.iv_accept);
        silenceIcon = bottomView.findViewById(R.id.iv_silence);
        muteLayout = bottomView.findViewById(R.id.ll_mute);
        cancelLayout = bottomView.findViewById(R.id.ll_cancel);
        acceptLayout = bottomView.findViewById(R.id.ll_accept);
        silenceLayout = bottomView.findViewById(R.id.ll_silence);
        cancelText = bottomView.findViewById(R.id.tv_cancel);
        flowLayout = findViewById(R.id.flow_layout);
        nameText = findViewById(R.id.tv_name);
        countText = findViewById(R.id.tv_count);
        infoText = findViewById(R.id.tv_info);
        avatarIcon = findViewById(R.id.iv_icon);
        group = findViewById(R.id.group);
        silenceIcon.setImageResource(R.mipmap.ic_silence_unselected);
        cancelLayout.setVisibility(View.VISIBLE);
        if (outgoing || joining) {
            if (outgoing) {
                cancelText.setText(R.string.str_cancel);
            } else {
                cancelText.setText(R.string.av_hang_up);
            }
        } else {
            memberGrid.setVisibility(View.GONE);
            group.setVisibility(View.VISIBLE);
            cancelText.setText(R.string.str_refuse);
            acceptLayout.setVisibility(View.VISIBLE);
            // When the inviter extra is missing, the member grid is shown in place of the inviter
            // card.
            QDCallMember user = getIntent().getParcelableExtra("user");
            if (user != null) {
                ImageLoader.getInstance().loadAvatar(context, user.getId(), user.getName(), user.getAvatar(),
                        avatarIcon);
                nameText.setText(user.getName());
            } else {
                memberGrid.setVisibility(View.VISIBLE);
                group.setVisibility(View.GONE);
            }
        }
        cancelIcon.setOnClickListener(this);
        acceptIcon.setOnClickListener(this);
        muteIcon.setOnClickListener(this);
        silenceIcon.setOnClickListener(this);
        ivTitleRight.setOnClickListener(this);
    }

    /**
     * Request code 1000 matches the member picker opened from the title button; the chosen users
     * are sent to the room as JSON.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            if (data != null) {
                ArrayList<QDCallMember> lastSelectedUserList = data.getParcelableArrayListExtra
                        ("selectedUserList");
                QDClient.getInstance().getSelfManager().inviteMembers(roomId,
                        QDGson.getGson().toJson(lastSelectedUserList));
            }
        }
    }

    /**
     * Dispatches the four call buttons and the add-member title button by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_mute) {
            if (core == null) {
                return;
            }
            // Flips the microphone, then reads the new state back to pick the icon.
            core.setMicEnabled(!core.isMicEnabled());
            if (core.isMicEnabled()) {
                muteIcon.setImageResource(R.mipmap.ic_mute_selected);
            } else {
                muteIcon.setImageResource(R.mipmap.ic_mute_unselected);
            }
        } else if (v.getId() == R.id.iv_silence) {
            if (core == null) {
                return;
            }
            // Toggles silenced, swaps the icon and applies the new value through setSpeakerMode.
            if (silenced) {
                silenced = false;
                silenceIcon.setImageResource(R.mipmap.ic_silence_selected);
            } else {
                silenced = true;
                silenceIcon.setImageResource(R.mipmap.ic_silence_unselected);
            }
            FileUtils.setSpeakerMode(context, silenced);
        } else if (v.getId() == R.id.iv_accept) {
            group.setVisibility(View.GONE);
            memberGrid.setVisibility(View.VISIBLE);
            if (isP2P) {
                if (!joining) {
                    QDClient.getInstance().getSelfManager().agreeMedia(roomId);
                } else {
                    QDClient.getInstance().getSelfManager().joinMedia(roomId);
                }
                openAudioActivity();
            } else {
                bindSipAccount();
            }
        } else if (v.getId() == R.id.iv_cancel) {
            // Once connected, Cancel leaves and closes; a SIP room's exitMedia is sent in
            // onDestroy instead. An unconnected incoming call is rejected with reason 2, and an
            // unconnected outgoing call ignores the tap.
            if (connected) {
                if (isP2P) {
                    QDClient.getInstance().getSelfManager().exitMedia(roomId);
                }
                finish();
            } else if (!outgoing) {
                QDClient.getInstance().getSelfManager().rejectMedia(roomId,
                        2);
                finish();

            }
        } else if (v.getId() == R.id.iv_title_right) {
            // Members already shown are passed as banIdList so the picker can exclude them; idList
            // is created as an ArrayList, so the cast holds.
            List<String> idList = new ArrayList<>();
            for (QDCallMember member : adapter.getMembers()) {
                idList.add(member.getId());
            }
            Intent intent = new Intent(context, QDCallMultiMemberActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putStringArrayListExtra("banIdList", (ArrayList<String>) idList);
            intent.putExtra("isFromCall", true);
            startActivityForResult(intent, 1000);
        }
    }

    /******************************* Activity Methods *******************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the call role and room data from the intent, builds the member grid or the invite
        // card, then starts the call once microphone permission is held.
        super.onCreate(savedInstanceState);
        // Lets the call screen show over the lock screen and keeps the display on while it is
        // open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_call_multi);
        // Starts as true, so the first speaker toggle sets it to false.
        silenced = true;
        initTitleView();
        viewTitle.setBackgroundColor(Color.TRANSPARENT);
        tvTitleBack.setVisibility(View.GONE);
        tvTitleName.setText(R.string.waiting_for_connect);
        ivTitleRight.setImageResource(R.mipmap.ic_add);
        ivTitleRight.setVisibility(View.VISIBLE);
        members = getIntent().getParcelableArrayListExtra("selectedUserList");
        groupId = getIntent().getStringExtra("groupId");
        outgoing = getIntent().getBooleanExtra("isOut", false);
        joining = getIntent().getBooleanExtra("isJoin", false);
        isP2P = getIntent().getBooleanExtra("isP2P", false);
        audioCall = getIntent().getBooleanExtra("isAudio", false);
        roomId = getIntent().getStringExtra("roomId");
        sipRoomId = getIntent().getStringExtra("sipRoomId");
        initView();
        // Every outgoing call and every SIP room uses the member grid; only an incoming
        // peer-to-peer invite shows the inviter card with ringing.
        if (outgoing || !isP2P) {
            adapter = new QDCallMultiAdapter(context);
            QDCallMember callMember = new QDCallMember();
            callMember.setAvatar(QDLoginInfo.getInstance().getUserIcon());
            callMember.setId(QDLoginInfo.getInstance().getUserId());
            callMember.setName(QDLoginInfo.getInstance().getUserName());
            callMember.setStatus(1);
            // an incoming call's room list already holds this user (as invited): the joined entry replaces it
            for (int i = members.size() - 1; i >= 0; i--) {
                // Walking from the end means a removal does not shift indexes still to be visited;
                // every entry matching the current user's id, ignoring case, is dropped.
                if (members.get(i).getId().equalsIgnoreCase(callMember.getId())) {
                    members.remove(i);
                }
            }
            // Index 0 must be the current user, because createMeeting sends members from index 1
            // onward.
            members.add(0, callMember);
            memberGrid.setAdapter(adapter);
            adapter.setMembers(filterOnlineMembers(members));
        } else {
            soundHelper = new QDSoundHelper(context, 0);
            if (audioCall) {
                infoText.setText(R.string.invite_you_to_audio_call);
            } else {
                infoText.setText(R.string.invite_you_to_video_call);
            }
            // Assumes the current user is in the list; for example, four members show a count of
            // 3.
            countText.setText(getString(R.string.other_call_member_count, "" + (members.size()
                    - 1)));
            for (QDCallMember user : members) {
                if (user.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    continue;
                }
                addAvatarView(user);
            }
        }
        // An incoming call that is not a join waits for Accept; without permission,
        // onRequestPermissionsResult repeats this branch.
        if (checkRecordPermission()) {
            if (outgoing) {
                createMeeting();
            } else {
                if (joining) {
                    bindSipAccount();
                }
            }
        }
        QDMeetingCallBackManager.getInstance().addCallBack(this);
    }


    @Override
    public void onDestroy() {
        // Stops the duration tick and the ringing before releasing media.
        super.onDestroy();
        timerHandler.removeCallbacks(timerRunnable);
        if (soundHelper != null) {
            soundHelper.stopAll();
        }
        // SIP teardown: the core is released first, then the SIP identity is unbound if one was
        // bound, then the room is left if a call was connected.
        if (!isP2P) {
            releaseCore();
            if (!TextUtils.isEmpty(sipUserId)) {
                QDClient.getInstance().getSelfManager().unbindSipId();
            }
            if (connected) {
                QDClient.getInstance().getSelfManager().exitMedia(roomId);
            }
        }
        // Restores speaker mode to the SDK's hook setting so the next screen does not inherit this
        // call's choice.
        FileUtils.setSpeakerMode(context, QDSDKConfig.getInstance().isHaveHook());
        QDMeetingCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onMeetingReceive(QDAVCmd avCmd) {
        String indCmd = avCmd.getCmdName();
        JsonObject jsonObject = QDGson.getGson().fromJson(avCmd.getBody(), JsonObject.class);
        if (indCmd.equalsIgnoreCase("MeetClose")) {
            finish();
        } else if (indCmd.equalsIgnoreCase("LeavedNotify") || indCmd
                .equalsIgnoreCase("JoinedNotify") || indCmd.equalsIgnoreCase
                ("RejectNotify")) {
            List<QDCallMember> callMemberList = QDGson.getGson().fromJson(jsonObject.get("users").getAsJsonArray()
                    .toString(), new TypeToken<List<QDCallMember>>() {
            }.getType());
            // Any member change means the call is live, so the 30-second timeout is cancelled.
            cancelText.removeCallbacks(exitRunnable);
            adapter.setMembers(filterOnlineMembers(callMemberList));
            // The caller's timer starts on the first join; hasCallbacks ignores later JoinedNotify
            // messages.
            if (indCmd.equalsIgnoreCase("JoinedNotify") && outgoing && !timerHandler.hasCallbacks(timerRunnable)) {
                elapsedSeconds++;
                tvTitleName.setText(FileUtils.formatDuration(elapsedSeconds * 1000L));
                timerHandler.postDelayed(timerRunnable, 1000);
            }
        }
    }

    @Override
    public void onP2PMeetingReceive(QDMessage message) {
        String content = message.getContent();
        String indCmd = QDGson.getGson().fromJson(content, JsonObject.class).get("cmdname").getAsString();
        JsonObject jsonObject = QDGson.getGson().fromJson(message.getExtData(), JsonObject.class);
        if (indCmd.equalsIgnoreCase("MeetClose")) {
            finish();
        } else if (indCmd.equalsIgnoreCase("JoinedNotify")) {
            // Only the caller reacts to a join, by cancelling the timeout and moving to
            // QDAudioActivity.
            if (outgoing) {
                cancelIcon.removeCallbacks(exitRunnable);
                openAudioActivity();
            }
        } else if (indCmd.equalsIgnoreCase("RejectNotify")) {
            List<QDCallMember> callMemberList = QDGson.getGson().fromJson(jsonObject.get("users").getAsJsonArray()
                    .toString(), new TypeToken<List<QDCallMember>>() {
            }.getType());
            // A users list with one entry closes the call; larger lists refresh the grid if one
            // exists, and the incoming invite card has none.
            if (callMemberList.size() == 1) {
                finish();
            } else if (adapter != null) {
                adapter.setMembers(filterOnlineMembers(callMemberList));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            QDLog.i("QDCallActivity", "[Permission] " + permissions[i] + " is " +
                    (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (outgoing) {
                createMeeting();
            } else if (joining) {
                bindSipAccount();
            }
        }
    }
}
