/*
 * Records a short video while the user holds a button, then lets them send or discard it. Holding
 * starts QDMovieRecorderView, and a progress handler polls its time count every 50 ms to drive the
 * button's ring and a seconds label. On lift, a clip longer than 100 ticks is kept and the send
 * and delete buttons appear. A shorter clip is rejected with a dialog and its file is deleted.
 * Both handlers share the holding and finished flags with the gesture listener. Sending returns
 * the file path and a duration in milliseconds with RESULT_OK.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;
import com.qd.teamwork.view.QDMovieRecorderView;
import com.qd.teamwork.view.QDRecordedButton;

public class QDShootActivity extends QDBaseActivity implements View.OnClickListener {

    public QDMovieRecorderView recordView;
    public QDRecordedButton recordButton;
    public ImageView deleteButton;
    public ImageView sendButton;
    public ImageView backButton;
    public TextView hintText;
    public TextView timeText;
    /**
     * Set true once finishHandler has stopped the recorder for message 1.
     */
    public boolean finished;
    /**
     * While false, the progress loop keeps rescheduling itself. onLift sets it true, which ends
     * the loop on its next tick.
     */
    public boolean holding;
    public ImageView switchCameraButton;

    @SuppressLint("HandlerLeak")
    public Handler finishHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                recordView.stop();
                finished = true;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!holding) {
                recordButton.setProgress(recordView.getTimeCount());
                progressHandler.sendEmptyMessageDelayed(0, 50);
                // A count is one 10 ms tick, so s is whole seconds and ms is tenths. For example,
                // 257 ticks shows "2.5s".
                int s = (int) Math.floor(recordView.getTimeCount() / 100);
                int ms = (int) Math.floor(recordView.getTimeCount() % 100 / 10);
                timeText.setText(s + "." + ms + "s");
            }
        }
    };

    /**
     * 显示视频时间过短提示
     */
    public final void showTooShortDialog() {
        // Cannot be cancelled, so the user must press OK. OK resets the label and restores the
        // hint and back button.
        new AlertDialog.Builder(this)
                .setTitle(R.string.im_toast_time_short)
                .setCancelable(false)
                .setPositiveButton(R.string.str_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        timeText.setText("0.0s");
                        timeText.setVisibility(View.INVISIBLE);
                        hintText.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }

                })
                .setNegativeButton(null, null)
                .show();
    }

    public final void initView() {
        recordView = findViewById(R.id.ll_shoot_content);
        recordButton = findViewById(R.id.btn_shooting);
        deleteButton = findViewById(R.id.tv_shoot_delete);
        sendButton = findViewById(R.id.tv_shoot_send);
        switchCameraButton = findViewById(R.id.img_shoot_switch_camera);
        backButton = findViewById(R.id.shoot_back);
        hintText = findViewById(R.id.shoot_hint);
        timeText = findViewById(R.id.tv_shoot_time);

        // 800 ticks of 10 ms is an 8 second progress range.
        recordButton.setMax(800);
        recordButton.setOnGestureListener(new QDRecordedButton.OnGestureListener() {

            @Override
            public void onLongClick() {
                // The recorder's finish callback is routed through finishHandler, so stop runs on
                // the activity's thread.
                recordView.record(new QDMovieRecorderView.OnRecordFinishListener() {

                    @Override
                    public void onRecordFinish() {
                        finishHandler.sendEmptyMessage(1);
                    }
                });
                hintText.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                holding = false;
                // Starts the progress loop that mirrors the recording time.
                progressHandler.sendEmptyMessageDelayed(0, 50);
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onLift() {
                switchCameraButton.setEnabled(true);
                // 100 ticks is 1 second. For example, lifting at 80 ticks takes the too-short
                // branch.
                if (recordView.getTimeCount() > 100) {
                    // 仅录制时长大于1秒时有效
                    finishHandler.sendEmptyMessage(1);
                    recordButton.setVisibility(View.INVISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    showTooShortDialog();
                    // The recorder is stopped directly here, and its partial file is removed so it
                    // is never sent.
                    finishHandler.sendEmptyMessageDelayed(2, 500);
                    recordView.stop();
                    if (recordView.getmRecordFile() != null) {
                        recordView.getmRecordFile().delete();
                    }
                }
                // Ends the progress loop and clears the button's progress, whichever branch ran.
                holding = true;
                recordButton.reset();
            }

        });

        recordView.setNoPermissionClickListener(new QDMovieRecorderView.OnNoPermissionClickListener() {

        });
        deleteButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_activity_shoot);
        // Hides the status bar for a full-screen camera view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();
    }

    @Override
    public void onClick(View v) {
        Intent data = null;
        switch (v.getId()) {
            case R.id.shoot_back:
                // Leaving without sending deletes any recorded clip.
                if (recordView.getmRecordFile() != null) {
                    recordView.getmRecordFile().delete();
                }
                finish();
                break;
            case R.id.tv_shoot_delete:
                if (recordView.getmRecordFile() != null) {
                    recordView.getmRecordFile().delete();
                }
                // Restores the screen to its state before recording, so a new clip can be shot.
                recordButton.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.INVISIBLE);
                timeText.setText("0.0s");
                backButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.GONE);
                break;
            case R.id.tv_shoot_send:
                data = new Intent();
                // The send button only becomes visible after a clip over 1 second was kept. Its
                // duration is ticks times 10, so 257 ticks gives 2570 ms.
                data.putExtra("filePath", recordView.getmRecordFile().getAbsolutePath());
                /**< 录制的视频是10毫秒，因此是录制次数乘以10才是真实的时长 */
                data.putExtra("duration", recordView.getTimeCount() * 10);
                this.setResult(RESULT_OK, data);
                this.finish();
                break;
            case R.id.img_shoot_switch_camera:
                recordView.switchCamera();
                break;
        }
    }
}
