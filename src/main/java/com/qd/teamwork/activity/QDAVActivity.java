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
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.util.QDSoundHelper;
import com.qd.teamwork.R;

import unnamed.ImageLoader2;

/**
 * Incoming one-to-one audio/video call, opened by QDApplication.onAvCall with the caller's id
 * (userId), the call command (avCmd) and isAudio. It rings until the user accepts, which replies 1
 * and opens the call room (the command body) in QDAudioActivity, or refuses, which replies 0. The
 * caller's hang-up or an answer on another device of this account closes it.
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
    public QDSoundHelper soundHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isFullScreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av);

        avCmd = getIntent().getParcelableExtra("avCmd");
        userId = getIntent().getStringExtra("userId");
        isAudio = getIntent().getBooleanExtra("isAudio", false);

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
        ImageLoader2.getInstance().load(context, userId, avCmd.getSendName(), avatar, avatarView);
        nameView.setText(avCmd.getSendName());

        soundHelper = new QDSoundHelper(context, 0);
        agreeView.setOnClickListener(this);
        refuseView.setOnClickListener(this);
        QDAvCallBackManager.getInstance().addCallBack(this);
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
            QDUser user = new QDUser();
            user.setId(userId);
            user.setName(avCmd.getSendName());
            user.setAvatar(avatar);
            Intent intent = new Intent(context, QDAudioActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("roomId", avCmd.getBody());
            intent.putExtra("isOut", false);
            intent.putExtra("isAudio", isAudio);
            startActivity(intent);
        } else {
            QDClient.getInstance().replyAVCall(avCmd, userId, !isAudio, getResources().getString(R.string.str_refuse), 0);
            QDClient.getInstance().createAVMessage(userId, avCmd.getSendName(), avatar, getResources().getString(R.string.av_self_refuse), !isAudio, false);
        }
        finish();
    }

    @Override
    public void onAvCall(QDAVCmd cmd) {
        if (cmd.getCmdName().equalsIgnoreCase("VideoEnd") || cmd.getCmdName().equalsIgnoreCase("AudioEnd")) {
            QDClient.getInstance().createAVMessage(userId, avCmd.getSendName(), avatar, getResources().getString(R.string.av_had_cancel), !isAudio, false);
            finish();
        }
    }

    @Override
    public void onAvOtherPlatformResponse() {
        QDClient.getInstance().createAVMessage(userId, avCmd.getSendName(), avatar, getResources().getString(R.string.av_self_cancel), !isAudio, true);
        finish();
    }

    @Override
    public void onAvResponse(QDAVCmd cmd) {
    }
}
