/*
 * Full-screen camera control that previews the camera and takes a photo on tap; when opened from
 * chat, a long press records video instead. After capture it switches to a confirm mode, where the
 * result is discarded or returned to the hosting activity. The constructor starts an asynchronous
 * provider lookup, and bindPreview binds the preview alone. takePhoto and startVideoRecording
 * rebuild their capture use case lazily and bind it beside the preview. Save callbacks arrive on a
 * single-thread executor and post UI work to the main handler, while recordState tells that
 * callback how a recording ended.
 */
package com.qd.teamwork.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.VideoCapture;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.LiveData;

import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDDoodleActivity;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BoundCamera;
import unnamed.CameraPreview;
import unnamed.CameraProviderManager;
import androidx.core.content.ContextCompat;
import unnamed.ImageLoader;
import unnamed.LensSelector;
import androidx.lifecycle.LifecycleOwner;
import unnamed.MediaRegistry;
import unnamed.PhotoCapture;
import unnamed.PhotoPathDispatcher;
import com.google.common.util.concurrent.ListenableFuture;
import unnamed.FilePaths;
import androidx.lifecycle.Observer;
import unnamed.ZoomInfo;

/**
 * 录制视频控件
 */
@SuppressLint({"RestrictedApi", "MissingPermission", "WrongConstant"})
public class RecordView extends RelativeLayout implements View.OnClickListener {
    // True until the preview use case first receives the preview view's surface provider;
    // bindPreview attaches it once and keeps the same use case on later rebinds.
    private boolean surfaceProviderPending = true;
    private boolean fromChat;

    /**
     * 文件存放路径
     */
    private String imagePath, videoPath;
    private Context context;

    private ImageView previewImage;
    private VideoView videoView;
    private PreviewView previewView;
    private Group controlGroup;
    /**
     * 切换摄像头
     */
    private ImageView switchButton;
    /**
     * 关闭界面
     */
    private ImageView closeButton;
    /**
     * 删除图片
     */
    private ImageView deleteButton;
    /**
     * 选中图片
     */
    private ImageView sureButton;
    /**
     * 提示文字
     */
    private TextView hintText;
    /**
     * 拍照按钮
     */
    private RecordButton recordButton;


    // Last stream state seen by the observer in bindPreview, so the still frame is cleared only on
    // a change from IDLE to STREAMING.
    private PreviewView.StreamState streamState = PreviewView.StreamState.IDLE;
    /**
     * 当前摄像头选择
     */
    private int lensFacing;

    private CameraProviderManager cameraProvider;
    private CameraPreview previewUseCase;

    private LensSelector cameraSelector;

    private PhotoCapture imageCapture;

    private VideoCapture videoCapture;
    private ExecutorService executor;
    private CameraControl cameraControl;
    // Brings save callbacks, which run on the executor thread, back to the UI thread.
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // A single background thread receives photo and video save callbacks; onDetachedFromWindow
        // shuts it down.
        executor = Executors.newSingleThreadExecutor();

