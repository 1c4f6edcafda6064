package com.qd.teamwork.groups;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.bean.QDGroupNotice;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDMessageDao;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDGroupFileActivity;
import com.qd.teamwork.activity.QDGroupManagerActivity;
import com.qd.teamwork.activity.QDGroupMemberListActivity;
import com.qd.teamwork.activity.QDGroupMuteActivity;
import com.qd.teamwork.activity.QDGroupNoticeActivity;
import com.qd.teamwork.activity.QDGroupSearchActivity;
import com.qd.teamwork.activity.QDGroupSetNameActivity;
import com.qd.teamwork.activity.QDGroupSettingActivity;
import com.qd.teamwork.fragment.QDCreateFolderDialogFragment;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Group jobs from the real screens against the stand-in: the seed group g1 has owner
 * alice, manager bob and plain member carol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class GroupJobsTest {

    @After
    public void tearDown() {
        // Each test starts the harness and logs in itself, so stopping it after every test keeps
        // any server or login from outliving its test.
        StandInHarness.stop();
    }

    /**
     * Opens the notice screen for g1 as the given role. These tests use 2 for the owner's view and
     * 0 for a plain member's.
     */
    private static QDGroupNoticeActivity openNotices(int role) {
        Intent intent = new Intent().putExtra("groupId", "g1").putExtra("groupRole", role);
        return Robolectric.buildActivity(QDGroupNoticeActivity.class, intent).setup().get();
    }

    /** The owner renames the group; the stand-in holds the new name. */
    @Test
    public void ownerRenamesGroup() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        Intent intent = new Intent().putExtra("groupId", "g1").putExtra("groupName", "Project Team");
        QDGroupSetNameActivity screen = Robolectric.buildActivity(QDGroupSetNameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_content)).setText("Launch Team");
        screen.tvTitleRight.performClick();
        waitFor(screen::isFinishing);
        assertEquals("Launch Team", StandInHarness.server.getState().group("g1").name);
    }

    /**
     * Notice: the owner publishes two notices, starts editing the older one, deletes the newer
     * one and saves the edit, read back from the stand-in; a plain member's screen has no editor.
     */
    @Test
    public void ownerPublishesNoticeMemberSeesIt() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        QDGroupNoticeActivity screen = openNotices(2);
        EditText content = screen.findViewById(R.id.et_content);
        content.setText("Stand-up at 10");
        screen.findViewById(R.id.btn_sure).performClick();
        ListView list = screen.findViewById(R.id.lv_list);
        // Publishing is asynchronous, so each publish waits for the list to grow before the editor
        // is reused for the next one.
        waitFor(() -> list.getAdapter().getCount() == 1);
        content.setText("Retro on Friday");
        screen.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Long press menu: edit (item 0) on the older notice, delete (item 1) on the newer one.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        // Position 1 holds the older notice, so the list shows the newest first. Menu item 0
        // copies that notice's text into the editor.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Stand-up at 10", content.getText().toString());
        // Position 0 is the newer notice; item 1 of the same menu deletes it while the older one
        // stays in the editor.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> list.getAdapter().getCount() == 1);
        content.setText("Stand-up at 11");
        screen.findViewById(R.id.btn_sure).performClick();
        // The editor is emptied once the edited notice is saved, so the row is read only after
        // that.
        waitFor(() -> content.getText().length() == 0);
        assertEquals("Stand-up at 11", ((QDGroupNotice) list.getAdapter().getItem(0)).getNotice());

        // A plain member's screen loads the notice from the stand-in and offers no editor.
        QDGroupNoticeActivity memberScreen = openNotices(0);
        ListView memberList = memberScreen.findViewById(R.id.lv_list);
        waitFor(() -> memberList.getAdapter().getCount() == 1);
        assertEquals("Stand-up at 11", ((QDGroupNotice) memberList.getAdapter().getItem(0)).getNotice());
        assertEquals(View.GONE, memberScreen.findViewById(R.id.view_edit).getVisibility());
    }

    /** Logs alice (owner of g1) in and brings g1's members into the local store, as the group chat does. */
    private static void aliceWithMembers() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        // Blocks until the group info call reports back, so screens opened afterwards find g1's
        // members in the local store.
        StandInHarness.Result<Object> info = new StandInHarness.Result<>();
        QDClient.getInstance().getGroupManager().getGroupInfo("g1", info);
        waitFor(info::done);
    }

    /**
     * GroupMoreJobsTest uses this too. Each call returns a new intent, so callers can add extras
     * without affecting each other.
     */
    static Intent g1() {
        return new Intent().putExtra("groupId", "g1");
    }

    /** A text of bob's in group g1, stored as a received group message. */
    static void storeBobText(String msgId, String text, long time) {
        // The message is only written to the local message store and never sent. Each caller
        // passes its own message id.
        QDMessage m = new QDMessage();
        m.setMsgId(msgId);
        m.setCid("g1");
        m.setGroupId("g1");
        m.setCtype(QDMessage.CTYPE_GROUP);
        m.setType(QDMessage.MSG_TYPE_TEXT);
        m.setText(text);
        m.setSenderAccount("bob");
        m.setCreateTime(time);
        QDMessageDao.getInstance().insertMessage(m);
    }

    /** The settings screen shows the group's name and member count. */
    @Test
    public void settingsShowGroup() throws Exception {
        aliceWithMembers();
        QDGroupSettingActivity screen = Robolectric.buildActivity(QDGroupSettingActivity.class, g1()).setup().get();
        String name = StandInHarness.server.getState().group("g1").name;
        assertEquals(name, screen.nameValue.getText().toString());
        int count = StandInHarness.server.getState().group("g1").members.size();
        // The title holds more than the count, so only containment is checked.
        assertTrue(screen.tvTitleBack.getText().toString().contains(String.valueOf(count)));
    }

    /** The member list shows every member of the group. */
    @Test
    public void memberListShowsMembers() throws Exception {
        aliceWithMembers();
        QDGroupMemberListActivity screen = Robolectric.buildActivity(QDGroupMemberListActivity.class, g1()).setup().get();
        ListView list = screen.findViewById(R.id.lv_list);
        int count = StandInHarness.server.getState().group("g1").members.size();
        // The adapter can still be null right after setup. Rows beyond the member count are
        // tolerated.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
    }

    /** The owner mutes carol and makes carol a manager; both reach the stand-in. */
    @Test
    public void ownerMutesAndSetsManager() throws Exception {
        aliceWithMembers();
        QDGroupMuteActivity mute = Robolectric.buildActivity(QDGroupMuteActivity.class, g1()).setup().get();
        // The picker screen is skipped: its result, carol's id, goes straight to onActivityResult.
        // The muted list must then hold exactly one entry.
        mute.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("userId", "carol"));
        ListView muted = mute.findViewById(R.id.lv_list);
        waitFor(() -> muted.getAdapter().getCount() == 1);

        QDGroupManagerActivity managers = Robolectric.buildActivity(QDGroupManagerActivity.class, g1()).setup().get();
        // Same shortcut for managers; here the result carries a list of ids under selectedIdList.
        managers.onActivityResult(110, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectedIdList", new ArrayList<>(Arrays.asList("carol"))));
        waitFor(() -> StandInHarness.server.getState().group("g1").managers.contains("carol"));
    }

    /** The group's files screen lists the root folder, and a new folder lands in the list and on the stand-in. */
    @Test
    public void groupFilesCreateFolder() throws Exception {
        aliceWithMembers();
        QDGroupFileActivity screen = Robolectric.buildActivity(QDGroupFileActivity.class, g1().putExtra("groupRole", 2)).setup().get();
        // The callback is set before the dialog is shown and confirmed, so the created folder
        // reaches this screen's adapter.
        QDCreateFolderDialogFragment dialog = QDCreateFolderDialogFragment.newInstance(null, "g1");
        dialog.setCallback(screen.createFolderListener);
        // showNow commits at once, so getView() below is already non-null.
        dialog.showNow(screen.getSupportFragmentManager(), "QDCreateFolderDialogFragment");
        ((EditText) dialog.getView().findViewById(R.id.et_content)).setText("Designs");
        dialog.getView().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> screen.adapter.getCount() == 1);
        assertEquals("Designs", screen.adapter.getItem(0).getName());
        // An isFolder value of 1 marks a folder.
        assertEquals(1, screen.adapter.getItem(0).getIsFolder());

        // A fresh screen reads the folder back from the stand-in.
        QDGroupFileActivity again = Robolectric.buildActivity(QDGroupFileActivity.class, g1()).setup().get();
        waitFor(() -> again.adapter.getCount() == 1);
    }

    /** A file picked in the upload popup is uploaded, listed on the screen and held by the stand-in for download. */
    @Test
    public void groupFileUploadIsListed() throws Exception {
        aliceWithMembers();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        // "the plan" is 8 bytes in UTF-8, which is the size asserted below.
        Files.write(file.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
        QDGroupFileActivity screen = Robolectric.buildActivity(QDGroupFileActivity.class, g1().putExtra("groupRole", 2)).setup().get();
        screen.showUploadPopup();
        // The upload entry starts the file picker for a result. The test answers that request
        // itself with the prepared file's path.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_upload).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("filePath", file.getPath()));
        waitFor(() -> screen.adapter.getCount() == 1);
        assertEquals("plan.txt", screen.adapter.getItem(0).getName());
        assertEquals(8, screen.adapter.getItem(0).getSize());

        // A fresh screen reads it back from the stand-in, whose file server serves its bytes.
        QDGroupFileActivity again = Robolectric.buildActivity(QDGroupFileActivity.class, g1()).setup().get();
        waitFor(() -> again.adapter.getCount() == 1);
        URL url = new URL("http://127.0.0.1:" + StandInHarness.server.getHttpPort() + again.adapter.getItem(0).getUrl());
        try (InputStream in = url.openStream()) {
            assertEquals("the plan", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Typing in the history search lists the group's matching messages. */
    @Test
    public void historySearchFindsMessages() throws Exception {
        aliceWithMembers();
        String[] texts = {"release on friday", "lunch?", "friday retro"};
        for (int i = 0; i < texts.length; i++) storeBobText("hist-" + i, texts[i], System.currentTimeMillis());
        Intent intent = new Intent().putExtra("chatId", "g1").putExtra("isGroup", true);
        QDGroupSearchActivity screen = Robolectric.buildActivity(QDGroupSearchActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_search)).setText("friday");
        // Checked without waiting, so the filtering must happen as the text changes. Two of the
        // three texts contain "friday".
        assertEquals(2, screen.adapter.getCount());
        assertEquals(View.VISIBLE, screen.resultList.getVisibility());
    }
}
