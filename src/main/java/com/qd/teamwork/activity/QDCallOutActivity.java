package com.qd.teamwork.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDAvCallBack;
import com.eldanix.base.callback.QDAvCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.http.QDSelfManager;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDSoundHelper;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.sysatix.meetingApp.utils.X5WebView;

import unnamed.DotAnimator;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;
import com.google.gson.JsonObject;

/**
 * 呼叫页面
 */
public class QDCallOutActivity extends QDBaseNewCallActivity implements QDAvCallBack {

    public ImageView avatarImage;
    public TextView nameText;
    public ImageView micBackground;
    public TextView micLabel;
    public ImageView speakerBackground;
    public TextView speakerLabel;
    public X5WebView webView;
    public QDSoundHelper soundHelper;

    public boolean speakerOn = true;
    public boolean micOn = true;
    public String mediaId;
    public String userId;
    public String userName;
    public String userAvatar;
    public boolean isAudio = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_out);

        // Without a media server address no call can be set up, so the screen closes before any
        // extras are read or views are bound.
        if (TextUtils.isEmpty(QDLoginInfo.getInstance().getMediaServer())) {
            QDUtil.showToast(context, context.getResources().getString(R.string.cannot_request_call_service_empty));
            finish();
            return;
        }

        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        userAvatar = getIntent().getStringExtra("userAvatar");
        isAudio = getIntent().getBooleanExtra("isAudio", false);

        initViews();

        View pulseRing1 = findViewById(R.id.pulse_ring_1);
        Animation pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.avatar_pulse);
        pulseRing1.setAnimation(pulseAnimation);

        View dot1 = findViewById(R.id.dot_1);
        View dot2 = findViewById(R.id.dot_2);
        View dot3 = findViewById(R.id.dot_3);
        DotAnimator.start(dot1, dot2, dot3);

        // 加载用户头像和名称
        ImageLoader.getInstance().setUserAvatar(this.context, userId, userName, userAvatar, avatarImage);

        nameText.setText(userName);

        // 先申请权限
        requestCallPermissions();
        // 设置WebView
        setupWebView(webView);

        // The sound helper is created only after the early-exit check, so onDestroy must guard
        // against null when the screen finished early.
        soundHelper = new QDSoundHelper(this.context, 1);
        // 扬声器按钮 点击事件
        findViewById(R.id.btn_speaker).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                speakerOn = !speakerOn;
                updateSpeakerButton();
                // The audio mode receives the inverse of speakerOn, as it does when the call is
                // accepted.
                FileUtils.setAudioMode(context, !speakerOn);
            }
        });

        // 麦克风按钮 点击事件
        findViewById(R.id.btn_mic).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                micOn = micOn ? false : true;
                updateMicButton();
            }
        });

        // 挂断电话 点击事件
        findViewById(R.id.btn_hangup).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The hang-up request carries the callee's identity and media id. mediaId is still
                // null if the tap comes before createMedia succeeds.
                QDUser user = new QDUser();
                user.setId(userId);
                user.setName(userName);
                user.setAvatar(userAvatar);

                QDClient.getInstance().doAVHangUp(
                        mediaId, user, !isAudio,
                        QDLoginInfo.getInstance().getUserName()
                                + (isAudio ? getString(R.string.av_cancel_voice_request) : getString(R.string.av_cancel_video_request)));

                QDMessage message = QDClient.getInstance().createAVMessage(
                        userId, user.getName(), user.getAvatar(), getString(R.string.av_self_cancel), !isAudio, true);

                sendCallEnd(message);
            }
        });

        // The callback is registered last and removed in onDestroy. If the screen exits early on a
        // missing media server, removeCallBack still runs for a callback that was never added.
        QDAvCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (soundHelper != null) {
            soundHelper.stopAll();
        }
        QDAvCallBackManager.getInstance().removeCallBack(this);
    }

    /**
     * The call is created only after permissions are granted, so mediaId stays null until then.
     */
    @Override
    public void onPermissionGranted() {
        // 权限已授予，创建通话
        createCall();
    }

    /**
     * 创建通话
     */
    public final void createCall() {
        QDSelfManager.getInstance().createMedia(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String body) {
                // A hang-up before the media was created has closed the screen: no call is sent.
                if (isFinishing()) {
                    return;
                }
                // 获取到mediaId
                mediaId = body;
                QDUser user = new QDUser();
                user.setId(userId);
                user.setName(userName);
                user.setAvatar(userAvatar);

                // 发起通话
                QDClient.getInstance().doAVCall(mediaId, user, !isAudio,
                        QDLoginInfo.getInstance().getUserName()
                                + (isAudio ? getString(R.string.av_initiate_voice_request) : getString(R.string.av_initiate_video_request)), "");
            }

            @Override
            public void onError(String error) {
                // When media creation fails the screen closes and no call request is sent.
                QDUtil.showToast(context, "创建会议失败");
                finish();
            }
        });
    }

    public final void initViews() {
        avatarImage = findViewById(R.id.iv_icon);
        nameText = findViewById(R.id.tv_name);
        micBackground = findViewById(R.id.ic_mic_bg);
        micLabel = findViewById(R.id.lbl_mic);
        speakerBackground = findViewById(R.id.ic_speaker_bg);
        speakerLabel = findViewById(R.id.lbl_speaker);
        webView = findViewById(R.id.web_view);
    }

    @Override
    public void showDuration(String duration) {
        // A finished connected call is recorded as an outgoing AV message whose text is the
        // formatted duration.
        sendCallEnd(QDClient.getInstance().createAVMessage(
                userId, userName, userAvatar, duration, !isAudio, true));
    }

    /**
     * 扬声器按钮状态切换
     */
    public final void updateSpeakerButton() {
        if (speakerOn) {
            speakerBackground.setImageResource(R.drawable.ic_speaker);
            speakerLabel.setTextColor(Color.parseColor("#07C160"));
        } else {
            speakerBackground.setImageResource(R.drawable.ic_speaker_off);
            speakerLabel.setTextColor(Color.parseColor("#B8FFFFFF"));
        }
    }

    /**
     * 麦克风按钮状态切换
     */
    public final void updateMicButton() {
        if (micOn) {
            micBackground.setImageResource(R.drawable.ic_mic);
            micLabel.setTextColor(Color.parseColor("#07C160"));
        } else {
            micBackground.setImageResource(R.drawable.ic_mic_off);
            micLabel.setTextColor(Color.parseColor("#B8FFFFFF"));
        }
    }


    @Override
    public void onAvResponse(QDAVCmd cmd) {
        // The callee's reply code selects the outcome: 1 means the call was accepted, 0 means it
        // was refused, and 2 ends the call with the text from the command's subject. Any other
        // value is ignored, and the outgoing screen stays up.
        int nReturn = cmd.getnReturn();
        if (nReturn == 1) {//接受
            if (soundHelper != null) {
                soundHelper.stopAll();
            }
            // 隐藏CallStateUI
            findViewById(R.id.group).setVisibility(View.GONE);
            // 停止呼叫动画
            DotAnimator.stop();
            // 设置声音模式
            FileUtils.setAudioMode(context, !speakerOn);
            // 显示WebView
            webView.setVisibility(View.VISIBLE);
            // The URL is built twice with the same arguments, once for the log and once to load.
            // The mic and speaker flags are passed as 1 or 0 from the current toggle state.
            QDLog.e("1111", "url " + buildCallUrl(mediaId, userId, userName, 1, isAudio, micOn ? 1 : 0, speakerOn ? 1 : 0));
            webView.loadUrl(buildCallUrl(mediaId, userId, userName, 1, isAudio, micOn ? 1 : 0, speakerOn ? 1 : 0));
        } else if (nReturn == 0) {//拒绝
            QDMessage message = QDClient.getInstance().createAVMessage(
                    userId, userName, userAvatar, getString(R.string.av_had_refuse), !isAudio, true);

            sendCallEnd(message);
        } else if (nReturn == 2) {
            QDMessage message = QDClient.getInstance().createAVMessage(
                    userId, userName, userAvatar, cmd.getSubject(), !isAudio, true);

            sendCallEnd(message);
        }
    }

    @Override
    public void onAvCall(QDAVCmd cmd) {
        // Only the "VideoEnd" and "AudioEnd" commands are handled. The name is matched
        // case-insensitively, and any other incoming call command is ignored here.
        if (cmd.getCmdName().equalsIgnoreCase("VideoEnd") || cmd.getCmdName().equalsIgnoreCase("AudioEnd")) {
            // 通话已接通时记录通话时长
            if (webView.getVisibility() == View.VISIBLE) {
                // The duration stays 0 when the body is empty or has no "duration" key, so the
                // message then reads as a zero-length call.
                int duration = 0;
                String body = cmd.getBody();
                if (!TextUtils.isEmpty(body)) {
                    JsonObject jo = QDGson.getGson().fromJson(body, JsonObject.class);
                    if (jo.has("duration")) {
                        duration = jo.get("duration").getAsInt();
                    }
                }
                // The body's duration is read as seconds and multiplied by 1000 before formatting.
                // For example, 75 becomes 75000 and is passed to formatDuration.
                showDuration("通话时长: " + FileUtils.formatDuration(duration * 1000));
            } else {
                // 未接通时对方已取消
                QDMessage message = QDClient.getInstance().createAVMessage(
                        userId, userName, userAvatar, getString(R.string.av_had_cancel), !isAudio, false);

                sendCallEnd(message);
            }
        }
    }

    @Override
    public void onAvOtherPlatformResponse() {
        QDMessage message = QDClient.getInstance().createAVMessage(
                userId, userName, userAvatar, getString(R.string.av_self_cancel), !isAudio, true);

        sendCallEnd(message);
    }
}
