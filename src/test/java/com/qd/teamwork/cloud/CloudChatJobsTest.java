/*
 * Drives the cloud and chat screens under Robolectric against the CloudApi state that
 * CloudJobsTest.startCloud prepares with alice logged in, and every test ends by emptying
 * CloudSelection and calling CloudJobsTest.stop. Saving starts at a long-pressed chat file row and
 * passes through the menu, QDCloudSelectActivity and the person cloud's confirm button, then
 * checks the server entry's bytes. Picking marks rows on a multi-select detail screen and edits
 * them on QDCloudSelectedActivity. Forwarding goes from a row's operation sheet to
 * QDSelectContactActivity and ends in bob's received messages. Each launched screen is built by
 * hand from the intent its parent's shadow recorded as started.
 */
package com.qd.teamwork.cloud;

import static com.qd.teamwork.cloud.CloudMoreJobsTest.chatMessage;
import static com.qd.teamwork.cloud.CloudMoreJobsTest.upload;
import static com.qd.teamwork.ScreenProbe.longPress;
import static com.qd.teamwork.ScreenProbe.delivered;
import static com.qd.teamwork.ScreenProbe.findText;
import static com.qd.teamwork.ScreenProbe.idle;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Peer;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.manager.QDCloudManager;
import com.eldanix.base.model.QDFileModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDCloudDetailActivity;
import com.qd.teamwork.activity.QDCloudFileDownloadActivity;
import com.qd.teamwork.activity.QDCloudSelectActivity;
import com.qd.teamwork.activity.QDCloudSelectedActivity;
import com.qd.teamwork.activity.QDPersonChatActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;
import com.qd.teamwork.entity.QDCloud;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.fragment.QDCloudOperationDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.server.CloudApi;
import unnamed.CloudSelection;

