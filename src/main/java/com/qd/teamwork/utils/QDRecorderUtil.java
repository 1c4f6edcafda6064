/*
 * Records voice clips with a MediaRecorder while a main-thread Handler polls every 100 ms to
 * refresh a volume image and a seconds counter, and plays audio through one shared static
 * MediaPlayer. Once a player is prepared, playback registers a proximity-sensor listener that
 * switches between speaker and earpiece routing, taking a proximity wake lock for earpiece and
 * releasing it for speaker, unless a wired headset is found. The sensor manager, wake lock, player
 * and completion callback live in static fields shared by every instance, so stopRecording and
 * playback completion both unregister the listener and clear the wake-lock reference.
 */
package com.qd.teamwork.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.util.QDLog;
import com.qd.teamwork.activity.QDChatActivity;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ResourceHelper;

public class QDRecorderUtil {
    /**
     * 目标对象
     */
    public Context context;


    /**
     * Dismissed and cleared by stopRecording; null means no dialog is showing.
     */
    public Dialog dialog;

    /**
     * Must be assigned before polling starts, because updateRecordingUi writes to this view and
     * timeText without null checks.
     */
    public ImageView volumeImage;
    public TextView timeText;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run of updateRecordingUi re-posts this runnable, forming a 100 ms loop that ends only
     * when recorder becomes null or stopRecording removes the callbacks.
     */
    public Runnable amplitudeRunnable = new Runnable() {
        @Override
        public void run() {
            updateRecordingUi();
        }
    };
    public MediaRecorder recorder;
    public ExecutorService executor;
    /**
     * Wall-clock millis when recording began; elapsed seconds are measured from it, so it must be
     * set at start.
     */
    public long startTime;

    public String getFilePath() {
        return filePath;
    }

    /**
     * Output file of the current recording, sent to the chat when the 60-second limit is reached.
     */
    public String filePath;


    public QDRecorderUtil(Context mContext) {
        this.context = mContext;
        executor = Executors.newSingleThreadExecutor();
    }


    public final void updateRecordingUi() {
        if (recorder != null) {
            // Whole elapsed seconds; integer division truncates, e.g. 9999 ms gives 9.
            int howLong = (int) ((System.currentTimeMillis() - startTime) / 1000);
            // getMaxAmplitude returns the peak since its previous call, so each 100 ms tick sees a
            // fresh peak; dividing by 1000 gives the level, e.g. 5432 gives 5.
            int level = recorder.getMaxAmplitude() / 1000;
            int drawable = 0;
            // Levels are clamped to frames 01 to 08: 8 or more uses 08, 0 or 1 uses 01, and 2 to 7
            // build the name directly, e.g. level 5 gives ic_record_animate05.
            if (level >= 8) {
                drawable = ResourceHelper.getDrawableId(context, "ic_record_animate08");
            } else if (level <= 1) {
                drawable = ResourceHelper.getDrawableId(context, "ic_record_animate01");
            } else {
                drawable = ResourceHelper.getDrawableId(context, "ic_record_animate0" + level);
            }
            volumeImage.setImageResource(drawable);
            // Under 10 seconds the digit is zero-padded, e.g. 7 shows 00:07; 10 to 59 print as is,
            // e.g. 00:42.
            if (howLong < 10) {
                timeText.setText("00:0" + howLong);
            } else if (howLong >= 60) {
                // At 60 seconds recording stops and the clip is sent with a fixed 60000 ms
                // duration; the context must be a QDChatActivity or the cast throws
                // ClassCastException.
                stopRecording();
                //执行一次发送
                QDChatActivity chatActivity = (QDChatActivity) context;
                chatActivity.sendAudio(getFilePath(), 60 * 1000L);
            } else {
                timeText.setText("00:" + howLong);
            }
            // Still posted after the 60-second stop, but the next tick finds recorder null and the
            // loop ends there.
            handler.postDelayed(amplitudeRunnable, 100);
        }

    }

