/*
 * Shows an incoming audio or video call described by the QDAVCmd in the intent, and lets the user
 * refuse it or accept it. Accepting hides the invitation group and loads the page built by
 * buildCallUrl into the web view. The caller's profile is read from the local database once
 * permissions are granted, or requested from the server and received through onGetUserInfo. The
 * activity registers with the user-info and AV callback managers in onCreate and unregisters in
 * onDestroy. Refusal, a remote end command and an answer from another device each build a
 * call-record message and pass it to sendCallEnd.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDAvCallBack;
import com.eldanix.base.callback.QDAvCallBackManager;
import com.eldanix.base.callback.QDUserInfoCallBack;
import com.eldanix.base.callback.QDUserInfoCallBackManager;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDSoundHelper;
import com.qd.teamwork.R;
import com.sysatix.meetingApp.utils.X5WebView;

import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;
import com.google.gson.JsonObject;

public class QDCallIncomingActivity extends QDBaseNewCallActivity implements QDUserInfoCallBack, QDAvCallBack {

    /**
     * Read from the "avCmd" extra; the command name "AudioReq" (any case) makes audioCall true,
     * and every other name is treated as video, which is why replies and messages pass !audioCall.
     */
    public QDAVCmd avCmd;
    public boolean audioCall;

    public X5WebView webView;
    public ImageView icon;
    public TextView nameView;
    public TextView statusView;

    public QDSoundHelper soundHelper;
    /**
     * Stays null until onPermissionGranted finds the caller locally or onGetUserInfo delivers it,
     * so every message builder below checks it before reading the avatar.
     */
    public QDUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_incoming);
        avCmd = getIntent().getParcelableExtra("avCmd");
        audioCall = avCmd.getCmdName().equalsIgnoreCase("AudioReq");

        icon = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        statusView = findViewById(R.id.tv_status);
        webView = findViewById(R.id.web_view);

        nameView.setText(avCmd.getSendName());

        if (audioCall) {
            statusView.setText("对方邀请你进行语音通话");
        } else {
            statusView.setText("对方邀请你进行视频通话");
        }
        requestCallPermissions();

        setupWebView(webView);
        soundHelper = new QDSoundHelper(context, 1);

        findViewById(R.id.btn_hangup).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // user is still null if permissions were not granted or the user lookup has not
                // returned yet, so the caller comes from avCmd; replies with result code 0 for refuse.
                QDClient.getInstance().replyAVCall(avCmd, avCmd.getSendID(), !audioCall, getString(R.string.str_refuse), 0);
                QDMessage message = QDClient.getInstance().createAVMessage(avCmd.getSendID(), user != null ? user.getName() : avCmd.getSendName(), user != null ? user.getAvatar() : null, getString(R.string.av_self_refuse), !audioCall, false);
                sendCallEnd(message);
            }
        });

        findViewById(R.id.btn_accept).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Sound is stopped here only on accept; the refuse path leaves it to onDestroy.
                if (soundHelper != null) {
                    soundHelper.stopAll();
                }
                QDClient.getInstance().replyAVCall(avCmd, avCmd.getSendID(), !audioCall, getString(R.string.str_agree), 1);
                // Besides swapping the views, this visibility change is the only record that the
                // call was answered: onAvCall reads it to choose between a duration message and a
                // cancelled message.
                findViewById(R.id.group).setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                // Both the log line and the load build the URL from identical arguments, so they
                // produce the same string.
                QDLog.e("1111", buildCallUrl(avCmd.getGuid(), avCmd.getSendID(), avCmd.getSendName(), 2, audioCall, 1, 1));

                webView.loadUrl(buildCallUrl(avCmd.getGuid(), avCmd.getSendID(), avCmd.getSendName(), 2, audioCall, 1, 1));
            }
        });
        // Both registrations are undone in onDestroy, so the managers stop calling into this
        // activity once it is destroyed.
        QDUserInfoCallBackManager.getInstance().addCallBack(this);
        QDAvCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onPermissionGranted() {
        // Local lookup first; on a miss the server request is asynchronous and its answer arrives
        // in onGetUserInfo.
        user = QDUserDao.getInstance().getUserById(avCmd.getSendID());
        if (user == null) {
            QDClient.getInstance().getUserInfo(avCmd.getSendID());
        } else {
            ImageLoader.getInstance().displayAvatar(context, user.getId(), user.getName(), user.getAvatar(), icon);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (soundHelper != null) {
            soundHelper.stopAll();
        }
        QDUserInfoCallBackManager.getInstance().removeCallBack(this);
        QDAvCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onUserStatusChange(String userId, int status) {

    }

    @Override
    public void onUserInfoChange(String userId) {

    }

    @Override
    public void onGetUserInfo(QDUser user) {
        // The callback fires for any fetched user, so only a result whose id matches the caller's
        // is kept; a profile for someone else requested elsewhere is ignored.
        if (avCmd.getSendID().equals(user.getId())) {
            this.user = user;
            ImageLoader.getInstance().displayAvatar(context, user.getId(), user.getName(), user.getAvatar(), icon);
        }
    }

    @Override
    public void onAvCall(QDAVCmd cmd) {
        // Only end commands are handled, matched case-insensitively; any other command name falls
        // through with no effect.
        if(cmd.getCmdName().equalsIgnoreCase("VideoEnd") || cmd.getCmdName().equalsIgnoreCase("AudioEnd")){
            if(webView.getVisibility() == View.VISIBLE){
                // the body carries the call duration in seconds
                String body = cmd.getBody();
                int duration = 0;
                if (!TextUtils.isEmpty(body)) {
                    // For a body of {"duration":75}, 75 × 1000 = 75000 ms goes to formatDuration;
                    // an empty body or a missing key leaves 0.
                    JsonObject json = QDGson.getGson().fromJson(body, JsonObject.class);
                    if (json.has("duration")) {
                        duration = json.get("duration").getAsInt();
                    }
                }
                showDuration("通话时长: " + FileUtils.formatDuration(duration * 1000));
            }else {
                // Not yet answered, so the caller ended it while ringing; sender id and name come
                // from the incoming cmd rather than avCmd.
                QDMessage message = QDClient.getInstance().createAVMessage(cmd.getSendID(), cmd.getSendName(), user != null ? user.getAvatar() : null, getString(R.string.av_had_cancel), !audioCall, false);
                sendCallEnd(message);
            }
        }

    }

    @Override
    public void onAvOtherPlatformResponse() {
        // Another device of this account answered first; unlike the other paths this passes
        // true for the last flag.
        QDMessage message = QDClient.getInstance().createAVMessage(avCmd.getSendID(), avCmd.getSendName(), user != null ? user.getAvatar() : null, getString(R.string.av_self_cancel), !audioCall, true);
        sendCallEnd(message);
    }

    @Override
    public void onAvResponse(QDAVCmd cmd) {

    }

    @Override
    public void showDuration(String textStr) {
        // Also reached from onAvCall, where the formatted duration text becomes the message
        // content.
        QDMessage message = QDClient.getInstance().createAVMessage(avCmd.getSendID(), avCmd.getSendName(), user != null ? user.getAvatar() : null, textStr, !audioCall, false);
        sendCallEnd(message);
    }
}
