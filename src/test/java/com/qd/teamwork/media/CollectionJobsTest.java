package com.qd.teamwork.media;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.StandInHarness;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.eldanix.base.database.QDEmojiDao;
import com.qd.teamwork.activity.QDAddCustomEmojiActivity;
import com.qd.teamwork.activity.QDCollectionActivity;
import com.qd.teamwork.activity.QDCollectionPicActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;
import com.qd.teamwork.activity.QDPhotosActivity;
import com.qd.teamwork.entity.Photo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.server.CollectionCommands;
import unnamed.MediaPicker;

/**
 * Collections against the stand-in: a message collected over 610 is listed by the
 * collections screen (611) and deleted from it (612).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CollectionJobsTest {
    private CollectionCommands collections;

    @Before
    public void setUp() throws Exception {
        collections = CollectionCommands.of(StandInHarness.start().getState());
        StandInHarness.loginAndSync("alice", "alice123");
    }

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    private static void idle() {
        // Runs 200 ms of main-looper work. Calling it inside waitFor conditions lets the screens'
        // posted loads reach their adapters.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void collectListAndDelete() throws Exception {
        StandInHarness.Peer bob = new StandInHarness.Peer("bob", "bob123");
        // The send reply carries the msgid that alice then collects.
        String msgid = bob.sendText("alice", "meeting at ten").get("msgid").getAsString();
        StandInHarness.Result<Object> collected = new StandInHarness.Result<>();
        QDClient.getInstance().collectMessage(msgid, collected);
        waitFor(collected::done);
        assertEquals(1, collections.collections("alice").size());

        QDCollectionActivity activity = Robolectric.buildActivity(QDCollectionActivity.class).setup().get();
        waitFor(() -> { idle(); return activity.adapter.getCount() > 0; });
        boolean found = false;
        // The collected message is found by msgid rather than by position, and it is deleted at
        // that index; found fails the test if it was never listed.
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (msgid.equals(activity.adapter.getItem(i).getMsgId())) {
                found = true;
                assertEquals("Bob Li", activity.adapter.getItem(i).getSenderName());
                activity.deleteCollectionAt(i);
                break;
            }
        }
        assertTrue(found);
        waitFor(() -> { idle(); return collections.collections("alice").isEmpty(); });
        bob.close();
    }

    /** Chat: the custom emoji page's add cell picks one album picture and stores it as a custom emoji. */
    @Test
    public void addCustomEmojiFromAlbum() throws Exception {
        // On setup the screen starts the photo picker, whose intent is taken as pick.
        QDAddCustomEmojiActivity add = Robolectric.buildActivity(QDAddCustomEmojiActivity.class).setup().get();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(QDPhotosActivity.class.getName(), pick.getComponent().getClassName());
        String path = java.io.File.createTempFile("emoji", ".png").getPath();
        // The shared selection is cleared first, so the temp-file photo is the only one picked.
        // The result Intent below is empty, so the stored path can only come from MediaPicker.
        MediaPicker.clearSelectedPhotos();
        MediaPicker.addSelectedPhoto(new Photo("1", "emoji.png", "image/png", 1, 0, path, null, 0, 1, 1));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        assertTrue(QDEmojiDao.getInstance().getAllEmoji().stream().anyMatch(e -> path.equals(e.getPath())));
    }

    /** The 图片 category opens from the collections screen, lists the collected picture, and its select bar forwards and deletes it. */
    @Test
    public void pictureCategoryForwardsAndDeletes() throws Exception {
        StandInHarness.Peer bob = new StandInHarness.Peer("bob", "bob123");
        // Sends an image message with a file and no thumbnail as raw command 601 to alice; alice
        // then collects it by its msgid.
        bob.request(601, "{\"msgid\":\"pic-1\",\"to\":[{\"id\":\"alice\",\"name\":\"\"}],\"type\":\"image\",\"subject\":\"[Image]\","
                + "\"text\":\"\",\"flag\":0,\"content\":\"\",\"extdata\":\"\",\"file\":{\"name\":\"pic.png\",\"url\":\"/files/pic.png\"}}");
        bob.close();
        StandInHarness.Result<Object> collected = new StandInHarness.Result<>();
        QDClient.getInstance().collectMessage("pic-1", collected);
        waitFor(collected::done);

        QDCollectionActivity list = Robolectric.buildActivity(QDCollectionActivity.class).setup().get();
        // Waits until the screen's picture list holds two entries; the category screen below then
        // shows two items.
        waitFor(() -> { idle(); return list.pictureMessages.size() == 2; });
        list.findViewById(R.id.tv_pic).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        QDCollectionPicActivity pics = Robolectric.buildActivity(QDCollectionPicActivity.class, open).setup().get();
        assertEquals(2, pics.adapter.getItemCount());
        assertEquals(View.GONE, pics.viewEmpty.getVisibility());
        idle();
        // Position 1 is used, and its view is looked up after idle so that the RecyclerView has
        // laid it out.
        View picture = pics.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_icon);

        // A long click enters select mode and shows the bottom bar. Forward starts the contact
        // picker with the picked messages and leaves select mode.
        picture.performLongClick();
        assertEquals(View.VISIBLE, pics.bottomLayout.getVisibility());
        pics.findViewById(R.id.iv_forward).performClick();
        Intent forward = shadowOf(pics).getNextStartedActivity();
        assertEquals(QDSelectContactActivity.class.getName(), forward.getComponent().getClassName());
        QDMessage message = forward.<QDMessage>getParcelableArrayListExtra("messageList").get(0);
        assertEquals("image", message.getType());
        assertEquals(View.GONE, pics.bottomLayout.getVisibility());

        idle();
        pics.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_icon).performLongClick();
        pics.findViewById(R.id.iv_del).performClick();
        pics.getWarnDialog().sureView.performClick();
        waitFor(() -> { idle(); return collections.collections("alice").isEmpty() && pics.adapter.getItemCount() == 0; });

        // back from the emptied category: the collections screen reloads and lists nothing
        pics.tvTitleBack.performClick();
        // Leaving the emptied category returns result code -2. The test passes it to the
        // collections screen with no data, and that screen must then reload to nothing.
        assertEquals(-2, shadowOf(pics).getResultCode());
        shadowOf(list).receiveResult(open, -2, null);
        waitFor(() -> { idle(); return list.adapter.getCount() == 0; });
        assertTrue(list.pictureMessages.isEmpty());
    }

    /** The 视频 category opens from the collections screen and lists a collected video that came without a thumbnail. */
    @Test
    public void videoCategoryListsVideoWithoutThumbnail() throws Exception {
        StandInHarness.Peer bob = new StandInHarness.Peer("bob", "bob123");
        // A video message is sent without any thumbnail field; the category must still list it.
        bob.request(601, "{\"msgid\":\"video-1\",\"to\":[{\"id\":\"alice\",\"name\":\"\"}],\"type\":\"video\",\"subject\":\"[Video]\","
                + "\"text\":\"\",\"flag\":0,\"content\":\"\",\"extdata\":\"\",\"file\":{\"name\":\"clip.mp4\",\"url\":\"/files/clip.mp4\"}}");
        bob.close();
        StandInHarness.Result<Object> collected = new StandInHarness.Result<>();
        QDClient.getInstance().collectMessage("video-1", collected);
        waitFor(collected::done);

        QDCollectionActivity list = Robolectric.buildActivity(QDCollectionActivity.class).setup().get();
        waitFor(() -> { idle(); return list.videoMessages.size() == 2; });
        list.findViewById(R.id.tv_video).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        QDCollectionPicActivity videos = Robolectric.buildActivity(QDCollectionPicActivity.class, open).setup().get();
        idle();
        assertEquals(2, videos.adapter.getItemCount());
        View row = videos.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        // The row at position 1 shows the play icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_play).getVisibility());
    }
}