    public void stopRecording() {
        // Stopping the poll first keeps updateRecordingUi from reading a released recorder.
        handler.removeCallbacks(amplitudeRunnable);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (recorder != null) {
            try {
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                recorder.setPreviewDisplay(null);
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                e.printStackTrace();
                QDLog.e("1111", e.toString());
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }
        // Unregistering nulls the shared static manager, which playback also relies on.
        if (sensorManager != null) {
            sensorManager.unregisterListener(proximityListener);
            sensorManager = null;
        }
        // Clears the static wake-lock reference so the next acquireWakeLock creates a fresh lock.
        setWakeLock(null);
    }

    // Sensor
    public static Sensor proximitySensor;
    /**
     * Filled by initSensors and cleared by stopRecording or playback completion.
     */
    public static SensorManager sensorManager;
    public static AudioManager audioManager;
    public static PowerManager powerManager;
    public static PowerManager.WakeLock wakeLock;
    /**
     * At most one player exists at a time; playAudio treats a non-null player as playback to
     * toggle off.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Callback of the clip currently playing, invoked when that clip is stopped, replaced or
     * finished.
     */
    public static CompleteCallback completeListener;


    public static void refreshRecordingUi(QDRecorderUtil util) {
        util.updateRecordingUi();
    }

    public interface CompleteCallback {
        void onComplete();
    }

    public static void initProximity(Context context) {
        initSensors(context);
    }

    public static SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // A null audio manager means initSensors has not run, so routing is skipped; a wired
            // headset also leaves routing unchanged.
            if (getAudioManager() == null) {
                return;
            }

            if (isHeadsetConnected()) {
                return;
            }
            if (getMediaPlayer() == null) {
                routeToSpeaker();
            } else {
                // A reading at the sensor's maximum range means nothing is near, so audio goes to
                // the speaker; any closer reading selects the earpiece.
                if (event.values[0] >= getProximitySensor().getMaximumRange()) {
                    routeToSpeaker();
                } else {
                    routeToEarphone(false);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static boolean isHeadsetConnected() {
        return hasWiredHeadset();
    }

    /**
     * Takes the proximity wake lock so the screen turns off while something covers the sensor.
     */
    public static void routeToEarphone(boolean toEarphone) {
        QDLog.e("1111", "to earphone ");
        acquireWakeLock();
        if (QDSDKConfig.getInstance().isHaveHook()) {
        }
    }

    public static void routeToSpeaker() {
        QDLog.e("1111", "to speaker");
        releaseWakeLock();
        if (QDSDKConfig.getInstance().isHaveHook()) {
        }
    }

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @SuppressLint("InvalidWakeLockTag")
    public static void acquireWakeLock() {
        // powerManager must already be set by initSensors; the lock is created once and each
        // acquire carries a 600000 ms (10 minute) timeout, after which it frees itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (wakeLock == null) {
                wakeLock =
                        powerManager.newWakeLock(
                                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "QDRecordUtil");
            }
            wakeLock.acquire(10 * 60 * 1000L);
        }
    }

    public static void releaseWakeLock() {
        if (wakeLock != null) {
            // With reference counting off, one release frees the lock no matter how many earpiece
            // switches called acquire.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    public static boolean hasWiredHeadset() {
        boolean isWiredHeadsetOn = false;
        if (audioManager == null) {
            return false;
        }
        // From API 23 the device list is scanned for wired headphones or headset; older versions
        // use the deprecated isWiredHeadsetOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo deviceInfo : audioDevices) {
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    isWiredHeadsetOn = true;
                    break;
                }
            }
            return isWiredHeadsetOn;
        }
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Fires and clears the pending callback before releasing and nulling the player; any exception
     * is printed and swallowed.
     */
    public static void stopPlayback() {
        try {
            if (completeListener != null) {
                completeListener.onComplete();
                completeListener = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void playAudio(
            final Context context, String url, final CompleteCallback listener) {
        // A call while a clip plays acts as a toggle: the current clip is stopped, its callback
        // fires, and the new listener is told it is complete without anything starting.
        if (mediaPlayer != null) {
            stopPlayback();
            listener.onComplete();
            return;
        } else if (completeListener != null) {
            completeListener.onComplete();
        }
        completeListener = listener;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(
                    new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Sensors are registered only once playback actually starts, tying
                            // proximity routing to the player's lifetime.
                            initProximity(context);
                            getMediaPlayer().start();
                        }
                    });
            mediaPlayer.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // On natural end the listener is notified, the player released, and
                            // the sensor listener and wake-lock reference cleared, matching
                            // stopRecording's teardown.
                            listener.onComplete();
                            completeListener = null;
                            getMediaPlayer().stop();
                            getMediaPlayer().release();
                            mediaPlayer = null;
                            if (getSensorManager() != null) {
                                getSensorManager().unregisterListener(proximityListener);
                                setSensorManager(null);
                            }
                            setWakeLock(null);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            listener.onComplete();
            completeListener = null;
        }
    }

    public static void initSensors(Context context) {
        // With a null context the managers stay unset, so the listener returns early and
        // hasWiredHeadset reports false.
        if (context == null) {
            return;
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (sensorManager == null) return;
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }


    public static Sensor getProximitySensor() {
        return proximitySensor;
    }

    public static SensorManager getSensorManager() {
        return sensorManager;
    }

    public static SensorManager setSensorManager(SensorManager manager) {
        sensorManager = manager;
        return sensorManager;
    }

    public static SensorEventListener getProximityListener() {
        return proximityListener;
    }

    /**
     * These setters store into the shared static field and return the stored value.
     */
    public static PowerManager.WakeLock setWakeLock(PowerManager.WakeLock lock) {
        wakeLock = lock;
        return wakeLock;
    }

    public static MediaPlayer setMediaPlayer(MediaPlayer player) {
        mediaPlayer = player;
        return mediaPlayer;
    }

    public static CompleteCallback setCompleteListener(CompleteCallback listener) {
        completeListener = listener;
        return listener;
    }

    public static AudioManager getAudioManager() {
        return audioManager;
    }
}
