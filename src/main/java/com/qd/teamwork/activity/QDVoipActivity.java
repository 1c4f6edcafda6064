/*
 * Shows an incoming audio or video call and lets the user answer or decline it. onCreate takes the
 * pending call command as JSON from a static field of the push receiver. It parses that JSON into
 * the typed command plus a raw JSON object for the caller's avatar and name, then registers for
 * login and call callbacks and reloads the client. Answer and decline clicks do nothing until the
 * login callback's onComplete sets the login flag. Answering replies and hands over to a call
 * screen; declining, a remote end command or an answer from another platform each records a call
 * message and closes the screen, and onDestroy unregisters both callbacks.
 */
package com.qd.teamwork.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDAvCallBack;
import com.eldanix.base.callback.QDAvCallBackManager;
import com.eldanix.base.callback.QDLoginCallBack;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDAVCmd;
import com.qd.teamwork.QDVivoMessageReceiver;
import com.qd.teamwork.R;

import java.util.List;

import unnamed.CallKitManager;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MediaPicker;
import unnamed.PermissionUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.google.gson.JsonObject;

public class QDVoipActivity extends QDBaseActivity implements QDLoginCallBack, View.OnClickListener, QDAvCallBack {
    public ImageView avatarView;
    public ImageView agreeView;
    public ImageView refuseView;
    public TextView nameView;
    public FrameLayout bottomLayout;
    /**
     * Set only by onComplete and never reset; onClick checks it before it touches avCmd.
     */
    public boolean loginComplete;
    /**
     * Raw JSON of the call command, copied from the receiver in onCreate; an empty or null value
     * closes the screen at once.
     */
    public String cmdInfo;
    /**
     * Caller avatar read from the command JSON; reused for the call messages and for the user
     * handed to the audio screen.
     */
    public String avatar;
    public QDAVCmd avCmd;

    public final void initView() {
        avatarView = findViewById(R.id.iv_av_icon);
        nameView = findViewById(R.id.tv_av_name);
        bottomLayout = findViewById(R.id.fl_av_bottom_layout);

        // Inflating with a null parent drops the layout attributes of the item's root, so addView
        // gives the answer/decline row the FrameLayout's default layout params.
        View view = LayoutInflater.
                from(context).
                inflate(R.layout.item_av_in_layout, null);
        agreeView = view.findViewById(R.id.iv_av_agree_icon);
        refuseView = view.findViewById(R.id.iv_av_refuse_icon);
        bottomLayout.addView(view);
    }

