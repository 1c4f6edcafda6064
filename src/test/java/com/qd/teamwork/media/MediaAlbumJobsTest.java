/*
 * Drives the app's real media screens under Robolectric and checks what they produce. It covers
 * collections that are opened, searched and picked into a chat, photos and a video picked from a
 * MediaStore album, a two-page image viewer that saves and forwards, the doodle editor's mosaic,
 * text and crop, and QR codes read from album images that route to contact, group or login
 * screens. Each step builds an activity from the intent the previous one started, captured with
 * shadowOf, and results go back through receiveResult. Album tests feed rows through mediaStore,
 * and the static MediaPicker.selectedPhotos list carries the selection between the grid, the
 * preview and the result. Tests that talk to the server set serverStarted, so tearDown stops the
 * harness only for them.
 */
package com.qd.teamwork.media;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.model.QDFileModel;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;
import com.qd.teamwork.cloud.CloudMoreJobsTest;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDAddContactActivity;
import com.qd.teamwork.activity.QDCodeLoginActivity;
import com.qd.teamwork.activity.QDCollectionActivity;
import com.qd.teamwork.activity.QDCollectionDetailActivity;
import com.qd.teamwork.activity.QDDoodleActivity;
import com.qd.teamwork.activity.QDPhotosActivity;
import com.qd.teamwork.activity.QDPreviewImgActivity;
import com.qd.teamwork.activity.QDPreviewPhotoActivity;
import com.qd.teamwork.activity.QDScanActivity;
import com.qd.teamwork.activity.QDSearchCollectionActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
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
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.server.CodeLoginCommands;
import standin.server.CollectionCommands;
import standin.server.StandInServer;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.MediaPicker;