/**
 * Cloud and chat from the real screens against the stand-in: a chat file
 * saved to the cloud through the message menu, cloud files picked for a chat, a cloud file forwarded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CloudChatJobsTest {
    /**
     * Server-side view of entries and roots, replaced in each setUp so tests read fresh state.
     */
    private CloudApi cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudJobsTest.startCloud();
    }

    @After
    public void tearDown() {
        // CloudSelection.selected is reached as static state, so it is emptied after each test,
        // before the harness stops.
        CloudSelection.clear();
        CloudJobsTest.stop();
    }

    /**
     * Puts a file straight into alice's person root, with "md5" plus the name as its md5 and the
     * name's own bytes as content, so no upload screen is needed.
     */
    private CloudApi.Entry seedFile(String name) {
        try {
            return cloud.addFile("alice", cloud.personRoot("alice").id, "", name, "md5" + name, 0, name.getBytes());
        } catch (Exception e) {
            // Wraps checked failures so callers need no throws clause and a failed seed still
            // fails the test.
            throw new AssertionError(e);
        }
    }

    /** The cloud chooser's person item opens the person cloud with the chooser's extras; it has loaded. */
    private static QDCloudDetailActivity openPersonCloud(QDCloudSelectActivity select, int count) {
        // Assumes the chooser was built with the extras the caller needs; the click only records
        // an intent, which is then checked and built.
        select.findViewById(R.id.view_person).performClick();
        Intent started = shadowOf(select).getNextStartedActivity();
        assertEquals(QDCloudDetailActivity.class.getName(), started.getComponent().getClassName());
        QDCloudDetailActivity detail = Robolectric.buildActivity(QDCloudDetailActivity.class, started).setup().get();
        // Also waits for an exact row count, because earlier saves in the same test add rows: the
        // second save in savedChatFilesOpenAsThemselves waits for 1.
        waitFor(() -> { idle(); return detail.rootId != null && detail.adapter.getClouds() != null && detail.adapter.getCount() == count; });
        return detail;
    }

    /** The chat file's menu "save to cloud" -> chooser -> person cloud -> save: the cloud holds the chat file's bytes; the chain closes. */
    @Test
    public void saveChatFileToCloud() throws Exception {
        byte[] bytes = "budget draft v2".getBytes(StandardCharsets.UTF_8);
        // Count 0, since this test seeds no cloud files before the save.
        saveToCloud(chatMessage("file-9", QDMessage.MSG_TYPE_FILE, upload("budget.txt", bytes)), 0);
        // Finds the saved entry by name among all server entries; get() fails the test if none was
        // stored.
        CloudApi.Entry saved = cloud.entries.values().stream().filter(e -> "budget.txt".equals(e.name)).findFirst().get();
        // Matching rootId shows the file landed in alice's person root rather than some other
        // root.
        assertEquals(cloud.personRoot("alice").id, saved.rootId);
        assertArrayEquals(bytes, saved.bytes);
    }

    /** Two chat files of one kind saved to the cloud each open from it as themselves (local copies named by md5). */
    @Test
    public void savedChatFilesOpenAsThemselves() throws Exception {
        // Both contents are 7 bytes ("a,b", newline, "1,2"), which is the length the download wait
        // below checks for.
        byte[][] contents = {"a,b\n1,2".getBytes(StandardCharsets.UTF_8), "a,b\n3,4".getBytes(StandardCharsets.UTF_8)};
        // k doubles as the expected row count: the first save sees 0 files in the person cloud,
        // the second sees the 1 just saved.
        for (int k = 0; k < 2; k++) saveToCloud(chatMessage("file-c" + k, QDMessage.MSG_TYPE_FILE, upload("q" + k + ".csv", contents[k])), k);
        // Same title and type extras as CloudJobsTest.personCloud, so it opens the person cloud
        // directly.
        Intent intent = new Intent().putExtra("title", "个人云盘").putExtra("type", 0);
        QDCloudDetailActivity detail = Robolectric.buildActivity(QDCloudDetailActivity.class, intent).setup().get();
        waitFor(() -> { idle(); return detail.adapter.getClouds() != null && detail.adapter.getCount() == 2; });
        for (int k = 0; k < 2; k++) {
            QDCloud file = detail.adapter.getItem(k);
            detail.openCloudFile(file);
            QDCloudFileDownloadActivity download = Robolectric.buildActivity(QDCloudFileDownloadActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
            download.findViewById(R.id.btn_download).performClick();
            // Local copies are named by md5 plus extension, so the two .csv files land on
            // different paths.
            File local = new File(unnamed.FilePaths.CLOUD_PATH + file.getMd5() + ".csv");
            waitFor(() -> { idle(); return local.exists() && local.length() == 7; });
            // Adapter order is not assumed; the expected content is chosen by the row's name.
            assertArrayEquals(contents[file.getName().equals("q0.csv") ? 0 : 1], Files.readAllBytes(local.toPath()));
        }
    }

    /** Saves the chat file through its menu, the cloud chooser and the person cloud (holding count files), as a user does. */
    private static void saveToCloud(QDMessage message, int count) {
        // Opens alice's chat with bob, where the chat file message is expected to be listed.
        Intent chatIntent = new Intent().putExtra("chatId", "bob").putExtra("chatName", "Bob Li").putExtra("chatAvatar", "");
        QDPersonChatActivity chat = Robolectric.buildActivity(QDPersonChatActivity.class, chatIntent).setup().get();
        // Locates the message's row by id so the long-press hits the right view.
        int i = chat.chatAdapter.findMessageIndex(message.getMsgId());
        // longPress yields the row's popup menu, or null when the row offers none.
        PopupWindow popup = longPress(chat.chatAdapter.getView(i, null, chat.chatList));
        assertNotNull("the file row offers a menu", popup);
        TextView item = findText(popup.getContentView(), chat.getString(R.string.save_to_cloud));
        assertNotNull("the menu offers save to cloud", item);
        item.performClick();

        // Clicking save to cloud must start the cloud chooser; its intent is then built into a
        // live screen.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(QDCloudSelectActivity.class.getName(), started.getComponent().getClassName());
        QDCloudSelectActivity select = Robolectric.buildActivity(QDCloudSelectActivity.class, started).setup().get();
        QDCloudDetailActivity detail = openPersonCloud(select, count);
        View save = detail.findViewById(R.id.tv_confirm);
        // The confirm button must be visible in this chooser flow before the save click.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // The save completes asynchronously; the detail screen finishing marks it done, and the
        // chooser must have finished too.
        waitFor(() -> { idle(); return detail.isFinishing(); });
        assertTrue(select.isFinishing());
    }

    /** Picking cloud files for a chat: taps mark them in CloudSelection, the selected list removes one, send closes the chain. */
    @Test
    public void pickCloudFilesForChat() {
        // Two files give the person cloud exactly two rows for openPersonCloud to wait for.
        seedFile("a.txt");
        seedFile("b.txt");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDCloudSelectActivity.class).putExtra("isMulti", true);
        QDCloudSelectActivity select = Robolectric.buildActivity(QDCloudSelectActivity.class, intent).setup().get();
        // A leftover entry added before the picks; the size of 2 after two taps below shows it is
        // not kept.
        CloudSelection.selected.add(new QDCloud()); // left from an earlier visit
        QDCloudDetailActivity detail = openPersonCloud(select, 2);
        ListView list = detail.findViewById(R.id.lv_list);
        // Taps rows 0 and 1, which mark both seeded files.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        assertEquals(2, CloudSelection.selected.size());
        assertEquals(2, detail.adapter.selectedIds.size());
        // The title's right text shows the running count, here the selected-file label followed by
        // "(2)".
        assertEquals(detail.getString(R.string.selected_file) + "(2)", detail.tvTitleRight.getText().toString());

        // Opens the selected list; its intent is built into QDCloudSelectedActivity.
        detail.tvTitleRight.performClick();
        Intent shown = shadowOf(detail).getNextStartedActivity();
        assertEquals(QDCloudSelectedActivity.class.getName(), shown.getComponent().getClassName());
        QDCloudSelectedActivity selected = Robolectric.buildActivity(QDCloudSelectedActivity.class, shown).setup().get();
        assertEquals(2, selected.adapter.getCount());
        // Taps the first selected file, then confirms its removal in the warn dialog.
        selected.clickListener.onCloudClick(0, selected.adapter.getItem(0));
        selected.getWarnDialog().sureView.performClick();
        // Back returns RESULT_OK; the result is passed to the detail screen by hand, as
        // Robolectric does not deliver it.
        selected.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(selected).getResultCode());
        detail.onActivityResult(QDCloudDetailActivity.REQUEST_SELECTED, Activity.RESULT_OK, null);
        // One id remains and it is b.txt, so the removed first row was a.txt.
        assertEquals(1, detail.adapter.selectedIds.size());
        assertEquals("b.txt", CloudSelection.selected.get(0).getName());

        // Confirm finishes both the detail screen and the chooser, and the one remaining file
        // stays in CloudSelection.
        detail.findViewById(R.id.tv_confirm).performClick();
        idle();
        assertTrue(detail.isFinishing());
        assertTrue(select.isFinishing());
        assertEquals(1, CloudSelection.selected.size());
    }

    /** The row sheet's forward hands a file message of the cloud file to the contact picker (1003); bob receives it. */
    @Test
    public void forwardCloudFileFromSheet() throws Exception {
        CloudApi.Entry file = seedFile("plan.pdf");
        // Bob sends alice a text so he appears in her contact list; the wait holds until that
        // message is stored under account bob.
        Peer bob = new Peer("bob", "bob123");
        bob.sendText("alice", "send me the plan");
        waitFor(() -> QDMessageDao.getInstance().getMessagesByAccount("bob").size() > 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDCloudDetailActivity.class)
                .putExtra("title", "个人云盘").putExtra("type", 0);
        QDCloudDetailActivity detail = Robolectric.buildActivity(QDCloudDetailActivity.class, intent).setup().get();
        waitFor(() -> { idle(); return detail.adapter.getClouds() != null && detail.adapter.getCount() == 1; });
        QDCloud row = detail.adapter.getItem(0);
        // Inflates row 0 and clicks its more icon; idle lets the sheet's fragment commit before it
        // is looked up by tag.
        detail.adapter.getView(0, null, detail.findViewById(R.id.lv_list)).findViewById(R.id.iv_more).performClick();
        idle();
        QDCloudOperationDialogFragment sheet = (QDCloudOperationDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("cloudOperation");
        View forward = sheet.getView().findViewById(R.id.view_forward);
        assertEquals(View.VISIBLE, forward.getVisibility());
        forward.performClick();
        Intent picker = shadowOf(detail).getNextStartedActivity();
        assertEquals(QDSelectContactActivity.class.getName(), picker.getComponent().getClassName());
        // The picker must be started in select mode 1003 and carry the file as a message parcel.
        assertEquals(1003, picker.getIntExtra("selectMode", 0));
        QDMessage message = picker.getParcelableExtra("message");
        assertEquals("file", message.getType());
        // The message's file info is JSON whose gid, name and url must match the seeded entry and
        // the row.
        JsonObject body = JsonParser.parseString(message.getFileInfo()).getAsJsonObject();
        assertEquals(file.id, body.get("gid").getAsString());
        assertEquals("plan.pdf", body.get("name").getAsString());
        assertEquals(row.getUrl(), body.get("url").getAsString());

        // The contact picker is built from the picker intent after it passes through delivered.
        QDSelectContactActivity contacts = Robolectric.buildActivity(QDSelectContactActivity.class, delivered(picker)).setup().get();
        ListView list = contacts.findViewById(R.id.lv_list);
        // Scans every row for bob's contact; bobRow stays -1 if he is absent, which the assertion
        // catches.
        int bobRow = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof QDContact && "bob".equals(((QDContact) item).getId())) bobRow = i;
        }
        assertTrue("recent contact bob listed", bobRow >= 0);
        idle();
        shadowOf(list).performItemClick(bobRow);
        // Confirming in the warn dialog sends the forward to the selected contact.
        contacts.getWarnDialog().sureView.performClick();
        JsonArray got = bob.receivePerson();
        // The last item bob received is taken as the forward, and its file object is checked
        // against the entry and row.
        JsonObject item = got.get(got.size() - 1).getAsJsonObject();
        assertEquals("file", item.get("type").getAsString());
        assertEquals(file.id, item.getAsJsonObject("file").get("gid").getAsString());
        assertEquals("plan.pdf", item.getAsJsonObject("file").get("name").getAsString());
        assertEquals(row.getUrl(), item.getAsJsonObject("file").get("url").getAsString());
        // Closes bob's connection before teardown stops the harness.
        bob.close();
    }
}