    @Override
    public void onComplete() {
        loginComplete = true;
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailed(int code, String reason) {

    }

    @Override
    public void onLostConnect() {

    }

    @Override
    public void onProcess(String s) {

    }

    @Override
    public void onAvCall(QDAVCmd cmd) {
        // Any other command name is ignored, so only the caller hanging up closes this screen from
        // here.
        if(cmd.getCmdName().equalsIgnoreCase("VideoEnd") ||
                cmd.getCmdName().equalsIgnoreCase("AudioEnd")){
            // The command name here is VideoEnd or AudioEnd, so the video flag is taken from
            // whether it is VideoEnd.
            QDClient.getInstance().createAVMessage(cmd.getSendID(), cmd.getSendName(), avatar, getResources().getString(R.string.av_had_cancel),
                    cmd.getCmdName().equalsIgnoreCase("VideoEnd"), false);
            finish();
        }
    }

    @Override
    public void onAvOtherPlatformResponse() {
        // The video flag is true for every command name except AudioReq; for example a VideoReq
        // command records a video message.
        QDClient.getInstance().createAVMessage(avCmd.getSendID(), avCmd.getSendName(), avatar, getResources().getString(R.string.av_self_cancel),
                !avCmd.getCmdName().equalsIgnoreCase("AudioReq"), true);
        finish();
    }

    @Override
    public void onAvResponse(QDAVCmd qdAVCmd) {

    }

    @Override
    public void onClick(View v) {
        // clicks are ignored until the login has completed
        if (!loginComplete) {
            return;
        }

        // Any clicked view other than the answer icon is handled as a decline; only the two icons
        // get this listener.
        boolean isAudio = avCmd.getCmdName().equalsIgnoreCase("AudioReq");
        if (v.getId() == R.id.iv_av_agree_icon) {
            // Replies 1 to accept, while the decline branch replies 0; the third argument is the
            // video flag derived from the request name.
            QDClient.getInstance().replyAVCall(avCmd, avCmd.getSendID(), !isAudio,
                    getResources().getString(R.string.str_agree), 1);
            // false reaches the audio screen as its isOut extra, marking the call as incoming.
            openCallScreen(false);
        } else {
            QDClient.getInstance().replyAVCall(avCmd, avCmd.getSendID(), !isAudio,
                    getResources().getString(R.string.str_refuse), 0);
            QDClient.getInstance().createAVMessage(avCmd.getSendID(), avCmd.getSendName(), avatar, getResources().getString(R.string.av_self_refuse),
                    !isAudio, false);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isFullScreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av);

        initView();

        checkPermissions();

        // The command comes through a static field rather than the intent, so this screen reads
        // whatever the receiver stored last.
        cmdInfo = QDVivoMessageReceiver.cmdInfo;
        CallKitManager.getInstance().updateCallState(QDVivoMessageReceiver.callId, 7);
        if (TextUtils.isEmpty(cmdInfo)) {
            finish();
        } else {
            // The same JSON is parsed twice: once into the typed command used for replies, and
            // once as a plain object to read the avatar, sendid and sendname keys.
            avCmd = QDGson.getGson().fromJson(cmdInfo, QDAVCmd.class);
            JsonObject receiverInfo = QDGson.getGson().fromJson(cmdInfo, JsonObject.class);

            avatar = receiverInfo.get("avatar").getAsString();
            ImageLoader.getInstance().load(context, receiverInfo.get("sendid").getAsString(),
                    receiverInfo.get("sendname").getAsString(), avatar, avatarView);
            nameView.setText(receiverInfo.get("sendname").getAsString());
        }

        // Listeners are attached only after initView has assigned the icons; this step runs even
        // when the command was empty and finish() was already called.
        agreeView.setOnClickListener(this);
        refuseView.setOnClickListener(this);
        // The login callback is registered before reload() so that a completion triggered by the
        // reload reaches onComplete and unlocks the buttons.
        QDLoginCallBackManager.getInstance().addCallBack(this);
        QDClient.getInstance().reload();
        QDAvCallBackManager.getInstance().addCallBack(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both the AV callback and the login callback added in onCreate are removed here.
        QDAvCallBackManager.getInstance().removeCallBack(this);
        QDLoginCallBackManager.getInstance().removeCallBack(this);
    }

    /**
     * Asks at runtime for microphone and camera together; a grant needs no action, and a denial
     * goes to the settings dialog.
     */
    public final void checkPermissions() {
        AndPermission.
                with(context).runtime().permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                .rationale(MediaPicker.permissionRationale)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {

                    }


                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // not asked again: the dialog leads to the app's permission settings
                PermissionUtil.showPermissionDialog(context, 153, "录音和相机", Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
            }


        }).start();
    }

    /**
     * Call mode 1 forwards the whole command to the incoming-call screen. Any other mode builds a
     * user from the caller and opens the audio screen with the command body as room id; for
     * example an AudioReq request gives isAudio true.
     */
    public final void openCallScreen(boolean isOut) {
        Intent intent = null;
        // call mode 1 hands the call over to the incoming-call screen
        if(FileUtils.getCallMode() == 1){
            intent = new Intent(getApplicationContext(), QDCallIncomingActivity.class);
            intent.putExtra("avCmd", avCmd);
        }else {
            QDUser user = new QDUser();
            user.setAvatar(avatar);
            user.setId(avCmd.getSendID());
            user.setName(avCmd.getSendName());
            intent = new Intent(context, QDAudioActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("roomId", avCmd.getBody());
            intent.putExtra("isOut", isOut);
            intent.putExtra("isAudio", avCmd.getCmdName().equalsIgnoreCase("AudioReq"));
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing removes this ringing screen, so leaving the call does not come back to it.
        finish();
    }

    /**
     * Runs the whole permission request again for the given activity.
     */
    public static void onPermissionsGranted(QDVoipActivity activity) {
        activity.checkPermissions();
    }

}
