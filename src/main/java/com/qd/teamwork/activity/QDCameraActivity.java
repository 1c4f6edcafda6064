/*
 * Runs a full-screen CameraX screen that takes a still photo on tap and, when the intent extra
 * isFromChat is true, records a video while the capture button is held. Permissions are requested
 * first, then initCameraProvider obtains the provider and bindPreview binds the preview, so every
 * capture path assumes cameraProvider is already set. Each photo is decoded, rotated from its EXIF
 * orientation (mirrored for the front lens) and re-saved; it then goes either to QDDoodleActivity
 * (chat) or to an on-screen review with a confirm button. Each video is looped in a VideoView with
 * delete and send buttons. filePath always holds the latest output, and elapsedMillis the recorded
 * length in milliseconds.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.VideoCapture;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.LiveData;

import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.view.QDRecordedButton;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import unnamed.FilePaths;
import androidx.core.content.ContextCompat;
import unnamed.PermissionUtil;
import unnamed.MediaPicker;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;
import com.google.common.util.concurrent.ListenableFuture;

@SuppressLint({"HandlerLeak", "RestrictedApi"})
public class QDCameraActivity extends QDBaseActivity {

    private PreviewView previewView;
    private QDRecordedButton takePhotoButton;
    private ImageView closeButton;
    private ImageView switchButton;
    private ImageView sureButton;
    private ImageView imageView;
    private ImageView deleteButton;
    private ImageView sendButton;
    private TextView hintText;
    private VideoView videoView;
    private Group resultGroup;
    private ProcessCameraProvider cameraProvider;
    private VideoCapture videoCapture;
    private Preview preview;
    private CameraSelector cameraSelector;

    // Toggled by the switch button; bindPreview rebuilds cameraSelector from it, and takePicture
    // passes it on to decide whether the photo is mirrored.
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    // Reset to 0 when a recording starts and raised by 100 on each progressHandler tick; the send
    // button returns it as the "duration" extra.
    private int elapsedMillis;
    private boolean isFromChat;
    // Overwritten by every photo or video capture and read by playVideo, the review screen and the
    // delete, send and confirm buttons.
    private String filePath;
    // Set true by startVideoRecording and false by onLift; progressHandler stops rescheduling
    // itself once it reads false.
    private boolean isRecording;

    // cameraControl and zoomState are assigned only in startVideoRecording, so before the first
    // recording cameraControl is null and pinch gestures change nothing.
    private CameraControl cameraControl;
    private LiveData<ZoomState> zoomState;
    private GestureDetector gestureDetector;

    // Distance in pixels between the first two pointers at the previous two-finger scroll event; 0
    // means no baseline has been taken yet.
    private float previousSpan;
    private float currentSpan;
    // Both limits are read once, from the zoom state at the moment recording starts.
    private float maxZoomRatio;
    private float minZoomRatio;

    // Each message shows elapsedMillis on the button before advancing it by 100 and formats the
    // hint. For example, with 1200 after the increment: 1200 / 1000 = 1 and 1200 % 1000 / 10 = 20,
    // giving "1.20s".
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            takePhotoButton.setProgress(elapsedMillis);
            elapsedMillis = elapsedMillis + 100;
            int elapsedSecond = (int) Math.floor(elapsedMillis / 1000);
            int elapsedMillisecond = (int) Math.floor(elapsedMillis % 1000 / 10);
            hintText.setText(elapsedSecond + "." + elapsedMillisecond + "s");
            // Ticks every 100 ms while recording; the first tick after isRecording turns false
            // clears the progress and ends the loop.
            if (isRecording) {
                progressHandler.sendEmptyMessageDelayed(0, 100);
            } else {
                takePhotoButton.setProgress(0);
            }
        }
    };
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    // Unbinding everything first leaves only the preview bound, so any image or video capture use
    // case bound earlier is dropped. The Preview is built once and reused, while the selector is
    // rebuilt from lensFacing on every call. cameraProvider must already be set.
    private void bindPreview() {
        cameraProvider.unbindAll();
        if (preview == null) {
            preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
        }
        cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        cameraProvider.bindToLifecycle(this, cameraSelector, preview);
    }

    private void initCameraProvider() {
        // The listener runs on the main thread once the provider is ready. If get() throws, the
        // trace is printed and cameraProvider stays unset.
        cameraProviderFuture = ProcessCameraProvider.getInstance(context);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProvider = cameraProviderFuture.get();
                    bindPreview();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, ContextCompat.getMainExecutor(context));
    }

    @SuppressLint({"MissingPermission", "WrongConstant"})
    private void startVideoRecording() {
        isRecording = true;
        if (videoCapture == null) {
            videoCapture = new VideoCapture.Builder().setTargetRotation(previewView.getDisplay().getRotation())
                    .setVideoFrameRate(25)
                    .setBitRate(3 * 1024 * 1024)
                    .build();
        }
        // The current time in milliseconds gives each recording its own file name, so earlier
        // clips are kept.
        filePath = FilePaths.videoDir + "Video_" + System.currentTimeMillis() + ".mp4";
        File oldFile = new File(filePath);
        VideoCapture.OutputFileOptions outputFileOptions = new VideoCapture.OutputFileOptions.Builder(oldFile).build();
        // Binding video capture together with the preview returns the Camera whose zoom info and
        // control the pinch gesture uses.
        Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, videoCapture, preview);

        zoomState = camera.getCameraInfo().getZoomState();
        maxZoomRatio = zoomState.getValue().getMaxZoomRatio();
        minZoomRatio = zoomState.getValue().getMinZoomRatio();
        cameraControl = camera.getCameraControl();

        // The callback runs on the main executor, so onVideoSaved can change views directly. It
        // hides the capture controls, shows the result group and starts playback of the saved
        // file.
        videoCapture.startRecording(outputFileOptions, ContextCompat.getMainExecutor(this), new VideoCapture.OnVideoSavedCallback() {
            @Override
            public void onVideoSaved(@NonNull VideoCapture.OutputFileResults outputFileResults) {
                QDLog.e("111", "video saved");
                hintText.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                previewView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                resultGroup.setVisibility(View.VISIBLE);
                takePhotoButton.setVisibility(View.INVISIBLE);
                playVideo();
            }

            @Override
            public void onError(int videoCaptureError, @NonNull String message, @Nullable Throwable cause) {

            }
        });
    }

    private void playVideo() {
        // Plays filePath; the completion listener set in onCreate restarts it, so the clip loops.
        videoView.setVideoPath(filePath);
        videoView.requestFocus();
        videoView.start();
    }

    @SuppressLint("WrongConstant")
    private void takePicture() {
        takePhotoButton.setEnabled(false);
        closeButton.setEnabled(false);
        switchButton.setEnabled(false);
        ImageCapture imageCapture = new ImageCapture.Builder()
                .setTargetRotation(previewView.getDisplay().getRotation())
                .build();
        filePath = FilePaths.imageDir + "Camera_" + System.currentTimeMillis() + ".png";
        File newFile = new File(filePath);
        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(newFile).build();
        cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, preview);
        imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                QDUtil.showToast(context, "Photo capture error: " + exception.getMessage());
                onBackPressed();
            }

            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                // The saved file is decoded, transformed with buildRotationMatrix and written back
                // by FileUtils.saveBitmap to the same path. An empty result path closes the
                // screen. In chat mode the photo goes to QDDoodleActivity under request code 103;
                // otherwise MediaPicker gets the path, the review screen is shown and the file is
                // added to the gallery.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), buildRotationMatrix(filePath, lensFacing == CameraSelector.LENS_FACING_FRONT), true);
                String resultPath = FileUtils.saveBitmap(bitmap, filePath);
                if (TextUtils.isEmpty(resultPath)) {
                    QDUtil.showToast(context, "image ration failed");
                    finish();
                } else if (isFromChat) {
                    Intent intent = new Intent(context, QDDoodleActivity.class);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("isFromChat", isFromChat);
                    startActivityForResult(intent, 103);
                } else {
                    MediaPicker.setPhotoFilePath(filePath);
                    setCaptureMode(false);
                    FileUtils.addToGallery(context, newFile);
                }
            }
        });
    }

    // true calls bindPreview, dropping the capture use cases, and restores the capture controls.
    // false shows the saved photo with the confirm button and re-enables only the close button, so
    // the capture button stays disabled until capture mode returns.
    private void setCaptureMode(boolean isCaptureMode) {
        if (isCaptureMode) {
            bindPreview();
            previewView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            switchButton.setVisibility(View.VISIBLE);
            sureButton.setVisibility(View.GONE);
            takePhotoButton.setEnabled(true);
            closeButton.setEnabled(true);
            switchButton.setEnabled(true);
            hintText.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
            ImageLoader.getInstance().loadImage(context, filePath, imageView);
            previewView.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);
            sureButton.setVisibility(View.VISIBLE);
            closeButton.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setCaptureMode(true);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 103) {
                String filePath = data.getStringExtra("filePath");
                FileUtils.addToGallery(context, new File(filePath));
                MediaPicker.setPhotoFilePath(filePath);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isFullScreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        previewView = findViewById(R.id.preview);
        takePhotoButton = findViewById(R.id.iv_take_photo);
        closeButton = findViewById(R.id.iv_close);
        switchButton = findViewById(R.id.iv_switch);
        sureButton = findViewById(R.id.iv_sure);
        imageView = findViewById(R.id.iv_img);
        deleteButton = findViewById(R.id.iv_delete);
        sendButton = findViewById(R.id.iv_send);
        hintText = findViewById(R.id.tv_hint);
        videoView = findViewById(R.id.video_view);
        resultGroup = findViewById(R.id.group);

        isFromChat = getIntent().getBooleanExtra("isFromChat", false);
        // The handler feeds milliseconds into setProgress, so a full button matches 15000 ms, that
        // is 15 seconds.
        takePhotoButton.setMax(15000);

        // Only in chat mode does a long press record, so the long-press hint is shown only there.
        if (isFromChat) {
            hintText.setText(R.string.long_press_video);
        } else {
            hintText.setText("");
        }

        // The camera is started only after the audio/video permissions are granted; refusal or
        // failure closes the screen.
        PermissionUtil.requestAvPermissions(context, new QDResultCallBack() {
            @Override
            public void onError(String s) {
                QDUtil.showToast(context, "权限申请被拒或者失败");
                finish();
            }

            @Override
            public void onSuccess(Object object) {
                initCameraProvider();
            }
        });

        // Deletes the reviewed clip and restores the capture controls and the hint, stopping
        // playback first.
        deleteButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                File file = new File(filePath);
                file.delete();
                resultGroup.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                hintText.setText(R.string.long_press_video);
                previewView.setVisibility(View.VISIBLE);
                takePhotoButton.setVisibility(View.VISIBLE);
                videoView.stopPlayback();
                videoView.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
            }
        });

        // Returns the clip path and its length in milliseconds after adding it to the gallery.
        sendButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                FileUtils.addToGallery(context, new File(filePath));
                Intent intent = new Intent();
                intent.putExtra("filePath", filePath);
                intent.putExtra("duration", elapsedMillis);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // While a photo is under review, close goes back to capture mode instead of leaving the
        // screen.
        closeButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (imageView.getVisibility() == View.VISIBLE) {
                    setCaptureMode(true);
                } else {
                    onBackPressed();
                }
            }
        });

        switchButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // The lens is flipped and the preview rebound, which also drops any capture use
                // case that was bound.
                if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                    lensFacing = CameraSelector.LENS_FACING_FRONT;
                } else {
                    lensFacing = CameraSelector.LENS_FACING_BACK;
                }
                bindPreview();
            }
        });

        // Outside chat mode a long press acts as a tap and lifting the finger does nothing. In
        // chat mode, lifting stops the recording, and the saved file then arrives in onVideoSaved.
        takePhotoButton.setOnGestureListener(new QDRecordedButton.OnGestureListener() {
            @Override
            public void onLongClick() {
                if (!isFromChat) {
                    onClick();
                    return;
                }
                // The counter is cleared before the first tick; sendEmptyMessage starts the 100 ms
                // loop in progressHandler.
                elapsedMillis = 0;
                switchButton.setVisibility(View.GONE);
                startVideoRecording();
                progressHandler.sendEmptyMessage(0);
            }

            @Override
            public void onClick() {
                takePhotoButton.setEnabled(false);
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(400);
                takePicture();
            }

            @Override
            public void onLift() {
                if (!isFromChat) {
                    return;
                }
                isRecording = false;
                takePhotoButton.setProgress(0);
                // Stopping the recording finishes writing the file and triggers the onVideoSaved
                // callback registered in startVideoRecording.
                videoCapture.stopRecording();
                takePhotoButton.reset();
            }
        });

        // Returns the reviewed photo's path to the caller.
        sureButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("filePath", filePath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Restarting on completion makes the review playback loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });

        // Pinch zoom is read from scroll events. With two or more pointers, the distance between
        // pointers 0 and 1 is compared with the previous event. For example, 200 then 210 px is a
        // gain of 10 > 6, so the zoom ratio rises by 0.1 (say 1.0 to 1.1) if it is below the
        // maximum. A change of 6 px or less leaves the zoom as it is but still moves the baseline.
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown keeps the detector receiving the rest of the gesture,
                // which onScroll needs.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent event, float distanceX, float distanceY) {
                if (event.getPointerCount() >= 2) {
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    currentSpan = (float) Math.sqrt(x * x + y * y);
                    if (previousSpan == 0) {
                        previousSpan = currentSpan;
                    } else {
                        if (currentSpan - previousSpan > 6) {
                            // Fingers spread apart: zoom in
                            if (cameraControl != null) {
                                float zoomRatio = zoomState.getValue().getZoomRatio();
                                if (zoomRatio < maxZoomRatio) {
                                    cameraControl.setZoomRatio((float) (zoomRatio + 0.1));
                                }
                            }
                        } else if (previousSpan - currentSpan > 6) {
                            // Fingers drawn together by more than 6 px lower the ratio by 0.1
                            // while it is above the minimum.
                            if (cameraControl != null) {
                                float zoomRatio = zoomState.getValue().getZoomRatio();
                                if (zoomRatio > minZoomRatio) {
                                    cameraControl.setZoomRatio((float) (zoomRatio - 0.1));
                                }
                            }
                        }
                    }
                    previousSpan = currentSpan;
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
                return false;
            }
        });

        // Touches on the preview go only to the gesture detector, whose return value decides
        // whether the event is consumed.
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onDestroy() {
        super.onDestroy();
        if (cameraProvider != null) {
            cameraProvider.shutdown();
        }
    }

    // Reads the EXIF orientation tag; ROTATE_90, ROTATE_180 and ROTATE_270 become 90, 180 and 270
    // degrees, and every other value, including the -1 default for a missing tag, gives 0. If the
    // EXIF data cannot be read, an identity matrix is returned. When the flag is true, a
    // horizontal mirror is applied after the rotation; takePicture passes true for the front lens.
    // For example, ROTATE_90 with the front lens gives rotate 90 and then mirror.
    public static Matrix buildRotationMatrix(String imagePath, boolean isLandscape) {
        Matrix matrix = new Matrix();
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null == exif) {
            return matrix;
        }
        int rotation = 0;
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                break;
        }
        matrix.postRotate(rotation);
        if (isLandscape) {
            // For front camera horizontal flip
            matrix.postScale(-1, 1);
        }
        return matrix;
    }

}