        View view = RelativeLayout.inflate(context, R.layout.view_record, this);
        initViews(view);
        // Only starts the provider lookup; the preview is bound later, when the future completes
        // on the main executor.
        bindCamera();
    }

    // Frame shown over the preview during a lens switch; clearCapturedImage recycles it.
    private Bitmap lastBitmap;
    /**
     * 放大缩小的手势
     */
    private final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            // Only moves with two or more fingers zoom; single-finger scrolls are consumed without
            // effect.
            if (motionEvent1.getPointerCount() >= 2) {
                // 多手指操作
                // 获取第一手指坐标
                float x_1 = motionEvent1.getX(0);
                float y_1 = motionEvent1.getY(0);
                // 获取第二指坐标
                float x_2 = motionEvent1.getX(1);
                float y_2 = motionEvent1.getY(1);
                // 获取两个触点间距离
                currentDistance = (float) Math.sqrt((x_1 - x_2) * (x_1 - x_2) + (y_1 - y_2) * (y_1 - y_2));
                // The first measurement only sets the baseline, since lastDistance starts at 0.
                if (lastDistance == 0) {
                    lastDistance = currentDistance;
                } else {
                    // 大于6像素认为是放大
                    if (currentDistance - lastDistance > 6) {
                        // cameraControl, zoomState and the zoom limits are set only in
                        // startVideoRecording, so pinching has no effect before a recording has
                        // started.
                        if (cameraControl != null) {
                            float currentZoomRatio = zoomState.getValue().getZoomRatio();
                            // Steps up only while the current ratio is below maxZoom; zooming out
                            // mirrors this with minZoom.
                            if (currentZoomRatio < maxZoom) {
                                cameraControl.a((float) (currentZoomRatio + 0.1));
                            }
                        }
                    } else if (lastDistance - currentDistance > 6) {
                        // 大于6像素认为是缩小
                        if (cameraControl != null) {
                            float currentZoomRatio = zoomState.getValue().getZoomRatio();
                            if (currentZoomRatio > minZoom) {
                                cameraControl.a((float) (currentZoomRatio - 0.1));
                            }
                        }
                    }
                }
                // The baseline follows every multi-finger event, so each step compares consecutive
                // events rather than the start of the pinch.
                lastDistance = currentDistance;
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }
    });
    private float lastDistance;
    private float currentDistance;
    private LiveData<ZoomInfo> zoomState;
    private float maxZoom;
    private float minZoom;

    /**
     * 初始化view
     *
     * @param view 控件view
     */
    private void initViews(View view) {
        previewView = view.findViewById(R.id.preview);
        previewImage = view.findViewById(R.id.iv_img);
        controlGroup = view.findViewById(R.id.group);
        switchButton = view.findViewById(R.id.iv_switch);
        closeButton = view.findViewById(R.id.iv_close);
        deleteButton = view.findViewById(R.id.iv_delete);
        sureButton = view.findViewById(R.id.iv_sure);
        hintText = view.findViewById(R.id.tv_hint);
        recordButton = view.findViewById(R.id.iv_take_photo);
        videoView = view.findViewById(R.id.video_view);

        closeButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        previewView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Once the record button reports a finished recording, touches on the preview are
                // consumed without reaching the zoom detector.
                if (recordButton.isRecordFinished()) {
                    return true;
                }
                return gestureDetector.onTouchEvent(event);
            }
        });

        recordButton.setRecordButtonListener(new RecordButton.RecordButtonListener() {
            /**
             * 开始录制
             */
            @Override
            public void onRecordStart() {
                // Outside chat a long press does not record; onRecordFinish takes a photo instead.
                if (!fromChat) {
                    return;
                }
                // Resets the elapsed milliseconds and starts the 100 ms timer that writes the
                // running time into hintText.
                recordTime = 0;
                switchButton.setVisibility(GONE);
                startVideoRecording();
                timerHandler.sendEmptyMessageDelayed(0, 100);
            }

            /**
             * 单击获取照片
             */
            @Override
            public void onTakePhoto() {
                takePhoto();
            }

            /**
             * 录制完毕
             * @param recordState 结束状态
             */
            @Override
            public void onRecordFinish(int recordState) {
                if (!fromChat) {
                    takePhoto();
                    return;
                }
                switchButton.setVisibility(VISIBLE);
                // The state is stored before stopRecording so the save callback can tell a normal
                // stop (0) from a too-short one (1); any other value leaves the field unchanged
                // and does not stop the recording.
                switch (recordState) {
                    // 正常结束录制
                    case 0:
                        RecordView.this.recordState = 0;
                        videoCapture.stopRecording();
                        break;
                    // 时间太短，取消录制
                    case 1:
                        RecordView.this.recordState = 1;
                        videoCapture.stopRecording();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_switch) {
            /*
            切换摄像头
             */
            switchButton.setEnabled(false);
            // Toggles between 1 and 0; bindCamera uses 1 when a front camera is found and 0 for
            // the back one.
            if (lensFacing == 1) {
                lensFacing = 0;
            } else {
                lensFacing = 1;
            }
            // The current frame covers the preview while bindPreview rebinds with the new lens;
            // clearCapturedImage removes it and re-enables the switch button once frames arrive
            // again.
            lastBitmap = previewView.getBitmap();
            previewImage.setVisibility(VISIBLE);
            previewImage.setImageBitmap(lastBitmap);

            bindPreview();
        } else if (v.getId() == R.id.iv_delete) {
            /*
            删除图片
             */
            setRecordView(true);
            // Back in capture mode, the still image is dropped, playback stops, and both captured
            // files and their paths are discarded, so the sure button cannot return the old
            // capture.
            previewImage.setVisibility(GONE);
            previewImage.setImageBitmap(null);
            showCameraPreview();
            deleteRecordFiles();
            imagePath = null;
            videoPath = null;
        } else if (v.getId() == R.id.iv_sure) {
            /*
            确定按钮
             */
            Intent intent = new Intent();
            // If both paths are set, the video's filePath replaces the image's because putExtra
            // overwrites the same key; duration is recordTime in milliseconds.
            if (!TextUtils.isEmpty(imagePath)) {
                MediaRegistry.registerImage(context, new File(imagePath));
                intent.putExtra("filePath", imagePath);
            }
            if (!TextUtils.isEmpty(videoPath)) {
                MediaRegistry.registerVideo(context, videoPath);
                intent.putExtra("filePath", videoPath);
                intent.putExtra("duration", recordTime);
            }
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        } else if (v.getId() == R.id.iv_close) {
            /*
            关闭界面
             */
            ((Activity) context).finish();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // cameraProvider stays null if the view is detached before the provider future completes.
        if (executor != null) {
            executor.shutdownNow();
        }
        if (cameraProvider != null) {
            cameraProvider.shutdown();
        }
    }

    /**
     * 是否是在聊天中打开的
     *
     * @param fromChat 是不是在聊天界面
     */
    public void setFromChat(boolean fromChat) {
        // Called after construction to choose the mode; it also tells the record button whether
        // long-press recording is offered.
        this.fromChat = fromChat;
        recordButton.setHaveRecord(fromChat);
        if (!fromChat) {
            hintText.setVisibility(GONE);
        }
    }

    /**
     * 设置界面view的展示
     *
     * @param isPhotograph true：拍照模式，false：确认结果模式
     */
    public void setRecordView(boolean isPhotograph) {
        if (isPhotograph) {
            hintText.setVisibility(VISIBLE);
            hintText.setText(R.string.long_press_video);
            switchButton.setVisibility(VISIBLE);
            closeButton.setVisibility(VISIBLE);
            recordButton.setVisibility(VISIBLE);
            controlGroup.setVisibility(GONE);
        } else {
            hintText.setVisibility(VISIBLE);
            switchButton.setVisibility(GONE);
            closeButton.setVisibility(GONE);
            recordButton.setVisibility(INVISIBLE);
            controlGroup.setVisibility(VISIBLE);
        }
        // Outside chat the hint stays hidden in both modes.
        if (!fromChat) {
            hintText.setVisibility(GONE);
        }
    }

    /**
     * 删除照片和视频文件
     */
    private void deleteRecordFiles() {
        if (!TextUtils.isEmpty(imagePath)) {
            deleteFile(imagePath);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            deleteFile(videoPath);
        }
    }

    private void clearCapturedImage() {
        // Waits 200 ms after streaming resumes before removing the still frame and recycling its
        // bitmap; the switch button stays disabled until then.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchButton.setEnabled(true);
                previewImage.setVisibility(GONE);
                previewImage.setImageBitmap(null);
                if (lastBitmap != null) {
                    lastBitmap.recycle();
                    lastBitmap = null;
                }
            }
        }, 200L);
    }

    /**
     * 绑定摄像头
     */
    private void bindCamera() {
        ListenableFuture cameraProviderFuture = CameraProviderManager.getInstance(context);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProvider = (CameraProviderManager) cameraProviderFuture.get();
                    // The front camera is preferred; lensFacing 1 means front and 0 means back in
                    // the rest of the class.
                    if (hasFrontCamera()) {
                        lensFacing = 1;
                    } else if (hasBackCamera()) {
                        lensFacing = 0;
                    } else {
                        // This exception escapes the catch below, which handles only
                        // ExecutionException and InterruptedException.
                        throw new IllegalArgumentException("Back and front camera are unavailable");
                    }
                    updateSwitchVisibility();
                    bindPreview();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, ContextCompat.getMainExecutor(context));
    }

    /**
     * 判断是否有前置摄像头
     *
     * @return true：有，false：没有
     */
    private boolean hasFrontCamera() {
        try {
            return cameraProvider.hasCamera(LensSelector.FRONT_CAMERA);
        } catch (CameraInfoUnavailableException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断是否有后置摄像头
     *
     * @return true：有，false：没有
     */
    private boolean hasBackCamera() {
        try {
            return cameraProvider.hasCamera(LensSelector.BACK_CAMERA);
        } catch (CameraInfoUnavailableException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Stops playback of a recorded clip and brings the live preview back.
    private void showCameraPreview() {
        previewView.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);
        videoView.stopPlayback();
    }

    /**
     * 启动预览界面进行预览
     */
    private void bindPreview() {
        // Unbinds every use case and clears both capture use cases, so the next photo or recording
        // rebuilds them for the newly selected lens.
        cameraProvider.unbindAll();
        LensSelector.Builder builder = new LensSelector.Builder();
        builder.setLensFacing(lensFacing);
        cameraSelector = builder.build();
        imageCapture = null;
        videoCapture = null;

        // Built once, with the aspect ratio measured at that moment, and reused across lens
        // switches.
        if (previewUseCase == null) {
            CameraPreview.Builder previewBuilder = new CameraPreview.Builder();
            previewBuilder.setTargetAspectRatio(getAspectRatio());
            previewUseCase = previewBuilder.build();
        }

        if (surfaceProviderPending) {
            surfaceProviderPending = false;
            previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
        }

        cameraProvider.bindToLifecycle((LifecycleOwner) context, cameraSelector, previewUseCase);

        // Observes the preview's stream state on the hosting lifecycle owner; the change from IDLE
        // to STREAMING marks the new lens delivering frames.
        previewView.getPreviewStreamState().a((LifecycleOwner) context, new Observer<PreviewView.StreamState>() {
            @Override
            public void onChanged(PreviewView.StreamState currentStreamState) {
                if (streamState == PreviewView.StreamState.IDLE
                        && currentStreamState == PreviewView.StreamState.STREAMING) {
                    clearCapturedImage();
                }
                streamState = currentStreamState;
            }
        });
    }

    /**
     * 前后摄像头都有时才显示切换按钮
     */
    private void updateSwitchVisibility() {
        // A lens whose info is unavailable counts as absent, so the button shows only when both
        // lookups succeed.
        if (hasFrontCamera() && hasBackCamera()) {
            switchButton.setVisibility(VISIBLE);
        } else {
            switchButton.setVisibility(GONE);
        }
    }


    /**
     * 拍照获取照片
     */
    private void takePhoto() {
        if (imageCapture == null) {
            PhotoCapture.Builder builder = new PhotoCapture.Builder();
            builder.setCaptureMode(0);
            builder.setCameraSelector(cameraSelector);
            // The capture use case is built with the selector and rotation of its first use after
            // each bindPreview; a lens switch rebuilds it.
            builder.setTargetRotation(previewView.getDisplay().getRotation());
            imageCapture = builder.build();

            previewUseCase.setTargetRotation(previewView.getDisplay().getRotation());
        }

        // Binds the photo use case next to the preview for the current lens; the provider must
        // already be available.
        cameraProvider.bindToLifecycle((LifecycleOwner) context, cameraSelector, previewUseCase, imageCapture);

        // Named after the current time in milliseconds inside FilePaths.IMAGE_DIR.
        File photoFile = new File(FilePaths.IMAGE_DIR + System.currentTimeMillis() + ".png");

        PhotoCapture.Metadata metadata = new PhotoCapture.Metadata();
        // 左右翻转
        metadata.setReversedHorizontal(lensFacing == 0);
        PhotoCapture.OutputOptions.Builder outputFileOptionsBuilder = new PhotoCapture.OutputOptions.Builder(photoFile);
        outputFileOptionsBuilder.setMetadata(metadata);

        PhotoCapture.OutputOptions outputFileOptions = outputFileOptionsBuilder.build();

        // The save callback runs on the executor, so all view changes are posted to the main
        // handler.
        imageCapture.takePicture(outputFileOptions, executor, new PhotoCapture.OnSavedCallback() {
            @Override
            public void onImageSaved(PhotoCapture.SavedResult output) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Switches to confirm mode and shows the saved image from its file
                            // path.
                            setRecordView(false);
                            hintText.setVisibility(GONE);
                            imagePath = output.getSavedUri().getPath();
                            previewImage.setVisibility(VISIBLE);
                            ImageLoader.getInstance().loadImage(context, imagePath, previewImage);
                            // 只是从聊天界面启动的才进入涂鸦界面
                            if (fromChat) {
                                // In chat the photo opens in QDDoodleActivity with request code
                                // 103, whose result goes to the hosting activity; otherwise the
                                // path is handed to PhotoPathDispatcher.
                                Intent intent = new Intent(context, QDDoodleActivity.class);
                                intent.putExtra("filePath", imagePath);
                                ((Activity) context).startActivityForResult(intent, 103);
                            } else {
                                PhotoPathDispatcher.dispatch(imagePath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(ImageCaptureException exception) {

            }
        });
    }

    /**
     * 开始视频录制
     */
    private void startVideoRecording() {
        // Built on the first recording after each bindPreview, with the current selector, display
        // rotation and measured aspect ratio.
        if (videoCapture == null) {
            VideoCapture.Builder videoCaptureBuilder = new VideoCapture.Builder();

            videoCaptureBuilder.i(getAspectRatio());

            videoCaptureBuilder.a(cameraSelector);
            videoCaptureBuilder.a_4(previewView.getDisplay().getRotation());
            videoCapture = videoCaptureBuilder.build();

            previewUseCase.setTargetRotation(previewView.getDisplay().getRotation());
        }

        // The bound camera returned here supplies the zoom range and control used by the pinch
        // gesture; this local name shadows the provider field.
        BoundCamera cameraProvider = this.cameraProvider.bindToLifecycle((LifecycleOwner) context,
                cameraSelector, previewUseCase, videoCapture);
        zoomState = cameraProvider.getCameraInfo().getZoomState();
        maxZoom = zoomState.getValue().getMaxZoomRatio();
        minZoom = zoomState.getValue().getMinZoomRatio();
        cameraControl = cameraProvider.getCameraControl();

        // Named after the current time in milliseconds inside FilePaths.VIDEO_DIR.
        File videoFile = new File(FilePaths.VIDEO_DIR + System.currentTimeMillis() + ".mp4");
        VideoCapture.OutputFileOptions outputFileOptions = new VideoCapture.OutputFileOptions.Builder(videoFile).build();
        videoCapture.startRecording(outputFileOptions, executor, new VideoCapture.OnVideoSavedCallback() {
            @Override
            public void onVideoSaved(VideoCapture.OutputFileResults outputFileResults) {
                // 录制结束回调
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // recordState was set by onRecordFinish before stopRecording: 0 keeps the
                        // clip's path and loops it in confirm mode, 1 restores the hint, shows a
                        // too-short toast and deletes stored captures.
                        if (recordState == 0) {
                            setRecordView(false);
                            videoPath = outputFileResults.getSavedUri().getPath();
                            playVideo(outputFileResults.getSavedUri());
                        } else {
                            hintText.setText(R.string.long_press_video);
                            QDUtil.showToast(context, R.string.im_toast_time_short);
                            deleteRecordFiles();
                        }
                    }
                });
            }

            @Override
            public void onError(int videoCaptureError, String message, Throwable cause) {
                // A failed recording shows an error toast and deletes any stored captures.
                QDUtil.showToast(context, R.string.im_toast_record_error);
                deleteRecordFiles();
            }
        });
    }

    /**
     * 获取控件宽高比
     *
     * @return 0：接近4:3，1：接近16:9
     */
    private int getAspectRatio() {
        int width = getWidth();
        int height = getHeight();
        // Long side over short side, so orientation does not matter: 1080 by 1920 gives about 1.78
        // and returns 1, while 1080 by 1440 gives about 1.33 and returns 0; ties go to 0, and a
        // zero side gives an infinite ratio, which also returns 0.
        double previewRatio = (double) Math.max(width, height) / Math.min(width, height);
        if (Math.abs(previewRatio - 4.0 / 3.0)
                <= Math.abs(previewRatio - 16.0 / 9.0)) {
            return 0;
        }
        return 1;
    }

    /**
     * 播放视频
     *
     * @param videoUri 视频地址uri
     */
    private void playVideo(Uri videoUri) {
        hintText.setVisibility(GONE);
        previewView.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        videoView.setVideoURI(videoUri);
        // Restarting on completion loops the clip until playback is stopped.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });
        videoView.start();
    }

    /**
     * 删除文件
     *
     * @param path 文件地址
     */
    private void deleteFile(String path) {
        File file = new File(path);
        // Registers the file for deletion when the virtual machine exits rather than removing it
        // at once.
        file.deleteOnExit();
    }

    // How the last recording ended, written by onRecordFinish and read in onVideoSaved: 0 normal,
    // 1 too short.
    private int recordState = 0;
    /**
     * 视频录制定时器
     */
    private int recordTime;
    // Each message adds 100 ms to recordTime and reschedules itself while recording continues.
    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            recordTime += 100;
            // For recordTime 2300 this gives 2 and 2300 % 1000 / 10 = 30, shown as "2.30s"; with
            // 100 ms steps the fraction always ends in 0.
            int second = (int) Math.floor(recordTime / 1000);
            int mSecond = (int) Math.floor(recordTime % 1000 / 10);
            hintText.setText(second + "." + mSecond + "s");
            // Rescheduling stops once the record button reports the recording finished, which ends
            // the timer.
            if (!recordButton.isRecordFinished()) {
                sendEmptyMessageDelayed(0, 100);
            }
        }
    };
}
