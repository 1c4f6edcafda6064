package com.qd.teamwork.chat;

import static com.qd.teamwork.ScreenProbe.findText;
import static com.qd.teamwork.ScreenProbe.delivered;
import static com.eldanix.base.StandInHarness.loginAndSync;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Peer;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDMessageDao;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDChatActivity;
import com.qd.teamwork.activity.QDGaodeLocationActivity;
import com.qd.teamwork.activity.QDDoodleActivity;
import com.qd.teamwork.activity.QDPersonChatActivity;
import com.qd.teamwork.activity.QDPersonSettingActivity;
import com.qd.teamwork.activity.QDSelfFileActivity;
import com.qd.teamwork.activity.QDPhotosActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;
import com.qd.teamwork.entity.Photo;
import com.qd.teamwork.media.MediaAlbumJobsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.MediaPicker;
import unnamed.VoiceRecorder;

/**
 * Chat message kinds sent from the real chat screen: the picker's or the
 * recorder's result comes back to the chat, the file goes up to the stand-in's upload, the message
 * reaches bob (a Peer). alice is logged in on the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ChatMessageKindsJobsTest {

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    private static QDPersonChatActivity openChat(Peer bob) throws Exception {
        Intent intent = new Intent().putExtra("chatId", bob.account).putExtra("chatName", "Bob Li").putExtra("chatAvatar", "");
        return Robolectric.buildActivity(QDPersonChatActivity.class, intent).setup().get();
    }

    /** The device's side: storage access granted (all-files access on Android 11+). */
    /** Starts the stand-in with alice logged in (storage granted when asked); bob's device. */
    static Peer aliceAndBob(boolean storage) throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        // Tests that read or write picked files pass true. Voice and location do without storage.
        if (storage) grantStorage();
        return new Peer("bob", "bob123");
    }

    /** Waits until the screen sent a message of this type; what bob received, checked to be of it. */
    private static JsonObject sentAndReceived(QDChatActivity screen, Peer bob, String type) throws Exception {
        // The screen must show the row as sent before bob fetches, or his batch could lack it.
        waitFor(() -> sent(screen, type) != null);
        JsonObject item = received(bob);
        assertEquals(type, item.get("type").getAsString());
        return item;
    }

    private static void grantStorage() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(app.getExternalFilesDir(null).getPath());
        // All-files access on Android 11+ is an app op as well as a permission, so the op is set
        // to allowed for this uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    private static File file(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** The newest row of this type, once it is sent (status 1). */
    private static QDMessage sent(QDChatActivity screen, String type) {
        // Walks from the newest row back, so the latest sent message of the type wins. Returns
        // null if none is sent yet.
        for (int i = screen.chatAdapter.getCount() - 1; i >= 0; i--) {
            QDMessage m = screen.chatAdapter.getItem(i);
            if (type.equals(m.getType()) && m.getStatus() == 1) return m;
        }
        return null;
    }

    /** The last item bob fetches of the batch alice sent him. */
    private static JsonObject received(Peer bob) throws Exception {
        JsonArray got = bob.receivePerson();
        // The last item of the batch is the newest one.
        return got.get(got.size() - 1).getAsJsonObject();
    }

    /** The bytes the stand-in's file server hands out for an uploaded url. */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + StandInHarness.server.getHttpPort() + url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String fileUrl(QDMessage m) {
        return JsonParser.parseString(m.getFileInfo()).getAsJsonObject().get("url").getAsString();
    }

    /** Opens the "+" panel and taps an entry; returns what the chat started for a result. */
    private static ShadowActivity.IntentForResult tapFunc(QDChatActivity screen, int id) {
        // The entries live in the "+" panel, so it is opened before the tap.
        screen.funcIcon.performClick();
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Picks pictures/videos in the chat's album picker and returns to the chat. */
    private static void pickFromAlbum(QDChatActivity screen, Photo photo) {
        ShadowActivity.IntentForResult picker = tapFunc(screen, R.id.tv_func_image);
        assertEquals(QDPhotosActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker must be told it was opened from the chat.
        assertTrue(picker.intent.getBooleanExtra("isFromChat", false));
        MediaPicker.selectedPhotos.clear();
        MediaPicker.selectedPhotos.add(photo);
        // No result data is needed; the chat reads what was picked from
        // MediaPicker.selectedPhotos.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, null);
    }

    /** A picture ticked in the album and edited there (edit, complete) is uploaded and sent as edited; bob gets an image message whose url serves it. */
    @Test
    public void sendImage() throws Exception {
        Peer bob = aliceAndBob(true);
        QDPersonChatActivity screen = openChat(bob);
        File picture = file("photo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        MediaAlbumJobsTest.mediaStore(new Object[]{"1", "Camera", "c", picture.getPath(), "photo.png", 100L, "image/png", 40, 40, 7, 0L, 1});
        ShadowActivity.IntentForResult picker = tapFunc(screen, R.id.tv_func_image);
        // Cleared before the album opens, so only the tick below selects anything.
        MediaPicker.selectedPhotos.clear();
        QDPhotosActivity album = Robolectric.buildActivity(QDPhotosActivity.class, picker.intent).setup().get();
        // The album loads the media store row asynchronously, so this waits for it.
        waitFor(() -> album.photoAdapter.getItemCount() == 1);
        ((ViewGroup) album.photoList.findViewHolderForAdapterPosition(0).itemView).getChildAt(1).performClick(); // its tick
        album.editView.performClick();
        ShadowActivity.IntentForResult edit = shadowOf(album).getNextStartedActivityForResult();
        QDDoodleActivity doodle = Robolectric.buildActivity(QDDoodleActivity.class, edit.intent).setup().get();
        doodle.completeView.performClick();
        // The edited file's path differs from the original's. Comparing downloads against it
        // proves the edited copy was the one uploaded.
        String edited = shadowOf(doodle).getResultIntent().getStringExtra("filePath");
        // The results are handed back by hand in the order the screens would return: the doodle to
        // the album, then the album to the chat.
        shadowOf(album).receiveResult(edit.intent, shadowOf(doodle).getResultCode(), shadowOf(doodle).getResultIntent());
        shadowOf(screen).receiveResult(picker.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        JsonObject item = sentAndReceived(screen, bob, "image");
        assertTrue(!screen.isFinishing());
        // Index 0 of chat_msg_subject is the image subject; the audio test uses index 1.
        assertEquals(screen.getResources().getStringArray(R.array.chat_msg_subject)[0], item.get("subject").getAsString());
        assertArrayEquals(Files.readAllBytes(new File(edited).toPath()), download(fileUrl(sent(screen, "image"))));
        bob.close();
    }

    /** A file from the file picker is uploaded and sent as a file message; bob gets it. */
    @Test
    public void sendFile() throws Exception {
        Peer bob = aliceAndBob(true);
        QDPersonChatActivity screen = openChat(bob);
        byte[] bytes = "minutes of the meeting".getBytes();
        File doc = file("minutes.txt", bytes);
        ShadowActivity.IntentForResult picker = tapFunc(screen, R.id.tv_func_file);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        JsonObject item = sentAndReceived(screen, bob, "file");
        assertTrue(item.toString().contains("minutes.txt"));
        assertArrayEquals(bytes, download(fileUrl(sent(screen, "file"))));
        // the chat's files screen (from its settings) lists it under today
        QDPersonSettingActivity settings = Robolectric.buildActivity(QDPersonSettingActivity.class, new Intent().putExtra("chatId", "bob").putExtra("chatName", "Bob Li")).setup().get();
        settings.findViewById(R.id.view_chat_file).performClick();
        QDSelfFileActivity files = Robolectric.buildActivity(QDSelfFileActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The newest entry is dated today in yyyy-MM-dd form.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), files.files.get(0).getDate());
        bob.close();
    }

    /** Holding the voice button records, letting go after 2 s uploads and sends the recording as an audio message. */
    @Test
    public void sendVoice() throws Exception {
        Peer bob = aliceAndBob(false);
        QDPersonChatActivity screen = openChat(bob);
        // Switches the input to voice mode, which shows the hold button.
        screen.switchIcon.performClick();
        assertEquals(View.VISIBLE, screen.voiceButton.getVisibility());
        long t = SystemClock.uptimeMillis();
        screen.voiceButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        VoiceRecorder recorder = VoiceRecorder.getInstance();
        assertTrue(!recorder.isIdle());
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        Files.write(new File(recorder.getFilePath()).toPath(), bytes); // what the microphone wrote
        // Main-looper time for the screen's timers. The recorder's own check uses the wall clock
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1100); // the recorder measures the hold on the wall clock: it drops holds under 1 s
        assertTrue(new File(recorder.getFilePath()).exists());
        // The up event is stamped 2 s after the down, so the event times also show a 2 s hold.
        screen.voiceButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        JsonObject item = sentAndReceived(screen, bob, "audio");
        assertEquals(screen.getResources().getStringArray(R.array.chat_msg_subject)[1], item.get("subject").getAsString());
        assertArrayEquals(bytes, download(fileUrl(sent(screen, "audio"))));
        long duration = item.getAsJsonObject("file").get("duration").getAsLong();
        // At least 1000 ms: the wall-clock hold is a little over 1.1 s.
        assertTrue(String.valueOf(duration), duration >= 1000); // the hold the recorder measured
        bob.close();
    }

    /** A video picked in the album is uploaded with its picture and sent as a video message. */
    @Test
    public void sendVideo() throws Exception {
        Peer bob = aliceAndBob(true);
        QDPersonChatActivity screen = openChat(bob);
        byte[] bytes = {0, 0, 0, 32, 'f', 't', 'y', 'p', 'm', 'p', '4'};
        File video = file("clip.mp4", bytes);
        // what the device's decoder reads from the video
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Duration metadata in milliseconds: 12000 is 12 s, matching the Photo below.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        pickFromAlbum(screen, new Photo("2", "clip.mp4", "video/mp4", bytes.length, 0, video.getPath(), null, 12000, 4, 4));
        JsonObject item = sentAndReceived(screen, bob, "video");
        QDMessage m = sent(screen, "video");
        assertArrayEquals(bytes, download(fileUrl(m)));
        // The thumbnail taken from the frame above is uploaded too and gets its own /upload/ url.
        assertTrue(JsonParser.parseString(m.getFileInfo()).getAsJsonObject().get("thumb_url").getAsString().startsWith("/upload/"));
        bob.close();
    }

    /** The place picked on the location screen is sent as a location message with its title and address. */
    @Test
    public void sendLocation() throws Exception {
        Peer bob = aliceAndBob(false);
        QDPersonChatActivity screen = openChat(bob);
        ShadowActivity.IntentForResult picker = tapFunc(screen, R.id.tv_func_location);
        assertEquals(QDGaodeLocationActivity.class.getName(), picker.intent.getComponent().getClassName());
        PoiItem poi = new PoiItem("p1", new LatLonPoint(31.2304, 121.4737), "People's Square", "Huangpu, Shanghai");
        // The place returns as a parcelable extra named "locationInfo".
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("locationInfo", poi));
        JsonObject item = sentAndReceived(screen, bob, "location");
        JsonObject content = item.getAsJsonObject("content");
        assertEquals("People's Square", content.get("title").getAsString());
        assertEquals("Huangpu, Shanghai", content.get("addr").getAsString());
        // The latitude arrives as the string "31.2304", not as a number.
        assertEquals("31.2304", content.get("latitude").getAsString());
        bob.close();
    }

    private static int indexOf(QDChatActivity screen, String text) {
        for (int i = 0; i < screen.chatAdapter.getCount(); i++) {
            if (text.equals(screen.chatAdapter.getItem(i).getText())) return i;
        }
        return -1;
    }

    /**
     * Depth-first, the row itself first; returns the first long-clickable view, since the long
     * press is handled there.
     */
    private static View findLongClickable(View v) {
        if (v.isLongClickable()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findLongClickable(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Long-presses the row of the message with this text and taps a label of its menu. */
    private static void menu(QDChatActivity screen, String text, int label) {
        // The text must be in the list; indexOf returns -1 otherwise.
        View row = screen.chatAdapter.getView(indexOf(screen, text), null, screen.chatList);
        findLongClickable(row).performLongClick();
        // The menu is the most recent popup window; its label is found by the string shown.
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        findText(bar, screen.getString(label)).performClick();
    }

    /** extdata goes over the wire base64-encoded (QDUtil.encoderString). */
    private static String decode(String extdata) {
        // The MIME decoder skips line breaks and other characters outside base64 in the encoded
        // text.
        return new String(java.util.Base64.getMimeDecoder().decode(extdata), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** In select mode: taps the select box of the row of the message with this text. */
    private static void tick(QDChatActivity screen, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the box ignores taps within 500 ms
        screen.chatAdapter.getView(indexOf(screen, text), null, screen.chatList).findViewById(R.id.iv_select).performClick();
    }

    /** The contact picker the chat opened: ticks one recent contact and confirms the forward. */
    private static void forwardTo(QDChatActivity chat, String account) {
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(QDSelectContactActivity.class.getName(), next.getComponent().getClassName());
        QDSelectContactActivity picker = Robolectric.buildActivity(QDSelectContactActivity.class, delivered(next)).setup().get();
        ListView list = picker.findViewById(R.id.lv_list);
        // The last row with this id wins if the account is listed twice.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.qd.teamwork.entity.QDContact && account.equals(((com.qd.teamwork.entity.QDContact) item).getId())) row = i;
        }
        assertTrue("recent contact " + account + " listed", row >= 0);
        // 600 ms of main-looper time pass before the tap and again before the confirm, as with the
        // other guarded taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(list).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        picker.findViewById(R.id.btn_sure).performClick();
        picker.getWarnDialog().sureView.performClick();
    }

    /** Bob's text, forwarded from its menu to carol (a recent contact), reaches carol. */
    @Test
    public void forwardOneMessage() throws Exception {
        Peer bob = aliceAndBob(false);
        // Carol writes first so she is a recent contact that the picker lists.
        Peer carol = new Peer("carol", "carol123");
        carol.sendText("alice", "hi from carol");
        waitFor(() -> QDMessageDao.getInstance().getMessagesByAccount("carol").size() > 0);
        QDPersonChatActivity screen = openChat(bob);
        bob.sendText("alice", "please pass this on");
        waitFor(() -> indexOf(screen, "please pass this on") >= 0);
        menu(screen, "please pass this on", R.string.str_forward);
        forwardTo(screen, "carol");
        JsonObject item = received(carol);
        assertEquals("please pass this on", item.get("text").getAsString());
        assertEquals("alice", item.getAsJsonObject("from").get("id").getAsString());
        bob.close();
        carol.close();
    }

    /** Two texts picked in select mode go to carol as one merged message, then one by one; two others are deleted together. */
    @Test
    public void multiSelectMergeForwardAndDelete() throws Exception {
        Peer bob = aliceAndBob(false);
        Peer carol = new Peer("carol", "carol123");
        carol.sendText("alice", "hi from carol");
        waitFor(() -> QDMessageDao.getInstance().getMessagesByAccount("carol").size() > 0);
        QDPersonChatActivity screen = openChat(bob);
        for (String text : new String[]{"one", "two", "three", "four"}) bob.sendText("alice", text);
        waitFor(() -> indexOf(screen, "four") >= 0);

        // The menu entry enters select mode with "one" ticked; the merge below holds exactly "one"
        // and "two".
        menu(screen, "one", R.string.str_multi);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_select_bar).getVisibility());
        tick(screen, "two");
        screen.findViewById(R.id.tv_select_merge).performClick();
        // Tapping merge closes select mode before the contact picker opens.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_select_bar).getVisibility());
        forwardTo(screen, "carol");
        JsonObject item = received(carol);
        assertEquals("mergeforward", item.get("type").getAsString());
        // Decoded extdata is a JSON array that keeps the order the messages were picked in.
        JsonArray merged = JsonParser.parseString(decode(item.get("extdata").getAsString())).getAsJsonArray();
        assertEquals(2, merged.size());
        assertEquals("one", merged.get(0).getAsJsonObject().get("text").getAsString());
        assertEquals("two", merged.get(1).getAsJsonObject().get("text").getAsString());

        menu(screen, "one", R.string.str_multi);
        tick(screen, "two");
        screen.findViewById(R.id.tv_select_forward).performClick();
        forwardTo(screen, "carol");
        // Forwarding one by one sends two separate messages, each fetched in its own batch.
        JsonArray first = carol.receivePerson();
        JsonArray second = carol.receivePerson();
        assertTrue(first.toString().contains("\"text\":\"one\""));
        assertEquals("two", second.get(second.size() - 1).getAsJsonObject().get("text").getAsString());

        // Taken before the delete so its id can be checked against the store afterwards.
        QDMessage three = screen.chatAdapter.getItem(indexOf(screen, "three"));
        menu(screen, "three", R.string.str_multi);
        tick(screen, "four");
        screen.findViewById(R.id.tv_select_delete).performClick();
        assertEquals(-1, indexOf(screen, "three"));
        assertEquals(-1, indexOf(screen, "four"));
        // Only the ticked rows go; "two" stays.
        assertTrue(indexOf(screen, "two") >= 0);
        assertNull(QDMessageDao.getInstance().getMessageByMsgId(three.getMsgId()));
        bob.close();
        carol.close();
    }

    /** Quoting bob's text from its menu puts it into alice's reply: bob gets the reply with the quoted id and subject. */
    @Test
    public void quoteMessage() throws Exception {
        Peer bob = aliceAndBob(false);
        QDPersonChatActivity screen = openChat(bob);
        bob.sendText("alice", "lunch at noon?");
        waitFor(() -> indexOf(screen, "lunch at noon?") >= 0);
        QDMessage quoted = screen.chatAdapter.getItem(indexOf(screen, "lunch at noon?"));
        menu(screen, "lunch at noon?", R.string.str_cite);
        assertEquals(View.VISIBLE, screen.quoteLayout.getVisibility());
        screen.inputEdit.setText("yes");
        screen.sendButton.performClick();
        waitFor(() -> sent(screen, "text") != null && "yes".equals(sent(screen, "text").getText()));
        assertEquals(View.GONE, screen.quoteLayout.getVisibility());
        JsonObject item = received(bob);
        assertEquals("yes", item.get("text").getAsString());
        // The reply carries the quoted message's id as sourcemsgid.
        assertEquals(quoted.getMsgId(), item.get("sourcemsgid").getAsString());
        JsonObject ext = JsonParser.parseString(decode(item.get("extdata").getAsString())).getAsJsonObject();
        // The quoted text travels in extdata as its subject.
        assertEquals("lunch at noon?", ext.get("subject").getAsString());
        bob.close();
    }
}
