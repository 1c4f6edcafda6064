package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDAvCallBack;
import com.eldanix.base.callback.QDAvCallBackManager;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDSoundHelper;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import unnamed.ImageLoader;

/**
 * One-to-one audio/video call in a web room. Incoming: opened by QDApplication.onAvCall with the
 * caller's id (userId), the call command (avCmd) and isAudio. It rings until the user accepts, which
 * replies 1 and opens the call room (the command body) in QDAudioActivity, or refuses, which replies
 * 0. The caller's hang-up or an answer on another device of this account closes it.
 * Outgoing (isOut, from QDUserDetailActivity with the callee's userId): it creates the room
 * (createAVRoom) and sends it as the call request's body; the callee's answer 1 opens the room,
 * 0 or 2 ends the call; the hang-up button cancels it.
 */
public class QDAVActivity extends QDBaseActivity implements View.OnClickListener, QDAvCallBack {
    public ImageView avatarView;
    public ImageView agreeView;
    public ImageView refuseView;
    public TextView nameView;
    public FrameLayout bottomLayout;
    public QDAVCmd avCmd;
    public String userId;
    public String avatar;
    public boolean isAudio;
    public boolean isOut;
    public String name;
    public String room;
    public QDSoundHelper soundHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isFullScreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av);

        avCmd = getIntent().getParcelableExtra("avCmd");
        userId = getIntent().getStringExtra("userId");
        isAudio = getIntent().getBooleanExtra("isAudio", false);
        isOut = getIntent().getBooleanExtra("isOut", false);

        avatarView = findViewById(R.id.iv_av_icon);
        nameView = findViewById(R.id.tv_av_name);
        bottomLayout = findViewById(R.id.fl_av_bottom_layout);
        View view = LayoutInflater.from(context).inflate(R.layout.item_av_in_layout, null);
        agreeView = view.findViewById(R.id.iv_av_agree_icon);
        refuseView = view.findViewById(R.id.iv_av_refuse_icon);
        bottomLayout.addView(view);

        QDUser user = QDUserDao.getInstance().getUserById(userId);
        if (user != null) {
            avatar = user.getAvatar();
        }
        // the callee as the profile knows them (their id while the profile isn't cached), or the
        // caller as the command names them
        name = isOut ? (user != null ? user.getName() : userId) : avCmd.getSendName();
        ImageLoader.getInstance().load(context, userId, name, avatar, avatarView);
        nameView.setText(name);

        soundHelper = new QDSoundHelper(context, 0);
        agreeView.setOnClickListener(this);
        refuseView.setOnClickListener(this);
        QDAvCallBackManager.getInstance().addCallBack(this);
        if (isOut) {
            ((View) agreeView.getParent()).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_av_refuse)).setText(R.string.str_cancel);
            createCall();
        }
    }

    public final void createCall() {
        QDClient.getInstance().getSelfManager().createAVRoom(QDLoginInfo.getInstance().getUserName(), 1, 5, isAudio ? 1 : 2, false, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String body) {
                // A cancel before the room was made has closed the screen: no call request is sent.
                if (isFinishing()) {
                    return;
                }
                room = body;
                avCmd = QDClient.getInstance().doAVCall(callUser(), !isAudio, QDLoginInfo.getInstance().getUserName()
                        + getString(isAudio ? R.string.av_initiate_voice_request : R.string.av_initiate_video_request), body);
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
                finish();
            }
        });
    }

    public final QDUser callUser() {
        QDUser user = new QDUser();
        user.setId(userId);
        user.setName(name);
        user.setAvatar(avatar);
        return user;
    }

    public final void openRoom(String roomId) {
        Intent intent = new Intent(context, QDAudioActivity.class);
        intent.putExtra("user", callUser());
        intent.putExtra("roomId", roomId);
        intent.putExtra("isOut", isOut);
        intent.putExtra("isAudio", isAudio);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        soundHelper.stopAll();
        QDAvCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onClick(View v) {
        soundHelper.stopAll();
        if (v.getId() == R.id.iv_av_agree_icon) {
            QDClient.getInstance().replyAVCall(avCmd, userId, !isAudio, getResources().getString(R.string.str_agree), 1);
            openRoom(avCmd.getBody());
        } else if (isOut) {
            if (avCmd != null) {
                QDClient.getInstance().doAVHangUp(avCmd.getGuid(), callUser(), !isAudio, QDLoginInfo.getInstance().getUserName()
                        + getString(isAudio ? R.string.av_cancel_voice_request : R.string.av_cancel_video_request));
            }
            QDClient.getInstance().createAVMessage(userId, name, avatar, getString(R.string.av_self_cancel), !isAudio, true);
        } else {
            QDClient.getInstance().replyAVCall(avCmd, userId, !isAudio, getResources().getString(R.string.str_refuse), 0);
            QDClient.getInstance().createAVMessage(userId, name, avatar, getResources().getString(R.string.av_self_refuse), !isAudio, false);
        }
        finish();
    }

    @Override
    public void onAvCall(QDAVCmd cmd) {
        if (cmd.getCmdName().equalsIgnoreCase("VideoEnd") || cmd.getCmdName().equalsIgnoreCase("AudioEnd")) {
            QDClient.getInstance().createAVMessage(userId, name, avatar, getResources().getString(R.string.av_had_cancel), !isAudio, false);
            finish();
        }
    }

    @Override
    public void onAvOtherPlatformResponse() {
        QDClient.getInstance().createAVMessage(userId, name, avatar, getResources().getString(R.string.av_self_cancel), !isAudio, true);
        finish();
    }

    /** The callee's answer to an outgoing call: 1 opens the room, 0 (refused) or 2 (busy) ends the call. */
    @Override
    public void onAvResponse(QDAVCmd cmd) {
        if (!isOut || cmd.getnReturn() > 2) {
            return;
        }
        soundHelper.stopAll();
        if (cmd.getnReturn() == 1) {
            openRoom(room);
        } else {
            QDClient.getInstance().createAVMessage(userId, name, avatar, cmd.getnReturn() == 0 ? getString(R.string.av_had_refuse) : cmd.getSubject(), !isAudio, true);
        }
        finish();
    }
}
