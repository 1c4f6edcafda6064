/*
 * Drives the mass-message flow end to end under Robolectric. Bob and carol first message alice so
 * that they appear as recent contacts. The main screen's "+" popup then starts the mass-message
 * screen, and its receiver row starts the contact picker. tick selects contacts by id; the picker
 * is recreated while its selected-list dialog is open and then confirmed, and its result intent is
 * fed back to the mass-message screen. A blank text keeps the screen open, while a real text
 * finishes it, after which each peer's last received message and the server's command log are
 * checked.
 */
package com.qd.teamwork.chat;

import static com.qd.teamwork.ScreenProbe.delivered;
import static com.qd.teamwork.ScreenProbe.findText;
import static com.qd.teamwork.ScreenProbe.idle;
import static com.eldanix.base.StandInHarness.loginAndSync;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Peer;
import com.eldanix.base.database.QDMessageDao;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.activity.QDMassMessageSendActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.fragment.QDSelectedDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The mass message of the "+" menu: alice picks bob and carol (recent contacts) in the
 * contact picker, types one text and sends it with 614; both Peers receive it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class MassMessageJobsTest {

    @After
    public void tearDown() {
        // Stops the harness after each test, passed or failed.
        StandInHarness.stop();
    }

    /**
     * Scans every row and keeps the last whose item is a QDContact with that id; rows holding
     * other items are skipped. The test fails if no such row exists, and otherwise clicks the row
     * after letting 600 ms of looper time pass.
     */
    private static void tick(ListView list, String account) {
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof QDContact && account.equals(((QDContact) item).getId())) row = i;
        }
        assertTrue("recent contact " + account + " listed", row >= 0);
        idle(600);
        shadowOf(list).performItemClick(row);
    }

    @Test
    public void massMessageFromTheAddMenuReachesEachReceiver() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        Peer carol = new Peer("carol", "carol123");
        bob.sendText("alice", "hi from bob");
        carol.sendText("alice", "hi from carol");
        // Waits until the local database holds a message from each peer, so both count as recent
        // contacts in the picker.
        waitFor(() -> QDMessageDao.getInstance().getMessagesByAccount("bob").size() > 0
                && QDMessageDao.getInstance().getMessagesByAccount("carol").size() > 0);

        // The conversation list's "+" menu on the main screen.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), QDMainActivity.class).putExtra("isFromLogin", true);
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, start).setup().get();
        main.findViewById(R.id.iv_title_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView item = findText(menu.getContentView(), main.getString(R.string.mass_messages));
        View row = item;
        while (((View) row.getParent()).getId() != R.id.layout_container) row = (View) row.getParent();
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QDMassMessageSendActivity.class.getName(), next.getComponent().getClassName());
        QDMassMessageSendActivity screen = Robolectric.buildActivity(QDMassMessageSendActivity.class, next).setup().get();

        // Receivers from the contact picker (multi-select 1001), back to the screen as its result.
        screen.receiverView.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(QDSelectContactActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked for select mode 1001, its multi-select mode.
        assertEquals(1001, pick.getIntExtra("selectMode", 0));
        ActivityController<QDSelectContactActivity> picking = Robolectric.buildActivity(QDSelectContactActivity.class, delivered(pick)).setup();
        QDSelectContactActivity picker = picking.get();
        ListView list = picker.findViewById(R.id.lv_list);
        tick(list, "bob");
        tick(list, "carol");
        // the list of the picked, open while the screen turns: the new screen keeps the picks (its intent's lists) and closes the list
        picker.findViewById(R.id.tv_count).performClick();
        assertTrue(picker.getSupportFragmentManager().findFragmentByTag("QDSelectedDialogFragment") instanceof QDSelectedDialogFragment);
        // Recreating the activity mimics a configuration change: the dialog fragment must be gone
        // afterwards, while the picks must survive, as the receiver names checked below show.
        picking.recreate();
        idle();
        picker = picking.get();
        assertNull(picker.getSupportFragmentManager().findFragmentByTag("QDSelectedDialogFragment"));
        idle(600);
        picker.findViewById(R.id.btn_sure).performClick();
        assertTrue(picker.isFinishing());
        // RESULT_OK is passed directly, together with the picker's result intent.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(screen.receiverView.getText().toString().contains("Bob Li"));

        // An empty text is not sent; the text then goes to both.
        screen.inputEdit.setText("  ");
        // A text of spaces only must not send, so the screen stays open.
        screen.sendView.performClick();
        assertFalse(screen.isFinishing());
        idle(600);
        screen.inputEdit.setText("all hands at three");
        screen.sendView.performClick();
        assertTrue(screen.isFinishing());
        for (Peer peer : new Peer[]{bob, carol}) {
            JsonArray batch = peer.receivePerson();
            // Only each peer's newest message in its batch is checked.
            JsonObject got = batch.get(batch.size() - 1).getAsJsonObject();
            assertEquals("text", got.get("type").getAsString());
            assertEquals("all hands at three", got.get("text").getAsString());
        }
        // The command log shows that the mass message went out as a 614 request from alice.
        assertTrue(StandInHarness.server.getState().commandLog().contains("614 alice"));
        bob.close();
        carol.close();
    }
}
