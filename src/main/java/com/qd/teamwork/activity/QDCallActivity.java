/*
 * Runs one audio or video call screen, for calls both placed and received, by pairing the app's
 * signalling client with a Linphone SIP core. Signalling (doAVCall, replyAVCall, doAVHangUp and
 * the QDAvCallBack events) settles the SIP ids and server for the call. startCallService then gets
 * the core from LinphoneService, configureCore registers the account, and the core listener places
 * or auto-accepts the SIP call once registration succeeds. The fields connected, ended, avCmd and
 * the SIP ids carry the state that hangUp, onDestroy and the callbacks read. Most endings go
 * through finishWithMessage, which broadcasts a summary message and closes the activity.
 */
package com.qd.teamwork.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDAvCallBack;
import com.eldanix.base.callback.QDAvCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.callback.QDUserInfoCallBack;
import com.eldanix.base.callback.QDUserInfoCallBackManager;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDSoundHelper;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.service.LinphoneService;

import java.util.ArrayList;
import java.util.List;

import org.linphone.core.AccountCreator;
import org.linphone.core.Address;
import org.linphone.core.AudioDevice;
import org.linphone.core.AuthInfo;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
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
import unnamed.MultiClickListener;
import androidx.core.app.ActivityCompat;
import unnamed.CameraPreview;
import com.google.gson.JsonObject;

/**
 * Serves as both a user-info and an AV callback; onCreate registers it with both managers and
 * onDestroy removes it, so events only arrive while the screen exists.
 */
public class QDCallActivity extends AppCompatActivity implements QDUserInfoCallBack, QDAvCallBack {
    public Context context;


    public Handler mainHandler;
    public QDUser user;
    public String userId;
    /**
     * Both direction flags come from the intent extras "isVideo" and "isOut" in onCreate and
     * choose which holder views and buttons are shown.
     */
    public boolean isVideo;
    public boolean isOutgoing;// true:出去
    public QDSoundHelper soundHelper;
    /**
     * Set when a final message has been broadcast or the call was handled on another platform;
     * onDestroy checks it so it does not send a second hang-up or refusal.
     */
    public boolean ended;
    /**
     * Signalling command for this call: read from the intent in onCreate, replaced by doAVCall's
     * result when calling out, and used for its guid in hang-ups and as the carrier of the SIP
     * details when replying.
     */
    public QDAVCmd avCmd;
    /**
     * Runs timeoutTask 40 seconds after onCreate unless a SIP connection or incoming SIP call
     * removes it first.
     */
    public Handler timeoutHandler = new Handler();
    /**
     * True from showConnectedUi until endConnectedCall; hangUp, the buttons and onDestroy all
     * branch on it.
     */
    public boolean connected;
    /**
     * Wall-clock start of the connected phase, used both by the on-screen timer and by the
     * duration in the final message.
     */
    public long callStartTime;
    public TextureView remoteView;
    public TextureView localView;
    public CameraPreview videoHelper;
    public View audioCallingView;
    public ImageView closeView;
    public ImageView avatarView;
    public TextView nameView;
    public TextView infoView;
    public TextView timeView;
    public View bottomView;
    public TextView cancelTextView;
    //底部图标
    public ImageView muteIcon;
    public ImageView cancelIcon;
    public ImageView acceptIcon;
    public ImageView silenceIcon;
    public ImageView switchIcon;
    //底部内容菜单
    public LinearLayout muteLayout;
    public LinearLayout cancelLayout;
    public LinearLayout acceptLayout;
    public LinearLayout silenceLayout;
    public LinearLayout switchLayout;
    /**
     * Own SIP user name, the remote SIP user name and the SIP domain; filled either by
     * requestSipId (answering side) or by onAvResponse (calling side).
     */
    public String sipId;
    public String sipServer;
    public String toSipId;// 被叫人id
    //控制core
    public Core core;
    /**
     * Posts timerRunnable once per second while connected.
     */
    public Handler timerHandler;

    //拖拽
    public float dragOffsetX;
    public float dragOffsetY;
    public View videoCallingView;


