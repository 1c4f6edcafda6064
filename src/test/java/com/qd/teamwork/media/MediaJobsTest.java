/*
 * Robolectric tests, run with native graphics, that drive the app's photo, preview, QR-scan,
 * camera and doodle screens through real activities. Each test builds its input first: an intent,
 * and where a screen needs a picture, a PNG temp file from qrImage or whitePicture. It then clicks
 * views or sends synthetic touches through touch, and checks view state, the intent a screen
 * starts, or the result intent it finishes with. The helpers are package-visible so
 * MediaMoreJobsTest reuses them. scanQrFromAlbumImage also writes the static
 * MediaPicker.selectedPhotos list, which outlives a single test.
 */
package com.qd.teamwork.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.eldanix.base.StandInHarness.waitFor;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDCameraActivity;
import com.qd.teamwork.activity.QDDoodleActivity;
import com.qd.teamwork.activity.QDPhotosActivity;
import com.qd.teamwork.activity.QDPreviewImgActivity;
import com.qd.teamwork.activity.QDScanActivity;
import com.qd.teamwork.activity.QDScanResultActivity;
import com.qd.teamwork.entity.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.MediaPicker;
import unnamed.QrCodeUtils;

/**
 * Photos, previews and QR codes on the real screens: the full-screen viewer, the album
 * picker the scanner opens, and a QR code read from an album image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

    /**
     * Encodes the text as a 300 x 300 QR matrix and paints each set module black and each clear
     * one white, so the code has full contrast. It writes the bitmap as a PNG temp file and
     * returns it; every call makes a new file.
     */
    static File qrImage(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Both colours have alpha 0xFF, so every pixel is fully opaque.
                bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = File.createTempFile("qrimg", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact black and white pixels survive the write and a later
            // decode.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The viewer opens on the given page of the list, with its title. */
    @Test
    public void previewShowsImagesFromPosition() throws Exception {
        // Two distinct files give the viewer a list of two paths.
        File a = qrImage("a");
        File b = qrImage("b");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDPreviewImgActivity.class)
                .putStringArrayListExtra("imgList", new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())))
                .putExtra("position", 1);
        // setup() takes the activity through create, start and resume, so the intent extras have
        // been read before the checks.
        QDPreviewImgActivity activity = Robolectric.buildActivity(QDPreviewImgActivity.class, intent).setup().get();
        // Runs the tasks posted to the main looper, so the pager adapter and title reflect the
        // intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.adapter.getItemCount());
        // Position 1 is the second path, file b, not the first page.
        assertEquals(1, activity.position);
        assertEquals(activity.getString(R.string.str_preview), activity.titleBackView.getText().toString());
        assertEquals(View.GONE, activity.processText.getVisibility());
    }

    /** The album button opens the picker for one image; a URL read from it opens the result page. */
    @Test
    public void scanQrFromAlbumImage() throws Exception {
        QDScanActivity activity = Robolectric.buildActivity(QDScanActivity.class).setup().get();
        activity.findViewById(R.id.tv_title_right).performClick();
        // Pops the intent the click started; Robolectric records it and does not launch the
        // picker.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(QDPhotosActivity.class.getName(), picker.getComponent().getClassName());
        // The default of 0 makes the check fail if the limit extra is missing.
        assertEquals(1, picker.getIntExtra("limit", 0));
        assertTrue(picker.getBooleanExtra("isOnlyImg", false));

        File qr = qrImage("https://example.org/page");
        // Decoding the file here first shows the image itself is readable, so a failure further on
        // points at the scan screen.
        assertEquals("https://example.org/page", QrCodeUtils.decodeImage(qr.getPath()));
        // The list is static and may still hold photos from an earlier test; the scan screen reads
        // its pick from this list, and the result below carries no data intent.
        MediaPicker.selectedPhotos.clear();
        MediaPicker.selectedPhotos.add(new Photo("1", qr.getName(), "image/png", qr.length(), 0, qr.getPath(), null, 0, 300, 300));
        // The picker never runs, so the test delivers its answer directly: request code 103,
        // RESULT_OK and a null data intent.
        activity.onActivityResult(103, android.app.Activity.RESULT_OK, null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        // The class is compared by its name string.
        assertEquals("com.qd.teamwork.activity.QDScanResultActivity", result.getComponent().getClassName());
        assertEquals("https://example.org/page", result.getStringExtra("info"));
        // After starting the result page the scan screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    /** A white 200 x 200 PNG in a temp file of this prefix, the picture an editor screen opens. */
    static File whitePicture(String prefix) throws Exception {
        // A new ARGB_8888 bitmap starts fully transparent; eraseColor fills every pixel with
        // opaque white.
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File source = File.createTempFile(prefix, ".png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return source;
    }

    /**
     * Builds a one-pointer event whose down time and event time are both now, with meta state 0,
     * and hands it straight to the view's dispatchTouchEvent. Each call is a separate event, so a
     * gesture is a DOWN call, optional MOVE calls and an UP call.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once the view has handled it.
        event.recycle();
    }

    /** The scan result page shows a link with a visit button, and plain text without it; copy puts the text on the clipboard. */
    @Test
    public void scanResultShowsUrlOrText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDScanResultActivity.class).putExtra("info", "https://example.org/page");
        QDScanResultActivity activity = Robolectric.buildActivity(QDScanResultActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.scan_result), activity.tvTitleBack.getText().toString());
        assertEquals(activity.getString(R.string.str_website), activity.titleView.getText().toString());
        assertEquals("https://example.org/page", activity.contentView.getText().toString());
        assertEquals(View.VISIBLE, activity.visitButton.getVisibility());

        // Text that is not a URL takes the plain-text branch, so the title changes and the visit
        // button is hidden.
        intent = new Intent(RuntimeEnvironment.getApplication(), QDScanResultActivity.class).putExtra("info", "hello team");
        activity = Robolectric.buildActivity(QDScanResultActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.str_text), activity.titleView.getText().toString());
        assertEquals(View.GONE, activity.visitButton.getVisibility());
        activity.copyButton.performClick();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is read back through the same system service the activity uses.
        assertEquals("hello team", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A tap on the shutter takes a photo (stand-in camera); confirming returns its file path. */
    @Test
    public void cameraTakesPhotoAndReturnsPath() throws Exception {
        // Permissions are granted before the activity is built, so its permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        QDCameraActivity activity = Robolectric.buildActivity(QDCameraActivity.class).setup().get();
        // The shutter needs a bound camera; pressing it before cameraProvider is set would act on
        // nothing.
        awaitCamera(activity);
        View shutter = activity.findViewById(R.id.iv_take_photo);
        // DOWN followed at once by UP at one spot is a tap, which takes a photo; the other test
        // class holds the button to record a clip.
        touch(shutter, MotionEvent.ACTION_DOWN, 10, 10);
        touch(shutter, MotionEvent.ACTION_UP, 10, 10);
        // Lets the capture callbacks posted to the main looper run before the preview image and
        // confirm button are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_img).getVisibility());
        View sure = activity.findViewById(R.id.iv_sure);
        assertEquals(View.VISIBLE, sure.getVisibility());
        sure.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("filePath");
        // The path is the failure message, so a wrong or empty file shows where it was written.
        assertTrue(path, path.endsWith(".png") && new File(path).length() > 0);
        // A non-null bitmap shows the file holds a decodable image, not just bytes.
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    /** The permission check runs on a background task: the camera is bound once it answers. */
    static void awaitCamera(QDCameraActivity activity) throws ReflectiveOperationException {
        // The field is read by reflection; setAccessible lets the test read it whatever its access
        // level.
        java.lang.reflect.Field provider = QDCameraActivity.class.getDeclaredField("cameraProvider");
        provider.setAccessible(true);
        // The condition is true once the background permission task has set the camera provider.
        waitFor(() -> {
            try {
                return provider.get(activity) != null;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so an access failure becomes an
                // AssertionError and fails the test.
                throw new AssertionError(e);
            }
        });
    }

    /** A red brush stroke on the image, then "complete", returns a new PNG with the stroke in it. */
    @Test
    public void doodleSavesEditedImage() throws Exception {
        File source = whitePicture("doodle");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDDoodleActivity.class).putExtra("filePath", source.getPath());
        QDDoodleActivity activity = Robolectric.buildActivity(QDDoodleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.doodleView;
        // A zero width would mean layout has not run and the touch coordinates below would be
        // meaningless.
        assertTrue(view.getWidth() > 0);
        // The image is centred in the view, so its left edge is half the spare width; for example
        // a 400-wide view with a 200-wide image gives left = 100.
        float left = (view.getWidth() - activity.doodleView.getCenterWidth()) / 2;
        float top = (view.getHeight() - activity.doodleView.getCenterHeight()) / 2;
        float midY = top + activity.doodleView.getCenterHeight() / 2;
        // The stroke runs from 5 px inside the image's left edge to 5 px inside its right edge,
        // along its vertical middle.
        touch(view, MotionEvent.ACTION_DOWN, left + 5, midY);
        touch(view, MotionEvent.ACTION_MOVE, left + activity.doodleView.getCenterWidth() - 5, midY);
        touch(view, MotionEvent.ACTION_UP, left + activity.doodleView.getCenterWidth() - 5, midY);
        activity.findViewById(R.id.tv_complete).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("filePath");
        // The edited picture goes to a new file; the source is left as it was.
        assertTrue(path, path.endsWith(".png") && !path.equals(source.getPath()));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image keeps the source's 200-pixel width, not the view's size.
        assertEquals(200, saved.getWidth());
        // The stroke lies on the middle row, so pixel (100, 100) is painted; row 10, near the top,
        // is far from it and stays white.
        assertEquals(Color.RED, saved.getPixel(100, 100));
        assertEquals(Color.WHITE, saved.getPixel(100, 10));
    }
}
