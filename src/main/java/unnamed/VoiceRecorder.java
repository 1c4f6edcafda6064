/*
 * Records microphone audio to an .m4a file through one shared instance, showing a dialog with a
 * volume image and elapsed time. startRecording configures and starts the MediaRecorder, then
 * posts amplitudeTask every 100 ms on the main thread to refresh that dialog. At 60 seconds the
 * task stops recording and passes the file to the chat activity, so the context must be a
 * QDChatActivity. stopRecording cancels the task, dismisses the dialog and releases the recorder.
 * The idle flag tracks whether a recording is running.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDChatActivity;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    public static VoiceRecorder instance;
    /**
     * Bound to the main looper so amplitudeTask runs on the UI thread, where it may touch the
     * dialog views.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Dialog dialog;
    public ImageView volumeImage;
    public TextView timeText;
    public String filePath;
    /**
     * Set false at start; set back to true when start fails and after every stop.
     */
    public boolean idle = true;
    public boolean cancelling;
    public Context context;
    public MediaRecorder recorder;
    public long startTime;

    public static VoiceRecorder getInstance() {
        synchronized (VoiceRecorder.class) {
            if (null == instance) {
                instance = new VoiceRecorder();
            }
        }
        return instance;
    }

    public void deleteFile() {
        // Does nothing when no path was recorded yet or the file is already gone.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isIdle() {
        return idle;
    }

    public final void showDialog() {
        // The dialog is built once and reused until stopRecording clears it; the time text is
        // reset on every show.
        if (null == dialog) {

            dialog = new Dialog(context, R.style.DialogStyle);
            dialog.setContentView(R.layout.dialog_record);

            volumeImage = dialog.findViewById(R.id.record_dialog_img);
            timeText = dialog.findViewById(R.id.record_dialog_txt);
            volumeImage.setImageResource(R.drawable.ic_voice_record);
        }

        timeText.setText("00:00");
        dialog.show();
    }

    public void startRecording(Context context) {

        this.context = context;

        idle = false;
        cancelling = false;

        if (null == recorder) {
            recorder = new MediaRecorder();
        }

        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(192000);
            // The name is the current millis under audioDir, e.g. 1234 gives audioDir +
            // "1234.m4a", so audioDir must end with a separator.
            filePath = FilePaths.audioDir + System.currentTimeMillis() + ".m4a";
            recorder.setOutputFile(filePath);
            // MediaRecorder requires source, format, encoder and output to be set before prepare,
            // and prepare before start.
            recorder.prepare();
            recorder.start();
            // Taken after start so the elapsed time counts from when recording actually began.
            startTime = System.currentTimeMillis();

        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            // The recorder is dropped so the next start builds a fresh one; no dialog or tick is
            // started.
            recorder.release();
            recorder = null;
            idle = true;
            return;
        }

        handler.postDelayed(amplitudeTask, 100);
        showDialog();
    }

    public void stopRecording() {

        if (null == recorder) {
            idle = true;
            return;
        }

        // Removed first so no pending tick touches the views after the dialog is dismissed.
        handler.removeCallbacks(amplitudeTask);
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the field makes the next showDialog build a new dialog.
            dialog = null;
        }

        try {

            recorder.setOnErrorListener(null);
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;

        } catch (Exception e) {
            e.printStackTrace();
            recorder.reset();
            recorder.release();
            recorder = null;
        }

        idle = true;
    }

    public Runnable amplitudeTask = new Runnable() {

        @Override
        public void run() {

            // After stopRecording the recorder is null, so a stray tick does nothing and does not
            // repost.
            if (recorder != null) {

                // Whole seconds, truncated: 12,345 ms gives 12.
                int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
                // getMaxAmplitude gives the peak since the previous call; 7,500 / 1000 = 7 selects
                // im_record_animate_07, 14,000 or more is capped at 14, and under 1,000 uses 01.
                int ratio = recorder.getMaxAmplitude() / 1000;

                // While cancelling, the cancel icon is left in place.
                if (!cancelling) {
                    int resId;
                    if (ratio >= 14) {
                        resId = ResourceHelper.getDrawableId(context, "im_record_animate_14");
                    } else if (ratio < 1) {
                        resId = ResourceHelper.getDrawableId(context, "im_record_animate_01");
                    } else if (ratio < 10) {
                        resId = ResourceHelper.getDrawableId(context, "im_record_animate_0" + ratio);
                    } else {
                        resId = ResourceHelper.getDrawableId(context, "im_record_animate_" + ratio);
                    }
                    volumeImage.setImageResource(resId);
                }

                // Pads to two digits: 7 shows "00:07", 42 shows "00:42".
                if (duration < 10) {
                    timeText.setText("00:0" + duration);
                } else {
                    timeText.setText("00:" + duration);
                }

                // Reposted before the limit check; at 60 seconds stopRecording removes this
                // repost, ending the loop.
                handler.postDelayed(this, 100);

                // maximum record time is 60s
                if (duration >= 60) {
                    // The audio is sent with a fixed 60,000 ms length rather than the measured
                    // one.
                    stopRecording();

                    ((QDChatActivity) context).sendAudio(filePath, 60000L);
                }
            }
        }
    };

    /**
     * Uses the dialog views, so showDialog must have run first.
     */
    public void setCancelling(boolean state) {
        if (state) {
            cancelling = true;
            volumeImage.setImageResource(R.mipmap.im_record_cancel);
            timeText.setVisibility(View.GONE);
        } else {
            cancelling = false;
            volumeImage.setImageResource(R.drawable.ic_voice_record);
            timeText.setVisibility(View.VISIBLE);
        }

    }
}