    /**
     * Switches the screen to the in-call layout when the SIP call connects. For video it hides the
     * caller info and frees the camera preview so the core can render into the same TextureViews.
     * It also lets the small local preview be dragged.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void showConnectedUi() {
        connected = true;
        callStartTime = System.currentTimeMillis();

        cancelTextView.setText(R.string.av_hang_up);
        if (isVideo) {
            if (!isOutgoing) {
                acceptLayout.setVisibility(View.GONE);
            }
            muteLayout.setVisibility(View.VISIBLE);
            switchLayout.setVisibility(View.VISIBLE);


            videoCallingView.setBackgroundColor(Color.TRANSPARENT);
            infoView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);

            releaseVideoHelper();

            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Sizes the remote texture to the full screen in pixels before the core is given it as
            // its video window.
            remoteView.getSurfaceTexture().setDefaultBufferSize(metrics.widthPixels, metrics.heightPixels);
            localView.setVisibility(View.VISIBLE);
            core.setNativeVideoWindowId(remoteView);
            core.setNativePreviewWindowId(localView);

            localView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return handleDrag(localView, event);
                }
            });
        } else {
            if (!isOutgoing) {
                acceptLayout.setVisibility(View.GONE);
                muteLayout.setVisibility(View.VISIBLE);
                silenceLayout.setVisibility(View.VISIBLE);
            }

            videoCallingView.setBackgroundColor(Color.TRANSPARENT);
            infoView.setVisibility(View.GONE);
        }

        // The first tick is one second after connecting; each tick reschedules itself.
        timerHandler.postDelayed(timerRunnable, 1000);
    }


    /**
     * Returns true only when both microphone and camera are already granted; otherwise it asks for
     * the missing ones with request code 0, returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public final boolean requestCallPermissions() {
        List<String> permissionsList = new ArrayList<>();
        int recordAudio = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
        int camera = getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName());

        if (recordAudio != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (camera != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.CAMERA);
        }

        //申请
        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), 0);
            return false;
        }
        return true;
    }

    /**
     * Closes the pre-call camera preview and drops the reference so a second call does nothing.
     */
    public final void releaseVideoHelper() {
        if (videoHelper != null) {
            videoHelper.closeCamera();
            videoHelper = null;
        }
    }