/**
 * Collections, the album picker, the full-screen viewer, image editing and QR routing:
 * open/search/pick into a chat, album pick, swipe/save/forward, mosaic/text/crop,
 * user/group/login codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaAlbumJobsTest {

    /**
     * Set right after StandInHarness.start, so a test that fails later still has its server
     * stopped; the album and doodle tests never set it.
     */
    private boolean serverStarted;

    @After
    public void tearDown() {
        if (serverStarted) {
            StandInHarness.stop();
        }
    }

    /**
     * Advances the main looper's clock by 200 ms and runs every task posted or delayed up to then.
     * The waitFor loops call it on each check so that callbacks posted to the main thread by
     * background work can run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now and meta state is 0, so each call reads as a fresh
        // single-pointer event; the event is recycled after dispatch, so the view must not keep
        // it.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Writes a square, solid-colour PNG with sides of size pixels to a new temp file; for example,
     * png(Color.RED, 40) gives a 40 by 40 all-red image.
     */
    private static File png(int color, int size) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File file = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A collected text opens from the "other" sub-list, is found by search, and is picked into a chat. */
    @Test
    public void collectionOpenSearchAndPickIntoChat() throws Exception {
        StandInServer server = StandInHarness.start();
        serverStarted = true;
        StandInHarness.loginAndSync("alice", "alice123");
        StandInHarness.Peer bob = new StandInHarness.Peer("bob", "bob123");
        // The sent message's id is read from the "msgid" field of the JSON that sendText returns,
        // and the logged-in client then collects it; waitFor blocks until the callback marks the
        // Result done.
        String msgid = bob.sendText("alice", "meeting at ten").get("msgid").getAsString();
        StandInHarness.Result<Object> collected = new StandInHarness.Result<>();
        QDClient.getInstance().collectMessage(msgid, collected);
        waitFor(collected::done);
        bob.close();
        // The server must hold exactly one collection for the account before the list opens, so
        // any count seen in the UI comes from this item.
        assertEquals(1, CollectionCommands.of(server.getState()).collections("alice").size());

        QDCollectionActivity list = Robolectric.buildActivity(QDCollectionActivity.class).setup().get();
        // The list loads asynchronously. Both the adapter and its otherMessages list must reach
        // one before the category tap, because the sub-list is built from what that tap passes.
        waitFor(() -> { idle(); return list.adapter.getCount() == 1 && list.otherMessages.size() == 1; });

        // open: the "other" category lists the text; a tap opens its detail
        list.findViewById(R.id.tv_other).performClick();
        // The category tap starts the same activity for a result, with request code 1000 and a
        // mode extra of 2. The sub-list built from that intent hides its top layout and shows only
        // the one item.
        ShadowActivity.IntentForResult other = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1000, other.requestCode);
        assertEquals(2, other.intent.getIntExtra("mode", 0));
        QDCollectionActivity sub = Robolectric.buildActivity(QDCollectionActivity.class, other.intent).setup().get();
        assertEquals(View.GONE, sub.topLayout.getVisibility());
        assertEquals(1, sub.adapter.getCount());
        // performItemClick needs a row view, so a fresh one is taken from the adapter for position
        // 0. The tap starts the detail screen, whose tv_content must show the collected text.
        sub.listView.performItemClick(sub.adapter.getView(0, null, sub.listView), 0, 0);
        Intent detail = shadowOf(sub).getNextStartedActivity();
        assertEquals(QDCollectionDetailActivity.class.getName(), detail.getComponent().getClassName());
        QDCollectionDetailActivity shown = Robolectric.buildActivity(QDCollectionDetailActivity.class, detail).setup().get();
        assertEquals("meeting at ten", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());

        // search: case-insensitive on text and sender
        list.ivTitleSearch.performClick();
        Intent searchIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(QDSearchCollectionActivity.class.getName(), searchIntent.getComponent().getClassName());
        QDSearchCollectionActivity search = Robolectric.buildActivity(QDSearchCollectionActivity.class, searchIntent).setup().get();
        // Each setText filters again at once, since the counts are checked right after. "MEETING"
        // matches the text regardless of case, the sender's id matches by sender, and "lunch"
        // matches nothing.
        search.searchEdit.setText("MEETING");
        assertEquals(1, search.adapter.getCount());
        search.searchEdit.setText("bob");
        assertEquals(1, search.adapter.getCount());
        search.searchEdit.setText("lunch");
        assertEquals(0, search.adapter.getCount());

        // picker from a chat with bob: the tapped item is confirmed and handed back as a message
        Intent pickIntent = new Intent(RuntimeEnvironment.getApplication(), QDCollectionActivity.class)
                .putExtra("chatId", "bob").putExtra("chatName", "Bob Li").putExtra("chatAvatar", "").putExtra("isGroup", false);
        // With chat extras on the intent, an item tap shows a confirm dialog instead of the detail
        // screen. Confirming finishes with RESULT_OK and a parcelable text message whose text and
        // subject both hold the collected text.
        QDCollectionActivity picker = Robolectric.buildActivity(QDCollectionActivity.class, pickIntent).setup().get();
        waitFor(() -> { idle(); return picker.adapter.getCount() == 1; });
        picker.listView.performItemClick(picker.adapter.getView(0, null, picker.listView), 0, 0);
        assertTrue(picker.confirmDialog.isShowing());
        assertEquals("meeting at ten", picker.contentText.getText().toString());
        picker.confirmDialog.findViewById(R.id.tv_sure).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        QDMessage message = shadowOf(picker).getResultIntent().getParcelableExtra("message");
        assertEquals("text", message.getType());
        assertEquals("meeting at ten", message.getText());
        assertEquals("meeting at ten", message.getSubject());
    }

    /** The album lists MediaStore images and a video; one picked in the grid, one in preview, done returns both. In another album the strip's thumbnail of a photo not in it pages nowhere. */
    @Test
    public void pickPhotosAndVideoFromAlbum() throws Exception {
        String a = png(Color.RED, 40).getPath();
        String b = png(Color.BLUE, 40).getPath();
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        String v = clip.getPath();
        // Each row follows mediaStore's column order. The two images have media_type 1, and the
        // clip has mime video/mp4, a duration of 2000 and media_type 3, MediaStore's value for
        // video. Grid positions 0, 1 and 2 then hold red, blue and the clip, as the later taps
        // rely on.
        mediaStore(new Object[]{"1", "Camera", "c", a, "red.png", 300L, "image/png", 40, 40, 1024, 0L, 1},
                new Object[]{"2", "Camera", "c", b, "blue.png", 200L, "image/png", 40, 40, 1024, 0L, 1},
                new Object[]{"3", "Movies", "m", v, "clip.mp4", 100L, "video/mp4", 40, 40, 4, 2000L, 3});

        QDPhotosActivity photos = Robolectric.buildActivity(QDPhotosActivity.class).setup().get();
        waitFor(() -> { idle(); return photos.photoAdapter.getItemCount() == 3; });
        // albums: all, all videos, Camera, Movies
        assertEquals(4, photos.albumAdapter.getCount());

        RecyclerView grid = photos.photoList;
        idle();
        // Idle first so the grid lays out; findViewHolderForAdapterPosition returns null for
        // positions that have no bound holder yet.
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        ((ViewGroup) first.itemView).getChildAt(1).performClick();
        // In each cell, child 1 (clicked above on the first cell) toggles selection, while child 0
        // (used below) opens the preview; one selection is enough to show the done button.
        assertEquals(1, MediaPicker.selectedPhotos.size());
        assertEquals(View.VISIBLE, photos.titleDoneView.getVisibility());

        // tap the video: the preview pages the album from it; select it there and confirm
        RecyclerView.ViewHolder third = grid.findViewHolderForAdapterPosition(2);
        ((ViewGroup) third.itemView).getChildAt(0).performClick();
        // The preview is started for a result with request code 108. It pages the whole album from
        // the tapped cell, so its index reads 3 of 3 for the third item, and selecting there adds
        // the clip as the second item.
        ShadowActivity.IntentForResult open = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals(108, open.requestCode);
        assertEquals(QDPreviewPhotoActivity.class.getName(), open.intent.getComponent().getClassName());
        QDPreviewPhotoActivity preview = Robolectric.buildActivity(QDPreviewPhotoActivity.class, open.intent).setup().get();
        assertEquals(String.format(preview.getString(R.string.index_of_size), 3, 3), preview.indexText.getText().toString());
        preview.findViewById(R.id.tv_select).performClick();
        assertEquals(2, MediaPicker.selectedPhotos.size());
        preview.findViewById(R.id.tv_title_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The preview's OK is delivered back by hand, and the title then formats photo_done with
        // the two selected items and 9.
        shadowOf(photos).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals(String.format(photos.getString(R.string.photo_done), 2, 9), photos.titleDoneView.getText().toString());

        // in the Movies album the strip also shows the Camera photo; its thumbnail leaves the page as it is
        photos.albumNameView.performClick();
        // The album name opens the album list. Position 3 is the Movies album, which holds only
        // the clip, so the grid's first cell is now the clip.
        photos.albumListView.performItemClick(photos.albumAdapter.getView(3, null, photos.albumListView), 3, 3);
        assertEquals("Movies", photos.albumNameView.getText().toString());
        idle();
        ((ViewGroup) grid.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        ShadowActivity.IntentForResult movies = shadowOf(photos).getNextStartedActivityForResult();
        QDPreviewPhotoActivity moviePreview = Robolectric.buildActivity(QDPreviewPhotoActivity.class, movies.intent).setup().get();
        idle();
        // Position 0 of the preview strip is the Camera photo selected earlier. It is not in this
        // album, so tapping it leaves the index at 1 of 1 instead of paging.
        moviePreview.previewView.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(String.format(moviePreview.getString(R.string.index_of_size), 1, 1), moviePreview.indexText.getText().toString());
        moviePreview.indexText.performClick();
        // Cancelling the preview leaves the selection as it was, so done still returns two items
        // in the order they were picked: the red photo, then the clip.
        shadowOf(photos).receiveResult(movies.intent, Activity.RESULT_CANCELED, null);

        photos.titleDoneView.performClick();
        assertTrue(photos.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        assertEquals(a, MediaPicker.selectedPhotos.get(0).getPath());
        assertEquals(v, MediaPicker.selectedPhotos.get(1).getPath());
        assertTrue(MediaPicker.selectedPhotos.get(1).type.contains("video"));
    }

    /** The phone's media store, as the media scanner fills it: one row (id, bucket, bucket id, path, name, date, mime, width, height, size, duration, media type) per item. */
    public static void mediaStore(Object[]... rows) {
        // Builds one MatrixCursor from the rows, whose values must follow the column order given,
        // and registers a provider for the "media" authority that returns this cursor for each
        // query. The query asserts the external Files content URI, so a picker that reads another
        // MediaStore table fails the test instead of getting empty data. Insert, update, delete
        // and getType do nothing.
        android.database.MatrixCursor store = new android.database.MatrixCursor(new String[]{"_id", "bucket_display_name", "bucket_id", "_data",
                "_display_name", "date_modified", "mime_type", "width", "height", "_size", "duration", "media_type"});
        for (Object[] row : rows) store.addRow(row);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
                assertEquals(MediaStore.Files.getContentUri("external"), uri);
                return store;
            }
            @Override public String getType(android.net.Uri uri) { return null; }
            @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
            @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
            @Override public int update(android.net.Uri uri, android.content.ContentValues values, String s, String[] a) { return 0; }
        });
    }

    private static QDFileModel upload(File file) throws Exception {
        // Sends the file's bytes under its own name through CloudMoreJobsTest.upload; the gid and
        // url of the returned model are what the viewer's info and image URLs are built from.
        return CloudMoreJobsTest.upload(file.getName(), Files.readAllBytes(file.toPath()));
    }

    private static String body(QDFileModel model, File file) {
        // Builds the file info JSON the viewer receives for each image: gid, name, size in bytes
        // and url. Gson's JsonObject keeps insertion order, so the same model and file give the
        // same string, which the forward check compares exactly.
        JsonObject o = new JsonObject();
        o.addProperty("gid", model.getGid());
        o.addProperty("name", file.getName());
        o.addProperty("size", file.length());
        o.addProperty("url", model.getUrl());
        return o.toString();
    }

    /** Stand-in images: a swipe moves to the next page; its menu saves it to the share folder and forwards it. */
    @Test
    public void viewerSwipeSaveAndForward() throws Exception {
        StandInHarness.start();
        serverStarted = true;
        StandInHarness.loginAndSync("alice", "alice123");
        File a = png(Color.RED, 60);
        File b = png(Color.GREEN, 60);
        QDFileModel ua = upload(a);
        QDFileModel ub = upload(b);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDPreviewImgActivity.class)
                .putStringArrayListExtra("imgList", new ArrayList<>(Arrays.asList(FileUtils.getBaseUrl() + ua.getUrl(), FileUtils.getBaseUrl() + ub.getUrl())))
                .putStringArrayListExtra("info", new ArrayList<>(Arrays.asList(body(ua, a), body(ub, b))));
        // Each image's imgList entry is the base URL plus the upload's relative url, and info
        // holds the matching body at the same index; the viewer starts on page 0.
        QDPreviewImgActivity viewer = Robolectric.buildActivity(QDPreviewImgActivity.class, intent).setup().get();
        idle();
        assertEquals(0, viewer.position);

        RecyclerView pages = viewer.recyclerView;
        // A left swipe made of separate events: a down 10 px from the right edge, ten moves of
        // w/12 each with 10 ms of looper time between them, then an up at w/6. For w = 480, the
        // moves run from 430 down to 70 and the up lands at 80, a drag of about 390 px, after
        // which the pager settles on page 1.
        int w = pages.getWidth();
        int y = pages.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pages.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, w - 10 - i * (w / 12f), y, 0));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, w / 6f, y, 0));
        waitFor(() -> { idle(); return viewer.position == 1; });

        String url = FileUtils.getBaseUrl() + ub.getUrl();
        // A long press on the second page's image opens the bottom menu and records that page's
        // URL as imageSource; the menu lists save, forward and print in that order.
        RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(1);
        page.itemView.findViewById(R.id.iv_img).performLongClick();
        waitFor(() -> { idle(); return viewer.bottomMenu.showing; });
        assertEquals(url, viewer.imageSource);
        assertEquals(Arrays.asList(viewer.getString(R.string.save_to_mobile), viewer.getString(R.string.str_forward), viewer.getString(R.string.str_print)),
                viewer.bottomMenu.items);

        // The saved name is the URL's last path segment under FilePaths.SHARE_DIR, so
        // ".../f/abc.png" gives SHARE_DIR + "abc.png". The file is deleted first, so its existence
        // proves that this save wrote it.
        File saved = new File(FilePaths.SHARE_DIR + url.substring(url.lastIndexOf('/') + 1));
        saved.delete();
        menuItem(viewer, viewer.getString(R.string.save_to_mobile)).performClick();
        // Waits until the length matches the green source and then compares every byte, so the
        // image must be stored exactly as uploaded; a success toast follows and an ACTION_VIEW
        // intent is started.
        waitFor(() -> { idle(); return saved.exists() && saved.length() == b.length(); });
        assertTrue(Arrays.equals(Files.readAllBytes(b.toPath()), Files.readAllBytes(saved.toPath())));
        waitFor(() -> { idle(); return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null; });
        assertEquals(viewer.getString(R.string.bitmap_save_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, shadowOf(viewer).getNextStartedActivity().getAction());

        menuItem(viewer, viewer.getString(R.string.str_forward)).performClick();
        // Forward starts contact selection with selectMode 1001 and an image message whose file
        // info is exactly the second page's body, not the first's.
        Intent forward = shadowOf(viewer).getNextStartedActivity();
        assertEquals(QDSelectContactActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(1001, forward.getIntExtra("selectMode", 0));
        QDMessage message = forward.getParcelableExtra("message");
        assertEquals("image", message.getType());
        assertEquals(body(ub, b), message.getFileInfo());
    }

    private static View menuItem(QDPreviewImgActivity viewer, String label) {
        // Scans the menu's item container for a TextView whose text equals the label exactly. A
        // missing label throws an AssertionError that names it, so the test fails at the lookup
        // rather than on a null click.
        ViewGroup items = viewer.bottomMenu.itemContainer;
        for (int i = 0; i < items.getChildCount(); i++) {
            View child = items.getChildAt(i);
            if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** A mosaic stroke and a text item, then crop (through the uCrop stand-in) and complete return a new PNG. */
    @Test
    public void doodleMosaicTextAndCrop() throws Exception {
        File source = png(Color.WHITE, 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDDoodleActivity.class).putExtra("filePath", source.getPath());
        QDDoodleActivity activity = Robolectric.buildActivity(QDDoodleActivity.class, intent).setup().get();
        idle();
        View view = activity.doodleView;
        // The doodle view centres the 200 px image: left and top are half the space around the
        // drawn image, and scale maps image pixels to view pixels. For example, a 400 px wide view
        // that draws the image 300 px wide gives left 50 and scale 1.5, so image row 180 sits at
        // top + 270.
        float left = (view.getWidth() - activity.doodleView.getCenterWidth()) / 2;
        float top = (view.getHeight() - activity.doodleView.getCenterHeight()) / 2;
        float scale = activity.doodleView.getCenterWidth() / 200f;

        // mosaic stroke across the bottom band
        activity.mosaicView.performClick();
        // The stroke crosses the whole drawn width at image row 180, 5 view px inside each edge,
        // so the bottom band is mosaicked while row 10 stays white.
        float rowY = top + 180 * scale;
        touch(view, MotionEvent.ACTION_DOWN, left + 5, rowY);
        touch(view, MotionEvent.ACTION_MOVE, left + activity.doodleView.getCenterWidth() - 5, rowY);
        touch(view, MotionEvent.ACTION_UP, left + activity.doodleView.getCenterWidth() - 5, rowY);

        // text: the word tool shows the entry; confirm adds the text in the chosen colour
        activity.wordButton.performClick();
        // Black is chosen before typing, and the title's complete button places the text and hides
        // the entry again.
        assertEquals(View.VISIBLE, activity.contentEditText.getVisibility());
        activity.blackView.performClick();
        activity.contentEditText.setText("OK");
        activity.titleCompleteView.performClick();
        assertEquals(View.GONE, activity.contentEditText.getVisibility());

        // crop: the edit is saved and handed to the cropper; its output is edited on
        activity.cropButton.performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The cropper is started for UCrop.REQUEST_CROP. Building UCropActivity ends it at once
        // with RESULT_OK, and its result intent is handed back, so the editor loads the cropped
        // file into a new doodle view.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        idle();
        assertNotEquals(view, activity.doodleView);

        // Complete finishes with a new PNG path. Decoding it checks that the crop kept the 200 px
        // width, row 10 stayed white and row 180 was changed by the mosaic; more than 20 pure
        // black pixels in rows 60 to 159 show that the text was drawn.
        activity.completeView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("filePath");
        assertTrue(path, path.endsWith(".png") && !path.equals(source.getPath()));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(200, saved.getWidth());
        assertEquals(Color.WHITE, saved.getPixel(100, 10));
        assertNotEquals(Color.WHITE, saved.getPixel(100, 180));
        int dark = 0;
        for (int x = 0; x < 200; x++) {
            for (int yy = 60; yy < 160; yy++) {
                if (saved.getPixel(x, yy) == Color.BLACK) dark++;
            }
        }
        assertTrue(String.valueOf(dark), dark > 20);
    }

    /** Album images with the app's own codes: a user code opens the add-friend screen, a group code the join request, a login code the desktop confirm. */
    @Test
    public void scanUserGroupAndLoginCodes() throws Exception {
        StandInServer server = StandInHarness.start();
        serverStarted = true;
        StandInHarness.loginAndSync("alice", "alice123");

        // The JSON's app field picks the route: app 1 opens the add-contact screen for the id with
        // the add-friend title, app 3 opens it with mode 1 and the join-group title, and app 2
        // with a guid opens code login.
        Intent user = scan("{\"app\":1,\"id\":\"dave\",\"name\":\"Dave Zhang\",\"avatar\":\"\",\"desc\":\"13800000004\"}");
        assertEquals(QDAddContactActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("dave", user.getStringExtra("userId"));
        QDAddContactActivity add = Robolectric.buildActivity(QDAddContactActivity.class, user).setup().get();
        assertEquals(add.getString(R.string.add_friend), add.tvTitleBack.getText().toString());
        assertEquals("Dave Zhang", ((TextView) add.findViewById(R.id.tv_name)).getText().toString());

        Intent group = scan("{\"app\":3,\"id\":\"g1\",\"name\":\"Project\",\"avatar\":\"\",\"desc\":\"team\"}");
        assertEquals(QDAddContactActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("g1", group.getStringExtra("userId"));
        assertEquals(1, group.getIntExtra("mode", 0));
        QDAddContactActivity join = Robolectric.buildActivity(QDAddContactActivity.class, group).setup().get();
        assertEquals(join.getString(R.string.apply_join_group), join.tvTitleBack.getText().toString());

        Intent login = scan("{\"app\":2,\"guid\":\"desk-scan-1\"}");
        assertEquals(QDCodeLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("desk-scan-1", login.getStringExtra("guid"));
        // Building the code login screen is enough to reach the server, whose record for the guid
        // must name the logged-in account.
        Robolectric.buildActivity(QDCodeLoginActivity.class, login).setup();
        CodeLoginCommands codes = CodeLoginCommands.of(server.getState());
        waitFor(() -> codes.qr("desk-scan-1") != null);
        assertEquals("alice", codes.qr("desk-scan-1").account);
    }

    /** The scan screen's album button, a tap on an album image holding text (a limit of 1 picks it at once), and the screen it opens. */
    private static Intent scan(String text) throws Exception {
        // Builds the scan screen and taps its title's right button, which starts QDPhotosActivity
        // for a result; the album then lists a single QR image made by MediaJobsTest.qrImage.
        QDScanActivity activity = Robolectric.buildActivity(QDScanActivity.class).setup().get();
        activity.findViewById(R.id.tv_title_right).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QDPhotosActivity.class.getName(), picker.intent.getComponent().getClassName());
        File qr = MediaJobsTest.qrImage(text);
        // The store is registered before the album activity is built, because the album queries
        // during setup. The static selection list is emptied so that only this tap's image is
        // returned.
        mediaStore(new Object[]{"1", "Camera", "c", qr.getPath(), qr.getName(), 100L, "image/png", 300, 300, qr.length(), 0L, 1});
        MediaPicker.selectedPhotos.clear();
        QDPhotosActivity album = Robolectric.buildActivity(QDPhotosActivity.class, picker.intent).setup().get();
        waitFor(() -> { idle(); return album.photoAdapter.getItemCount() == 1; });
        ((ViewGroup) album.photoList.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        // With the intent the scan screen sent, tapping child 0 picks the image and finishes the
        // album at once instead of opening the preview.
        assertTrue(album.isFinishing());
        // The album's code and intent are relayed to the scan screen by hand. It reads the code
        // from the picked image, starts the routed screen and finishes, and that started intent is
        // returned.
        shadowOf(activity).receiveResult(picker.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }
}
