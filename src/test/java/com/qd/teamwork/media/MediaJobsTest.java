package com.qd.teamwork.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDPhotosActivity;
import com.qd.teamwork.activity.QDPreviewImgActivity;
import com.qd.teamwork.activity.QDScanActivity;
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
 * Photos, previews and QR codes (issue 10) on the real screens: the full-screen viewer, the album
 * picker the scanner opens, and a QR code read from an album image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

    private static File qrImage(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = File.createTempFile("qrimg", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** J13: the viewer opens on the given page of the list, with its title. */
    @Test
    public void previewShowsImagesFromPosition() throws Exception {
        File a = qrImage("a");
        File b = qrImage("b");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDPreviewImgActivity.class)
                .putStringArrayListExtra("imgList", new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())))
                .putExtra("position", 1);
        QDPreviewImgActivity activity = Robolectric.buildActivity(QDPreviewImgActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals(1, activity.position);
        assertEquals(activity.getString(R.string.str_preview), activity.titleBackView.getText().toString());
        assertEquals(View.GONE, activity.processText.getVisibility());
    }

    /** K5: the album button opens the picker for one image; a URL read from it opens the result page. */
    @Test
    public void scanQrFromAlbumImage() throws Exception {
        QDScanActivity activity = Robolectric.buildActivity(QDScanActivity.class).setup().get();
        activity.findViewById(R.id.tv_title_right).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(QDPhotosActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("limit", 0));
        assertTrue(picker.getBooleanExtra("isOnlyImg", false));

        File qr = qrImage("https://example.org/page");
        assertEquals("https://example.org/page", QrCodeUtils.decodeImage(qr.getPath()));
        MediaPicker.selectedPhotos.clear();
        MediaPicker.selectedPhotos.add(new Photo("1", qr.getName(), "image/png", qr.length(), 0, qr.getPath(), null, 0, 300, 300));
        activity.onActivityResult(103, android.app.Activity.RESULT_OK, null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qd.teamwork.activity.QDScanResultActivity", result.getComponent().getClassName());
        assertEquals("https://example.org/page", result.getStringExtra("info"));
        assertTrue(activity.isFinishing());
    }
}
