package com.qd.teamwork.media;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.qd.teamwork.StandInApplication;
import com.eldanix.base.database.QDEmojiDao;
import com.qd.teamwork.activity.QDAddCustomEmojiActivity;
import com.qd.teamwork.activity.QDCollectionActivity;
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
 * J11 collections (issue 10) against the stand-in: a message collected over 610 is listed by the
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void collectListAndDelete() throws Exception {
        StandInHarness.Peer bob = new StandInHarness.Peer("bob", "bob123");
        String msgid = bob.sendText("alice", "meeting at ten").get("msgid").getAsString();
        StandInHarness.Result<Object> collected = new StandInHarness.Result<>();
        QDClient.getInstance().collectMessage(msgid, collected);
        waitFor(collected::done);
        assertEquals(1, collections.collections("alice").size());

        QDCollectionActivity activity = Robolectric.buildActivity(QDCollectionActivity.class).setup().get();
        waitFor(() -> { idle(); return activity.adapter.getCount() > 0; });
        boolean found = false;
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (msgid.equals(activity.adapter.getItem(i).getMsgId())) {
                found = true;
                assertEquals("Bob Li", activity.adapter.getItem(i).getSenderName());
                activity.deleteCollection2(i);
                break;
            }
        }
        assertTrue(found);
        waitFor(() -> { idle(); return collections.collections("alice").isEmpty(); });
        bob.close();
    }

    /** Chat J4: the custom emoji page's add cell picks one album picture and stores it as a custom emoji. */
    @Test
    public void addCustomEmojiFromAlbum() throws Exception {
        QDAddCustomEmojiActivity add = Robolectric.buildActivity(QDAddCustomEmojiActivity.class).setup().get();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(QDPhotosActivity.class.getName(), pick.getComponent().getClassName());
        String path = java.io.File.createTempFile("emoji", ".png").getPath();
        MediaPicker.clearSelectedPhotos();
        MediaPicker.addSelectedPhoto(new Photo("1", "emoji.png", "image/png", 1, 0, path, null, 0, 1, 1));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        assertTrue(QDEmojiDao.getInstance().getAllEmoji().stream().anyMatch(e -> path.equals(e.getPath())));
    }
}
