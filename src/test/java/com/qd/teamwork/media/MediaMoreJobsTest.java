/*
 * Robolectric tests for the graffiti editor, the shoot screen and video recording on the camera
 * screen, each run through the real activity with native graphics. They reuse MediaJobsTest's
 * whitePicture, touch and awaitCamera, and pace the main looper with ScreenProbe.idle. Each test
 * drives its screen with clicks and synthetic touches, then checks the result intent: a PNG path
 * for graffiti, and for clips a file path and a duration.
 */
package com.qd.teamwork.media;

import static com.qd.teamwork.ScreenProbe.idle;
import static com.qd.teamwork.media.MediaJobsTest.touch;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDCameraActivity;
import com.qd.teamwork.activity.QDGraffitiActivity;
import com.qd.teamwork.activity.QDShootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.MediaPicker;

/**
 * Camera, shooting and graffiti on the real screens: a clip recorded on the camera
 * screen opened from chat, a clip on the older shoot screen, and strokes drawn on an image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaMoreJobsTest {

    /** A stroke in the chosen colour, then save keeps a picture and send returns a PNG with the stroke. */
    @Test
    public void graffitiDrawsSavesAndSends() throws Exception {
        File source = MediaJobsTest.whitePicture("graffiti");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDGraffitiActivity.class).putExtra("filePath", source.getPath());
        QDGraffitiActivity activity = Robolectric.buildActivity(QDGraffitiActivity.class, intent).setup().get();
        // The view-size checks below need layout to have run and the image to be loaded.
        idle(200);

        activity.colorButton.performClick();
        assertEquals(View.VISIBLE, activity.colorPanel.getVisibility());
        // The panel has one child per entry in PEN_COLORS.
        assertEquals(QDGraffitiActivity.PEN_COLORS.length, activity.colorPanel.getChildCount());
        // Index 4 must be below PEN_COLORS.length; the sent picture is later checked for
        // PEN_COLORS[4].
        activity.colorPanel.getChildAt(4).performClick();
        assertEquals(4, activity.selectedColorIndex);

        View view = activity.graffitiView;
        // Over 40 px in each direction leaves room for a stroke inset 10 px from both sides.
        assertTrue(view.getWidth() > 40 && view.getHeight() > 40);
        float midY = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, 10, midY);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() - 10, midY);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() - 10, midY);
        // One DOWN, MOVE, UP sequence makes exactly one stroke.
        assertEquals(1, activity.graffitiView.strokes.size());

        // The pictures folder is looked up before save, so the check afterwards finds the file
        // save wrote there.
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        activity.saveButton.performClick();
        // Only names starting with save_ and ending in .png count, so other files in the folder do
        // not change the count.
        File[] saved = pictures.listFiles((dir, name) -> name.startsWith("save_") && name.endsWith(".png"));
        assertEquals(1, saved.length);

        activity.sendButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("filePath");
        // Send writes its own send_ file, apart from the save_ file.
        assertTrue(path, path.endsWith(".png") && new File(path).getName().startsWith("send_"));
        Bitmap sent = BitmapFactory.decodeFile(path);
        // The sent image is as wide as the view, so view coordinates map straight onto its pixels.
        assertEquals(view.getWidth(), sent.getWidth());
        // The view's centre lies on the horizontal stroke, so that pixel has the chosen colour.
        assertEquals(QDGraffitiActivity.PEN_COLORS[4], sent.getPixel(view.getWidth() / 2, (int) midY));
    }

    /** Holding the record button for over a second, then send, returns the clip's path and its length. */
    @Test
    public void shootRecordsClipAndSendsIt() throws Exception {
        QDShootActivity activity = Robolectric.buildActivity(QDShootActivity.class).setup().get();
        View button = activity.recordButton;
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // Holding for 600 ms of looper time gives recording time to start, so the timer shows and
        // a record file exists.
        idle(600);
        assertEquals(View.VISIBLE, activity.timeText.getVisibility());
        assertNotNull(activity.recordView.getmRecordFile());
        // The test blocks for real time, so the clip lasts over a second before the button is
        // released.
        Thread.sleep(1300);
        idle(100);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        idle(100);
        assertEquals(View.VISIBLE, activity.sendButton.getVisibility());
        assertEquals(View.VISIBLE, activity.deleteButton.getVisibility());
        // The flag is set once recording stops on release.
        assertTrue(activity.finished);
        int count = activity.recordView.getTimeCount();
        // The duration check below reads the count as 10 ms steps, so over 100 means over one
        // second.
        assertTrue(String.valueOf(count), count > 100);

        activity.sendButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(activity.recordView.getmRecordFile().getAbsolutePath(), result.getStringExtra("filePath"));
        assertTrue(result.getStringExtra("filePath").endsWith(".mp4"));
        // Duration is the count times 10; for example a count of 135 gives 1350.
        assertEquals(count * 10, result.getIntExtra("duration", 0));
    }

    /** Opened from chat, a long press records a clip through the camera; lift shows it, send returns its file and length. */
    @Test
    public void cameraRecordsClipFromChat() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        // A bare activity is the caller, so the test can see the intent MediaPicker starts for a
        // result.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPicker.startCameraActivity(chat, true);
        // The picker opens the camera screen for a result with request code 102.
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        assertEquals(QDCameraActivity.class.getName(), started.intent.getComponent().getClassName());

        // Built from the started intent, the camera screen gets the extras the picker set.
        QDCameraActivity activity = Robolectric.buildActivity(QDCameraActivity.class, started.intent).setup().get();
        MediaJobsTest.awaitCamera(activity);
        View shutter = activity.findViewById(R.id.iv_take_photo);
        touch(shutter, MotionEvent.ACTION_DOWN, 10, 10);
        // About 1.6 s of looper time passes while the button is held, enough for the duration of
        // at least 1000 asserted below.
        idle(600);
        idle(1000);
        touch(shutter, MotionEvent.ACTION_UP, 10, 10);
        idle(200);
        // After release the recorded clip is shown in the video view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());

        activity.findViewById(R.id.iv_send).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String path = result.getStringExtra("filePath");
        // The file has to exist on disk as well as have an .mp4 name.
        assertTrue(path, path.endsWith(".mp4") && new File(path).exists());
        assertTrue(String.valueOf(result.getIntExtra("duration", 0)), result.getIntExtra("duration", 0) >= 1000);
    }
}