    /**
     * 释放 core
     */
    public final void releaseCore() {
        // Ends whatever the shared core is running: the current call, else a conference, else all
        // calls. It then detaches this activity's listener and views so the core, which outlives
        // the activity, keeps no reference to them.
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

    public final void requestSipId() {
        // Service type 2 asks for a video SIP id and 1 for an audio one.
        int md_service_type = isVideo ? 2 : 1;
        QDClient.getInstance().getSelfManager().createSipId(userId, user.getName(), md_service_type, new QDResultCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                // The server reply is JSON holding this side's id in from_md_id, the caller's in
                // to_md_id and the server in md_server; any missing key throws and leads to
                // hangUp.
                JsonObject object = QDGson.getGson().fromJson(result, JsonObject.class);
                try {
                    sipId = object.get("from_md_id").getAsString();
                    toSipId = object.get("to_md_id").getAsString();
                    sipServer = object.get("md_server").getAsString();

                    startCallService();
                } catch (Exception e) {
                    e.printStackTrace();
                    hangUp();
                }
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
                //挂断
                hangUp();
            }
        });
    }

    /**
     * Marks the call as ended and stops the ringtone. It then broadcasts the summary message under
     * the "com.qd.eldanix.avend" action before closing the screen.
     */
    public final void finishWithMessage(QDMessage message) {
        ended = true;
        stopAllSounds();

        Intent intent = new Intent("com.qd.eldanix.avend");
        intent.putExtra("message", message);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Derives the SIP password from the id; the first four characters of the id must be decimal
     * digits, otherwise parsing or indexing throws.
     */
    public final String buildSipPassword(String id) {
        StringBuilder pwd = new StringBuilder();
        pwd.append("Qd");
        String key = "1234";
        for (int i = 0; i < 4; i++) {
            char ch1 = id.charAt(i);
            char ch2 = key.charAt(i);
            int data1 = Integer.parseInt(String.valueOf(ch1));
            int data2 = Integer.parseInt(String.valueOf(ch2));
            int sum = data1 + data2;
            if (sum >= 10) {
                sum = sum - 10;
            }
            pwd.append(sum);
        }
        return pwd.toString();
    }

    /**
     * Ends the call in whatever phase it is in. Once connected it ends the SIP call and posts a
     * duration message. Before that, the caller cancels and the receiver refuses through
     * signalling, and the matching cancel or refuse message is broadcast.
     */
    public final void hangUp() {
        if (connected) {
            if (core.getCallsNb() > 0) {
                Call call = core.getCurrentCall();
                if (call == null) {
                    // With calls present but none current, the first call in the core's list is
                    // ended instead.
                    call = core.getCalls()[0];
                }

                call.terminate();
            }
            endConnectedCall();
        } else {
            String content;
            if (isOutgoing) {
                // An outgoing call without a command was never signalled, so the screen just
                // closes; setting ended keeps onDestroy from sending a hang-up.
                if (avCmd == null) {
                    ended = true;
                    stopAllSounds();
                    finish();
                    return;
                }
                QDClient.getInstance().doAVHangUp(avCmd.getGuid(), user, isVideo, "");
                content = getResources().getString(R.string.av_self_cancel);
            } else {
                // A reply code of 0 refuses the invitation; onRegistrationStateChanged sends 1 to
                // accept it.
                QDClient.getInstance().replyAVCall(avCmd, userId, isVideo, "", 0);
                content = getResources().getString(R.string.av_self_refuse);
            }

            QDMessage message = QDClient.getInstance().createAVMessage(userId, user.getName(), user.getAvatar(), content, isVideo, isOutgoing);
            finishWithMessage(message);
        }


    }

    //初始控件
    public final void initView() {
        // Inflates the shared controls for the chosen call type and sets which bottom buttons show
        // before the call starts.
        remoteView = findViewById(R.id.remote_view);
        localView = findViewById(R.id.local_view);


        audioCallingView = findViewById(R.id.view_audio_calling);
        videoCallingView = findViewById(R.id.view_video_calling);

        // The audio or video holder must run first because it assigns bottomView, closeView and
        // the other shared fields used below.
        if (isVideo) {
            initVideoViews();
        } else {
            initAudioViews();
            remoteView.setVisibility(View.GONE);
        }

        // Replaces the timeView set by the holder, so the connecting text and the running timer
        // appear in the bottom bar's info text.
        timeView = bottomView.findViewById(R.id.tv_info);
        cancelTextView = bottomView.findViewById(R.id.tv_cancel);
        // icons
        muteIcon = bottomView.findViewById(R.id.iv_mute);
        cancelIcon = bottomView.findViewById(R.id.iv_cancel);
        acceptIcon = bottomView.findViewById(R.id.iv_accept);
        silenceIcon = bottomView.findViewById(R.id.iv_silence);
        switchIcon = bottomView.findViewById(R.id.iv_switch);

        //menus
        muteLayout = bottomView.findViewById(R.id.ll_mute);
        cancelLayout = bottomView.findViewById(R.id.ll_cancel);
        acceptLayout = bottomView.findViewById(R.id.ll_accept);
        silenceLayout = bottomView.findViewById(R.id.ll_silence);
        switchLayout = bottomView.findViewById(R.id.ll_switch);

        // Before connecting, a caller sees cancel (plus mute and speaker for audio) and a receiver
        // sees refuse and accept; showConnectedUi and the accept button change this later.
        if (isVideo) {
            if (isOutgoing) {
                cancelLayout.setVisibility(View.VISIBLE);
                cancelTextView.setText(R.string.str_cancel);
            } else {
                cancelLayout.setVisibility(View.VISIBLE);
                acceptLayout.setVisibility(View.VISIBLE);
                cancelTextView.setText(R.string.str_refuse);
            }
        } else {
            silenceIcon.setImageResource(R.mipmap.ic_silence_unselected);

            if (isOutgoing) {
                muteLayout.setVisibility(View.VISIBLE);
                cancelLayout.setVisibility(View.VISIBLE);
                silenceLayout.setVisibility(View.VISIBLE);
                cancelTextView.setText(R.string.str_cancel);
            } else {
                cancelLayout.setVisibility(View.VISIBLE);
                acceptLayout.setVisibility(View.VISIBLE);
                cancelTextView.setText(R.string.str_refuse);
            }
        }

        // The close button behaves like back, which hangs up.
        closeView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Only acts while connected and clears the flag first, because the core reports both End and
     * Released for one call and only one message should be posted. Example: started at 10,000 ms
     * and ended at 75,000 ms, the duration passed to the formatter is 65,000 ms.
     */
    public final void endConnectedCall() {
        if (connected) {
            connected = false;

            long endTime = System.currentTimeMillis();
            String format = getResources().getString(R.string.call_time);
            String content = String.format(format, FileUtils.formatDuration(endTime - callStartTime));

            QDMessage message = QDClient.getInstance()
                    .createAVMessage(user.getId(), user.getName(), user.getAvatar(), content, isVideo, isOutgoing);
            finishWithMessage(message);
        }
    }

    //音频holder
    public final void initAudioViews() {
        // Shows the audio layout and points the shared view fields at its children.
        audioCallingView.setVisibility(View.VISIBLE);

        closeView = audioCallingView.findViewById(R.id.iv_close);
        avatarView = audioCallingView.findViewById(R.id.iv_icon);
        nameView = audioCallingView.findViewById(R.id.tv_name);
        infoView = audioCallingView.findViewById(R.id.tv_info);
        timeView = audioCallingView.findViewById(R.id.tv_time);
        bottomView = audioCallingView.findViewById(R.id.view_bottom);

        // Incoming calls get a semi-transparent black background over the content behind.
        if (!isOutgoing) {
            audioCallingView.setBackgroundColor(Color.parseColor("#99000000"));
        }
    }

    //视频holder
    public final void initVideoViews() {
        // Same as initAudioViews but for the video layout; showConnectedUi later makes its
        // background transparent so the video shows through.
        videoCallingView.setVisibility(View.VISIBLE);

        closeView = videoCallingView.findViewById(R.id.iv_close);
        avatarView = videoCallingView.findViewById(R.id.iv_icon);
        nameView = videoCallingView.findViewById(R.id.tv_name);
        infoView = videoCallingView.findViewById(R.id.tv_info);
        timeView = videoCallingView.findViewById(R.id.tv_time);
        bottomView = videoCallingView.findViewById(R.id.view_bottom);

        if (!isOutgoing) {
            videoCallingView.setBackgroundColor(Color.parseColor("#99000000"));
        }
    }

    /**
     * Gets the service's core, attaches the listener and sets up the SIP account; the listener's
     * registration callback drives the next step. A missing core ends the call at once.
     */
    public final void configureCore() {
        try {
            core = LinphoneService.getCore();
            if (core == null) {
                hangUp();
                return;
            }

            core.addListener(coreListener);
            Factory.instance().enableLogCollection(LogCollectionState.Enabled);
            Factory.instance().setDebugMode(true, getResources().getString(R.string.app_name));

            // Without a default account a new one is made over TCP for sipId at sipServer. With
            // one, its credentials and identity are rewritten to the new sipId and registration is
            // refreshed.
            ProxyConfig proxyConfig = core.getDefaultProxyConfig();
            if (proxyConfig == null) {
                AccountCreator accountCreator = LinphoneService.getCore().createAccountCreator(null);

                accountCreator.setUsername(sipId);
                accountCreator.setPassword(buildSipPassword(sipId));
                accountCreator.setDomain(sipServer);
                accountCreator.setTransport(TransportType.Tcp);

                ProxyConfig cfg = accountCreator.createProxyConfig();
                core.setDefaultProxyConfig(cfg);

                // New accounts also prefer QVGA video and turn on any VP8 payload that is
                // disabled.
                core.setPreferredVideoDefinition(Factory.instance().createVideoDefinitionFromName("qvga"));
                for (PayloadType pt : core.getVideoPayloadTypes()) {
                    Log.e("1111", "title is:" + pt.getMimeType() + ", enable is: " + pt.enabled());
                    if (pt.getMimeType().equalsIgnoreCase("VP8") && !pt.enabled()) {
                        pt.enable(true);
                    }
                }
            } else {
                AuthInfo authInfo = proxyConfig.findAuthInfo();
                if (authInfo != null) {
                    authInfo.setUsername(sipId);
                    // Clearing the stored hash and algorithm makes the new plain password the one
                    // used for authentication.
                    authInfo.setHa1(null);
                    authInfo.setPassword(buildSipPassword(sipId));
                    authInfo.setAlgorithm(null);

                    if (core != null) {
                        core.addAuthInfo(authInfo);
                        core.refreshRegisters();
                    }
                }

                // Identity changes on an existing account are wrapped between edit and done so
                // they are applied together.
                proxyConfig.edit();

                Address address = proxyConfig.getIdentityAddress();
                if (address != null) {
                    address.setUsername(sipId);
                }
                proxyConfig.setIdentityAddress(address);
                proxyConfig.done();
            }
        } catch (Exception e) {
            // On any setup error the collected core logs are uploaded; the call itself is not
            // ended here.
            core.uploadLogCollection();
        }
    }

    /**
     * Moves the view with the finger: with the view at x 100 and a touch at raw x 150 the offset
     * is -50, so a move to raw x 220 places it at x 170. Returning true on down and move keeps the
     * gesture; other actions return false.
     */
    public final boolean handleDrag(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragOffsetX = view.getX() - motionEvent.getRawX();
                dragOffsetY = view.getY() - motionEvent.getRawY();

                break;

            case MotionEvent.ACTION_MOVE:
                view.animate()
                        .x(motionEvent.getRawX() + dragOffsetX)
                        .y(motionEvent.getRawY() + dragOffsetY)
                        .setDuration(0)
                        .start();

                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Shows a local camera preview in remoteView before the call connects; showConnectedUi
     * releases it.
     */
    public final void startVideoHelper() {
        videoHelper = new CameraPreview(this, remoteView);
        videoHelper.registerTextureListener();
    }

    /**
     * If the service is not running yet it is started and a background thread waits for it before
     * configureCore; otherwise configuration runs at once.
     */
    public final void startCallService() {

        if (!LinphoneService.isReady()) {
            startService(new Intent(this, LinphoneService.class));
            new ServiceWaitThread().start();
        } else {
            configureCore();
        }
    }

    /**
     * Fills in the avatar and name; for a caller this is also where the call invitation is sent,
     * so it runs only once the user record is known, from onCreate or onGetUserInfo.
     */
    public final void showCallerInfo() {
        ImageLoader.getInstance().loadAvatar(this, userId, user.getName(), user.getAvatar(), avatarView);

        nameView.setText(user.getName());

        if (isOutgoing) {
            infoView.setText(R.string.waiting_for_other_to_accept);
            avCmd = QDClient.getInstance().doAVCall(user, isVideo, "", "");
        } else {
            if (isVideo) {
                infoView.setText(R.string.invite_you_to_video_call);
            } else {
                infoView.setText(R.string.invite_you_to_audio_call);
            }
        }
    }

    /**
     * Safe to call with no sound helper, which is the case for outgoing calls.
     */
    public final void stopAllSounds() {
        if (soundHelper != null) {
            soundHelper.stopAll();
        }
    }

    /**
     * Shows elapsed time as minutes and seconds with two-digit padding: 125 seconds gives min 2
     * and sec 5, shown as "02 : 05"; minutes above 99 simply grow wider.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            long current = System.currentTimeMillis();
            int sec = (int) ((current - callStartTime) / 1000);

            int min = sec / 60;
            sec = sec % 60;

            String timeText = "";
            if (min < 10) {
                timeText += "0" + min + " : ";
            } else {
                timeText += min + " : ";
            }
            if (sec < 10) {
                timeText += "0" + sec;
            } else {
                timeText += sec;
            }

            timeView.setText(timeText);
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Runs on the answering side after accept: shows the connecting text and asks the server for
     * SIP ids, which leads to registration and the reply to the caller.
     */
    public final void showConnecting() {
        timeView.setText(R.string.str_connecting);

        requestSipId();
    }

    /**
     * Switch back or front camera
     */
    public void switchCamera() {
        // Picks the first camera that is neither the current one nor the static-picture device;
        // with no other camera the device stays the same.
        if (core == null) {
            return;
        }
        String currentDevice = core.getVideoDevice();
        org.linphone.core.tools.Log.i("[Call Manager] Current camera device is " + currentDevice);

        for (String camera : core.getVideoDevicesList()) {
            if (!camera.equals(currentDevice) && !camera.equals("StaticImage: Static picture")) {
                org.linphone.core.tools.Log.i("[Call Manager] New camera device will be " + camera);
                core.setVideoDevice(camera);
                break;
            }
        }

        org.linphone.core.Call call = core.getCurrentCall();
        if (call == null) {
            org.linphone.core.tools.Log.i("[Call Manager] Switching camera while not in call");
            return;
        }
        // Updating the active call with null parameters makes the core renegotiate so the newly
        // chosen camera is used.
        call.update(null);
    }

    /**
     * Makes the status bar opaque black instead of translucent.
     */
    public final void setStatusColor() {
        Window window = this.getWindow();
        //状态栏背景色
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
    }

    /**
     * 注册core
     */
    public CoreListenerStub coreListener = new CoreListenerStub() {

        // Reacts to the core's call and registration events, which move the call from registered
        // to connected to ended.
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            super.onCallStateChanged(core, call, state, message);
            // Only the caller shows the connected screen here; the receiver already did so when
            // the incoming SIP call arrived.
            if (state == Call.State.Connected) {
                Log.e("11111", "connected");
                if (isOutgoing) {
                    showConnectedUi();
                    timeoutHandler.removeCallbacks(timeoutTask);
                }
            } else if (state == Call.State.IncomingReceived) {
                // The receiver accepts the SIP call automatically, with video matching the call
                // type, because the user already pressed accept before the SIP ids were requested.
                Log.e("11111", "call incoming");
                toggleAudioRoute();

                CallParams params = LinphoneService.getCore().createCallParams(call);
                params.setVideoEnabled(isVideo);

                call.acceptWithParams(params);
                showConnectedUi();
                timeoutHandler.removeCallbacks(timeoutTask);
            } else if (state == Call.State.End || state == Call.State.Released) {
                endConnectedCall();
            }
        }

        @Override
        public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
            super.onRegistrationStateChanged(core, proxyConfig, state, message);
            // After a successful registration the caller dials toSipId directly, and the receiver
            // sends its SIP details to the caller.
            if (state == RegistrationState.Ok) {
                Log.e("11111", "connect success");
                if (isOutgoing) {
                    // An id the core cannot interpret gives null, and then no invite is sent.
                    Address remoteAddress = QDCallActivity.this.core.interpretUrl(toSipId);
                    CallParams params = QDCallActivity.this.core.createCallParams(null);
                    params.setVideoEnabled(isVideo);

                    if (remoteAddress != null) {
                        QDCallActivity.this.core.inviteAddressWithParams(remoteAddress, params);
                    }
                } else {
                    // The ids are swapped for the caller: sip_id carries the caller's own id and
                    // to_sip_id this side's id, which the caller's onAvResponse reads back into
                    // sipId and toSipId.
                    JsonObject object = new JsonObject();
                    object.addProperty("sip_id", toSipId);
                    object.addProperty("sip_server", sipServer);
                    object.addProperty("to_sip_id", sipId);
                    avCmd.setBody(object.toString());

                    QDClient.getInstance().replyAVCall(avCmd, userId, isVideo, "", 1);
                }
            } else if (state == RegistrationState.Failed) {
                QDUtil.showToast(context, "Connect Failed:" + message);
                hangUp();
            }
        }
    };

    /**
     * Switches output between loudspeaker and earpiece on the current call. Any device that is not
     * the loudspeaker, such as a headset, counts as "not speaker" and switches to the loudspeaker.
     * If several devices of the target type exist, the last one in the list wins.
     */
    public final void toggleAudioRoute() {
        Call call = core.getCurrentCall();
        if (call == null) {
            return;
        }

        AudioDevice currentAudioDevice = call.getOutputAudioDevice();
        if (currentAudioDevice == null) {
            return;
        }
        boolean isCurrentlySpeaker = currentAudioDevice.getType() == AudioDevice.Type.Speaker;
        // The selected icon means the loudspeaker is in use and the unselected icon means the
        // earpiece.
        for (AudioDevice audioDevice : core.getAudioDevices()) {
            if (isCurrentlySpeaker && audioDevice.getType() == AudioDevice.Type.Earpiece) {
                call.setOutputAudioDevice(audioDevice);
                silenceIcon.setImageResource(R.mipmap.ic_silence_unselected);
            } else if (!isCurrentlySpeaker && audioDevice.getType() == AudioDevice.Type.Speaker) {
                call.setOutputAudioDevice(audioDevice);
                silenceIcon.setImageResource(R.mipmap.ic_silence_selected);
            }
        }
    }

    /**
     * Polls every 30 ms until the service reports ready, then hands configureCore to the main
     * thread; an interrupt ends the thread with a runtime exception.
     */
    public class ServiceWaitThread extends Thread {
        @Override
        public void run() {
            while (!LinphoneService.isReady()) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            // mainHandler is created on the main thread in onCreate, so configureCore runs there
            // and not on this worker thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    configureCore();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusColor();
        // Keeps the screen on and lets the call show over the lock screen and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_call);

        context = this;

        userId = this.getIntent().getStringExtra("userId");
        isOutgoing = this.getIntent().getBooleanExtra("isOut", false);
        isVideo = this.getIntent().getBooleanExtra("isVideo", false);
        avCmd = this.getIntent().getParcelableExtra("avCmd");

        mainHandler = new Handler();
        timerHandler = new Handler();

        // Views are set up before the user id check, so the layout is ready even when the screen
        // closes at once.
        initView();

        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }

        // Only incoming calls get a sound helper; the accept button and the end paths stop it.
        if (!isOutgoing) {
            soundHelper = new QDSoundHelper(this, 0);
        }

        // The camera preview starts now only if both permissions are already granted; otherwise it
        // starts from onRequestPermissionsResult.
        boolean hasPermission = requestCallPermissions();
        if (hasPermission && isVideo) {
            startVideoHelper();
        }

        // An uncached user is fetched, and onGetUserInfo calls showCallerInfo when it arrives; for
        // a caller this means the invitation is sent only after that fetch.
        user = QDUserDao.getInstance().getUserById(userId);
        if (user == null) {
            QDClient.getInstance().getUserInfo(userId);
        } else {
            showCallerInfo();
        }

        switchIcon.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Camera switching, like muting, only works once the SIP call is connected.
                if (!connected) return;
                switchCamera();
            }
        });

        muteIcon.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Flips the microphone and sets the icon from the resulting state; clicks before
                // connection are ignored.
                if (core != null) {
                    if (connected) {
                        core.setMicEnabled(!core.isMicEnabled());
                        if (core.isMicEnabled()) {
                            muteIcon.setImageResource(R.mipmap.ic_mute_selected);
                        } else {
                            muteIcon.setImageResource(R.mipmap.ic_mute_unselected);
                        }
                    }
                }
            }
        });

        silenceIcon.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                toggleAudioRoute();
            }
        });

        // Accepting shows the in-call buttons straight away, then stops the ringtone and starts
        // the SIP setup through showConnecting.
        acceptIcon.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (!isOutgoing) {
                    acceptLayout.setVisibility(View.GONE);

                    muteLayout.setVisibility(View.VISIBLE);
                    if (isVideo) {
                        switchLayout.setVisibility(View.VISIBLE);
                    } else {
                        silenceLayout.setVisibility(View.VISIBLE);
                    }
                }
                stopAllSounds();
                showConnecting();
            }
        });

        cancelIcon.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                hangUp();
            }
        });

        // 40,000 ms gives the other side 40 seconds before timeoutTask closes the screen.
        timeoutHandler.postDelayed(timeoutTask, 40000);

        QDUserInfoCallBackManager.getInstance().addCallBack(this);
        QDAvCallBackManager.getInstance().addCallBack(this);
    }

    //结束通话界面
    public Runnable timeoutTask = new Runnable() {
        // Closes the screen with a no-answer toast; ended stays false, so onDestroy still sends
        // the hang-up or refusal through signalling.
        @Override
        public void run() {
            stopAllSounds();

            QDUtil.showToast(context, "用户无应答");
            finish();
        }
    };

    //onDestory
    @Override
    public void onDestroy() {
        // Tears down in order: it stops sounds and the timeout, then ends or reports the call.
        // After that it frees the core and the SIP id and stops the timer, and only then removes
        // the callbacks.
        QDLog.e("1111", "+++++++++++++++++++++++++++");

        stopAllSounds();

        timeoutHandler.removeCallbacks(timeoutTask);

        // A connected call posts its duration message through hangUp; an unfinished one only tells
        // the other side, with a hang-up from the caller or a refusal from the receiver.
        if(connected){
            hangUp();
        }else if (!ended) {
            if (isOutgoing) {
                QDClient.getInstance().doAVHangUp(avCmd.getGuid(), user, isVideo, "");
            } else {
                QDClient.getInstance().replyAVCall(avCmd, userId, isVideo, "", 0);
            }
        }
        releaseCore();
        // The SIP id is released only if one was obtained during this call.
        if (!TextUtils.isEmpty(sipId)) {
            QDClient.getInstance().getSelfManager().unbindSipId();
        }
        FileUtils.updateHookState(context, QDSDKConfig.getInstance().isHaveHook());
        timerHandler.removeCallbacks(timerRunnable);

        super.onDestroy();

        // Callbacks are removed after super.onDestroy, so events may still reach this instance
        // during teardown.
        QDUserInfoCallBackManager.getInstance().removeCallBack(this);
        QDAvCallBackManager.getInstance().removeCallBack(this);
    }

    /**
     * Back never just closes the screen; it always goes through hangUp.
     */
    @Override
    public void onBackPressed() {
        hangUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs each permission's result, and for video calls tries to start the camera preview
        // inside the loop.
        for (int index = 0; index < permissions.length; index ++) {
            QDLog.i("QDCallActivity", "[Permission] " + permissions[index] + " is " + (grantResults[index] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));

            if (isVideo) {
                startVideoHelper();
            }
        }
    }

    @Override
    public void onUserInfoChange(String userId) {

    }

    @Override
    public void onGetUserInfo(QDUser user) {
        // Ignores user records for anyone other than this call's user id; the match ignores case.
        if (this.userId.equalsIgnoreCase(user.getId())) {
            this.user = user;
            showCallerInfo();
        }
    }

    @Override
    public void onUserStatusChange(String userId, int status) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAvResponse(QDAVCmd cmd) {
        // Reply codes from the other side: 1 accepts and carries the SIP details, 0 refuses, 2
        // ends with the reply's subject as the message text; other codes are ignored.
        int result = cmd.getnReturn();
        if (result == 1) {
            timeView.setText(R.string.str_connecting);
            String body = cmd.getBody();
            JsonObject object = QDGson.getGson().fromJson(body, JsonObject.class);
            // The body keys mirror the JSON the answering side builds on registration, so sip_id
            // is this caller's own SIP id.
            sipId = object.get("sip_id").getAsString();
            sipServer = object.get("sip_server").getAsString();
            toSipId = object.get("to_sip_id").getAsString();

            startCallService();
        } else if (result == 0) {
            String content = getResources().getString(R.string.av_had_refuse);
            QDMessage message = QDClient.getInstance().createAVMessage(userId, user.getName(), user.getAvatar(), content, isVideo, isOutgoing);
            finishWithMessage(message);
        } else if (result == 2) {
            QDMessage message = QDClient.getInstance().createAVMessage(userId, user.getName(), user.getAvatar(), cmd.getSubject(), isVideo, isOutgoing);
            finishWithMessage(message);
        }
    }

    @Override
    public void onAvCall(QDAVCmd cmd) {
        // The other side ending the invitation, by video or audio command name in any case, closes
        // the screen with a "cancelled" message.
        if (cmd.getCmdName().equalsIgnoreCase("VideoEnd") || cmd.getCmdName().equalsIgnoreCase("AudioEnd")) {
            String content = getResources().getString(R.string.av_had_cancel);
            QDMessage message = QDClient.getInstance().createAVMessage(userId, user.getName(), user.getAvatar(), content, isVideo, isOutgoing);
            finishWithMessage(message);
        }
    }

    @Override
    public void onAvOtherPlatformResponse() {
        // The call was answered or rejected on another platform; the message is always built as an
        // outgoing "self cancelled" one, whatever the real direction.
        ended = true;

        QDMessage message = QDClient.getInstance().createAVMessage(userId, user.getName(), user.getAvatar(),
                getResources().getString(R.string.av_self_cancel), isVideo, true);
        finishWithMessage(message);
    }
}
