/*
 * Shows a camera preview on a SurfaceView and records it to an mp4 file with MediaRecorder. The
 * surface's lifetime drives the camera: creating it opens the camera and starts the preview, and
 * destroying it stops any recording and releases the camera. record needs the camera open to
 * capture video; without it, only the microphone is recorded. While recording, a timer counts 10
 * ms ticks in timeCount. At RECORD_MAX_COUNT ticks the timer stops counting and calls the finish
 * listener, but only stop ends the recording.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.eldanix.base.util.QDLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 短视频录制：SurfaceView 预览，MediaRecorder 录制为 mp4。时长以 10ms 计（getTimeCount），
 * 录满 RECORD_MAX_COUNT 后自动回调 OnRecordFinishListener。
 */
public class QDMovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    /**
     * 无相机或录音权限时的点击回调。
     */
    public interface OnNoPermissionClickListener {
    }

    /**
     * 8 秒，单位 10ms。
     */
    public static final int RECORD_MAX_COUNT = 800;

    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public Camera camera;
    /**
     * switchCamera toggles this between back and front, and record uses it to pick the orientation
     * hint.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    public MediaRecorder mediaRecorder;
    public File mRecordFile;
    public Timer timer;
    /**
     * Set to 0 in record and never cleared by stop, so after stopping it still holds the clip
     * length in ticks; for example, 350 means about 3.5 s.
     */
    public int timeCount;
    public OnRecordFinishListener recordFinishListener;
    public OnNoPermissionClickListener noPermissionClickListener;

    public QDMovieRecorderView(Context context) {
        this(context, null);
    }

    public QDMovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceHolder = surfaceView.getHolder();
        // From here on, the surface callbacks decide when the camera is open.
        surfaceHolder.addCallback(this);
    }

    public void setNoPermissionClickListener(OnNoPermissionClickListener listener) {
        noPermissionClickListener = listener;
    }

    public int getTimeCount() {
        return timeCount;
    }

    public File getmRecordFile() {
        return mRecordFile;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stop comes first because it locks the camera again before the camera is released.
        stop();
        releaseCamera();
    }

    public final void openCamera() {
        try {
            camera = Camera.open(cameraId);
            // Rotates the preview by 90 degrees for portrait display.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            QDLog.e("QDMovieRecorderView", "open camera failed: " + e.getMessage());
            // On failure camera ends up null, so a later record captures audio only.
            releaseCamera();
        }
    }

    public final void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        // The current camera must be released before another one can be opened.
        releaseCamera();
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera();
    }

    public void record(OnRecordFinishListener listener) {
        recordFinishListener = listener;
        timeCount = 0;
        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // internal files directory is used instead.
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getContext().getFilesDir();
        }
        dir.mkdirs();
        mRecordFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        try {
            mediaRecorder = new MediaRecorder();
            if (camera != null) {
                // MediaRecorder can only use the camera after it is unlocked; stop locks it again.
                camera.unlock();
                mediaRecorder.setCamera(camera);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            }
            // MediaRecorder requires its sources before the output format, the encoders after it,
            // and the output file before prepare.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if (camera != null) {
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setVideoSize(640, 480);
                mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
                // 270 for the front camera and 90 for the back camera, matching the portrait
                // preview.
                mediaRecorder.setOrientationHint(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
                mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            }
            mediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            QDLog.e("QDMovieRecorderView", "record failed: " + e.getMessage());
            // nothing is recorded: the recorder is released and the camera locked again, and no
            // timer runs, so the clip counts as too short
            stop();
            return;
        }
        timer = new Timer();
        // The task first runs at once and then every 10 ms, so 800 ticks is about 8 s; the
        // listener runs on the Timer's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeCount++;
                if (timeCount >= RECORD_MAX_COUNT) {
                    cancel();
                    if (recordFinishListener != null) {
                        recordFinishListener.onRecordFinish();
                    }
                }
            }
        }, 0, 10);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws if almost nothing was recorded; catching it lets
                // release still run.
                mediaRecorder.stop();
            } catch (Exception e) {
                QDLog.e("QDMovieRecorderView", "stop failed: " + e.getMessage());
            }
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                // The camera is locked again only here, since it was unlocked only when a recorder
                // was set up.
                camera.lock();
            }
        }
    }
}
