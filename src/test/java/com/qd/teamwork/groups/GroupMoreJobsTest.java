/*
 * Drives the group screens through Robolectric against StandInHarness's server, which each test
 * starts through withMembers and tearDown stops, so every test begins from its own start call. A
 * test logs one seed account in, loads g1's members the way the group chat does, then builds a
 * real activity, works its views, fragments or result callbacks, and checks both the screen and
 * the server's state through StandInState and GroupsProbe. Server-side setup is made either
 * through the group manager, as folder does, or written straight into the state with
 * GroupsProbe.addFile, which bypasses the client. Robolectric does not launch started activities,
 * so each test reads the started Intent from the shadow and builds the next screen with it.
 */
package com.qd.teamwork.groups;

import static com.qd.teamwork.groups.GroupJobsTest.g1;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.SwitchCompat;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.model.QDFileModel;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDFileOrFolderTransActivity;
import com.qd.teamwork.activity.QDGroupFileActivity;
import com.qd.teamwork.activity.QDGroupManagerActivity;
import com.qd.teamwork.activity.QDGroupRobotActivity;
import com.qd.teamwork.activity.QDGroupFileSearchActivity;
import com.qd.teamwork.activity.QDGroupSettingActivity;
import com.qd.teamwork.activity.QDGroupSetDescActivity;
import com.qd.teamwork.activity.QDGroupSetNicknameActivity;
import com.qd.teamwork.activity.QDQrcodeActivity;
import com.qd.teamwork.activity.QDGroupActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.fragment.QDSelfGroupFragment;
import android.text.TextUtils;
import com.qd.teamwork.activity.QDGroupChatActivity;
import com.qd.teamwork.activity.QDGroupSearchActivity;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDMessageDao;
import com.qd.teamwork.fragment.QDFileOrFolderOperationDialogFragment;
import com.eldanix.base.callback.QDFileCallBack;
import com.qd.teamwork.fragment.QDRenameFileOrFolderDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.server.GroupsProbe;
import standin.server.StandInState;


/**
 * More group jobs from the real screens against the stand-in: robots, and moving and
 * renaming group files. The seed group g1 has owner alice, manager bob and plain member carol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class GroupMoreJobsTest {

    /**
     * Runs after every test, passing or failing, so no test leaves the server running for the next
     * one.
     */
    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    /**
     * Logs in the seed owner of g1; every owner-side test starts through here.
     */
    private static void aliceWithMembers() throws Exception {
        withMembers("alice", "alice123");
    }

    /** Logs `account` in and brings g1's members into the local store, as the group chat does. */
    private static void withMembers(String account, String password) throws Exception {
        // The server must be running before the login and sync on the next line.
        StandInHarness.start();
        StandInHarness.loginAndSync(account, password);
        // getGroupInfo fills the local store with g1's members asynchronously; the Result collects
        // the callback and waitFor holds the test until it reports done, so screens built
        // afterwards already find the members stored.
        StandInHarness.Result<Object> info = new StandInHarness.Result<>();
        QDClient.getInstance().getGroupManager().getGroupInfo("g1", info);
        waitFor(info::done);
    }

    /** A folder made on the stand-in through the group manager, as the new-folder dialog does. */
    private static QDFileModel folder(String parent, String name) {
        StandInHarness.Result<Object> made = new StandInHarness.Result<>();
        // An empty parent makes the folder in the group's root, which is why the root listings in
        // the tests show it.
        QDClient.getInstance().getGroupManager().createFolder("g1", parent, name, made);
        waitFor(made::done);
        // The returned model's gid is what a test needs to open that folder's own listing, as
        // moveGroupFolderIntoAnother does with its target.
        return (QDFileModel) made.value;
    }

    /**
     * Finds a row by name rather than by index because the tests do not fix the order the server
     * returns root folders in; returns -1 when no row matches.
     */
    private static int rowOf(QDGroupFileActivity screen, String name) {
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            if (name.equals(screen.adapter.getItem(i).getName())) return i;
        }
        return -1;
    }

    /** Taps the row's "more" button, which opens the operation sheet for that row. */
    private static View openSheet(QDGroupFileActivity screen, int row) {
        ListView list = screen.findViewById(R.id.lv_list);
        // getView builds the row for that position without a recycled view, so its more button can
        // be clicked with no scrolling or layout of the list.
        screen.adapter.getView(row, null, list).findViewById(R.id.iv_more).performClick();
        // The sheet is found by the tag it is shown under; if the click opened nothing,
        // findFragmentByTag gives null and getView throws, failing the test at this point.
        return screen.getSupportFragmentManager().findFragmentByTag("QDFileOrFolderOperationDialogFragment").getView();
    }

    /** From the managers screen the owner opens the robots, turns robots on, adds one and removes it again. */
    @Test
    public void ownerAddsAndRemovesRobot() throws Exception {
        aliceWithMembers();
        QDGroupManagerActivity managers = Robolectric.buildActivity(QDGroupManagerActivity.class, g1()).setup().get();
        managers.findViewById(R.id.view_robot).performClick();
        // The robot screen is started without a result, and reusing its started Intent builds it
        // with the extras the managers screen set.
        Intent started = shadowOf(managers).getNextStartedActivity();
        assertEquals(QDGroupRobotActivity.class.getName(), started.getComponent().getClassName());
        QDGroupRobotActivity screen = Robolectric.buildActivity(QDGroupRobotActivity.class, started).setup().get();
        // The three robots come from the server's seed data and are all unused at first, while the
        // list stays hidden until robots are switched on.
        waitFor(() -> screen.unusedRobots.size() == 3);
        ListView list = screen.robotList;
        assertEquals(View.GONE, list.getVisibility());

        // the main switch shows the list and turns robots on for the group on the stand-in
        SwitchCompat main = screen.findViewById(R.id.view_robot).findViewById(R.id.setting_switch);
        // The click shows the list at once but sends the change to the server, so the visibility
        // is checked directly while the server flag is waited for.
        main.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        waitFor(() -> GroupsProbe.isRobot(StandInHarness.server.getState(), "g1") == 1);

        // rows: divider, "not added", r1, r2, r3 -> add r1
        screen.robotAdapter.getView(2, null, list).findViewById(R.id.tv_remove).performClick();
        // Row positions follow the adapter's section layout: r1 sits at index 2 behind the divider
        // and header, and after the add it is at index 1 under the added header, so any change to
        // those headers shifts both indices used here.
        waitFor(() -> screen.usedRobots.size() == 1);
        assertEquals("r1", screen.usedRobots.get(0).getId());
        assertEquals(6, screen.robotAdapter.getCount());
        // robotsInUse reads g1's list on the server, so this checks the add was sent and not only
        // shown.
        assertEquals("r1", GroupsProbe.robotsInUse(StandInHarness.server.getState(), "g1").get(0));

        // rows: "added", r1 -> remove r1
        screen.robotAdapter.getView(1, null, list).findViewById(R.id.tv_remove).performClick();
        waitFor(() -> screen.usedRobots.isEmpty());
        // Removing the only added robot returns the adapter to the five rows it had before the
        // add, and the server's list for g1 is empty again.
        assertEquals(5, screen.robotAdapter.getCount());
        assertTrue(GroupsProbe.robotsInUse(StandInHarness.server.getState(), "g1").isEmpty());
    }

    /** Rename: the sheet of a folder renames it on the screen and on the stand-in. */
    @Test
    public void renameGroupFolder() throws Exception {
        aliceWithMembers();
        // Made through the group manager before the screen opens, so the screen's first load
        // already lists it.
        folder("", "Drafts");
        // The groupRole extra matters because rename and delete check permissions;
        // plainMemberCannotChangeOthersFolder opens the same screen with 0 and is refused.
        QDGroupFileActivity screen = Robolectric.buildActivity(QDGroupFileActivity.class, g1().putExtra("groupRole", 2)).setup().get();
        waitFor(() -> screen.adapter.getCount() == 1);
        View sheet = openSheet(screen, 0);
        sheet.findViewById(R.id.view_rename).performClick();
        QDRenameFileOrFolderDialogFragment rename = (QDRenameFileOrFolderDialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("QDRenameFileOrFolderDialogFragment");
        EditText name = rename.getView().findViewById(R.id.et_content);
        // The rename dialog opens prefilled with the current name, so the edit replaces it rather
        // than appending.
        assertEquals("Drafts", name.getText().toString());
        name.setText("Final");
        rename.getView().findViewById(R.id.tv_sure).performClick();
        // Row 0 is polled again because the single folder keeps its place after the rename.
        waitFor(() -> "Final".equals(screen.adapter.getItem(0).getName()));

        // A second screen, built without the role extra, only has what the server returns, so it
        // shows the rename was stored and not just changed in the first screen's list.
        QDGroupFileActivity again = Robolectric.buildActivity(QDGroupFileActivity.class, g1()).setup().get();
        waitFor(() -> again.adapter.getCount() == 1 && "Final".equals(again.adapter.getItem(0).getName()));
    }

    /** Move: the sheet's move opens the folder browser; "move here" puts the folder into another one. */
    @Test
    public void moveGroupFolderIntoAnother() throws Exception {
        aliceWithMembers();
        // Archive's model is kept for its gid at the end; Drafts is made second and later found
        // with rowOf, since the root order is not assumed.
        QDFileModel target = folder("", "Archive");
        folder("", "Drafts");
        QDGroupFileActivity screen = Robolectric.buildActivity(QDGroupFileActivity.class, g1().putExtra("groupRole", 2)).setup().get();
        waitFor(() -> screen.adapter.getCount() == 2);
        View sheet = openSheet(screen, rowOf(screen, "Drafts"));
        sheet.findViewById(R.id.view_trans).performClick();
        // The move browser is started for a result because the files screen acts on its answer, so
        // it is read from the for-result queue.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(QDFileOrFolderTransActivity.class.getName(), started.getComponent().getClassName());

        QDFileOrFolderTransActivity trans = Robolectric.buildActivity(QDFileOrFolderTransActivity.class, started).setup().get();
        ListView folders = trans.findViewById(R.id.lv_list);
        // the folder being moved is not offered as a target
        waitFor(() -> trans.adapter.getCount() == 1);
        assertEquals("Archive", trans.adapter.getItem(0).getName());
        // Clicking Archive descends into it; the test waits until the path label ends with its
        // name before confirming, so the move targets Archive and not the root.
        folders.performItemClick(null, 0, 0);
        waitFor(() -> trans.pathView.getText().toString().endsWith("Archive"));
        trans.findViewById(R.id.tv_sure).performClick();
        waitFor(trans::isFinishing);
        // The browser reports success as RESULT_OK before finishing, which is what the files
        // screen waits for.
        assertEquals(Activity.RESULT_OK, shadowOf(trans).getResultCode());

        // Robolectric does not pass the browser's result back by itself, so the test delivers
        // RESULT_OK on the started intent; a null data intent is all the files screen needs.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
        // These asserts run without waiting, so the files screen must update its list within
        // receiveResult itself: Drafts is gone and only Archive remains.
        assertEquals(1, screen.adapter.getCount());
        assertEquals("Archive", screen.adapter.getItem(0).getName());

        // the stand-in holds it inside Archive
        Intent inArchive = g1().putExtra("folderId", target.getGid());
        QDGroupFileActivity archive = Robolectric.buildActivity(QDGroupFileActivity.class, inArchive).setup().get();
        waitFor(() -> archive.adapter.getCount() == 1);
        assertEquals("Drafts", archive.adapter.getItem(0).getName());
    }

    private static StandInState state() {
        return StandInHarness.server.getState();
    }

    /** Delete: the owner deletes a folder from its sheet after confirming; it leaves the list and the stand-in. */
    @Test
    public void ownerDeletesGroupFolder() throws Exception {
        aliceWithMembers();
        // addFile writes the entry straight into the server's state as carol's, with 1 for the
        // folder entries while the plain file names elsewhere use 0; it returns the id that
        // hasFile checks afterwards.
        String old = GroupsProbe.addFile(state(), "g1", "carol", "Old", 1);
        QDGroupFileActivity screen = Robolectric.buildActivity(QDGroupFileActivity.class, g1().putExtra("groupRole", 2)).setup().get();
        waitFor(() -> screen.adapter.getCount() == 1);
        // The delete entry only opens a confirm dialog inside the sheet; nothing is sent until its
        // sure view is clicked.
        openSheet(screen, 0).findViewById(R.id.view_del).performClick();
        QDFileOrFolderOperationDialogFragment sheet = (QDFileOrFolderOperationDialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("QDFileOrFolderOperationDialogFragment");
        sheet.getWarnDialog().sureView.performClick();
        waitFor(() -> screen.adapter.getCount() == 0);
        // hasFile reads the server's state, so this checks the delete reached the server and not
        // only the list.
        assertFalse(GroupsProbe.hasFile(state(), old));
    }

    /** A plain member cannot rename or delete a folder someone else made: a toast, nothing sent. */
    @Test
    public void plainMemberCannotChangeOthersFolder() throws Exception {
        // Carol logs in, the folder is added as alice's and the role extra below is 0, so she is
        // neither the owner nor the folder's maker.
        withMembers("carol", "carol123");
        String folder = GroupsProbe.addFile(state(), "g1", "alice", "Board", 1);
        QDGroupFileActivity screen = Robolectric.buildActivity(QDGroupFileActivity.class, g1().putExtra("groupRole", 0)).setup().get();
        waitFor(() -> screen.adapter.getCount() == 1);
        View sheetView = openSheet(screen, 0);
        sheetView.findViewById(R.id.view_rename).performClick();
        // The refusal toast comes straight from the click, so it is checked without waiting, and
        // the rename dialog must never have been added.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cloud_no_permission_modify), ShadowToast.getTextOfLatestToast());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("QDRenameFileOrFolderDialogFragment"));
        // The same sheet view is used again, since the refused rename left the sheet open.
        sheetView.findViewById(R.id.view_del).performClick();
        QDFileOrFolderOperationDialogFragment sheet = (QDFileOrFolderOperationDialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("QDFileOrFolderOperationDialogFragment");
        sheet.getWarnDialog().sureView.performClick();
        // After confirming, the toast changes to the delete refusal, and both the server entry and
        // the screen row stay.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cloud_no_permission_del), ShadowToast.getTextOfLatestToast());
        assertTrue(GroupsProbe.hasFile(state(), folder));
        assertEquals(1, screen.adapter.getCount());
    }

    /** Search: the search screen, opened from the files screen, finds group files by name in any folder. */
    @Test
    public void searchGroupFiles() throws Exception {
        aliceWithMembers();
        // Both files are written straight into the server by different uploaders and are never
        // opened in the files screen, so only the search can find them.
        GroupsProbe.addFile(state(), "g1", "alice", "plan-2026.txt", 0);
        GroupsProbe.addFile(state(), "g1", "bob", "budget.xlsx", 0);
        QDGroupFileActivity files = Robolectric.buildActivity(QDGroupFileActivity.class, g1().putExtra("groupRole", 2)).setup().get();
        files.findViewById(R.id.tv_search).performClick();
        Intent started = shadowOf(files).getNextStartedActivity();
        assertEquals(QDGroupFileSearchActivity.class.getName(), started.getComponent().getClassName());
        QDGroupFileSearchActivity search = Robolectric.buildActivity(QDGroupFileSearchActivity.class, started).setup().get();
        // The query is upper case and the stored name lower case, so the match must ignore case;
        // the editor action acts like pressing search on the keyboard, which starts the query.
        search.searchInput.setText("PLAN");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.adapter.getCount() == 1);
        assertEquals("plan-2026.txt", search.adapter.getItem(0).getName());
    }

    /** Download: tapping a file fetches its bytes from the stand-in into the file folder and opens it. */
    @Test
    public void downloadGroupFile() throws Exception {
        aliceWithMembers();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "agenda.txt");
        // The bytes are kept so the downloaded copy can be compared with them byte for byte.
        byte[] bytes = "the agenda".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        // The fields describe a group upload into g1's root by alice, the empty pid meaning the
        // root as with folder("", ...).
        Map<String, String> map = new HashMap<>();
        map.put("type", "group");
        map.put("name", "agenda.txt");
        map.put("group_id", "g1");
        map.put("user_id", "alice");
        map.put("pid", "");
        // A one-element array lets the anonymous callback set a flag the waiting lambda reads,
        // since captured locals must be effectively final.
        boolean[] done = new boolean[1];
        QDClient.getInstance().getFileManager().uploadFile(file, map, new QDFileCallBack<QDFileModel>() {
            @Override public void onUploading(String md5, int per) { }
            @Override public void onUploadSuccess(QDFileModel data) { done[0] = true; }
            // Throwing on a failed upload stops the test there instead of leaving done false.
            @Override public void onUploadFailed(String msg) { throw new AssertionError(msg); }
        });
        waitFor(() -> done[0]);
        QDGroupFileActivity screen = Robolectric.buildActivity(QDGroupFileActivity.class, g1().putExtra("groupRole", 2)).setup().get();
        waitFor(() -> screen.adapter.getCount() == 1);
        screen.listView.performItemClick(null, 0, 0);
        // The download lands under unnamed.FilePaths.fileDir with the file's own name, so the
        // expected path joins those two parts.
        File local = new File(unnamed.FilePaths.fileDir + "agenda.txt");
        // The length is checked too, because the file can exist before all of its bytes are
        // written.
        waitFor(() -> local.exists() && local.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
        // The file is opened only after the download, so the test waits for a started activity;
        // ACTION_VIEW shows it was handed on to be viewed.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }

    /** Clicks the bottom menu entry reading `text`. */
    private static void clickText(View root, String text) {
        // Walks the view tree depth first and clicks every TextView with a click listener whose
        // text equals text; hasOnClickListeners skips labels that merely show the same words.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.hasOnClickListeners()) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            // A match does not end the walk of its parent, so if two entries carried the same text
            // both would be clicked.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** Quit: a plain member leaves the group from its settings; the stand-in drops the member. */
    @Test
    public void memberQuitsGroup() throws Exception {
        withMembers("carol", "carol123");
        QDGroupSettingActivity screen = Robolectric.buildActivity(QDGroupSettingActivity.class, g1()).setup().get();
        // Exit opens a bottom dialog whose confirm entry has no id to find it by, so it is found
        // by the screen's sureText.
        screen.findViewById(R.id.tv_exit).performClick();
        clickText(screen.bottomDialog.itemContainer, screen.sureText);
        // The screen finishes only after the server answers, so waiting on isFinishing puts the
        // state check after the quit.
        waitFor(screen::isFinishing);
        assertFalse(state().group("g1").members.contains("carol"));
    }

    /** Dismiss: the owner's exit disbands the group on the stand-in. */
    @Test
    public void ownerDisbandsGroup() throws Exception {
        aliceWithMembers();
        QDGroupSettingActivity screen = Robolectric.buildActivity(QDGroupSettingActivity.class, g1()).setup().get();
        screen.findViewById(R.id.tv_exit).performClick();
        // This is the same exit path as memberQuitsGroup, but for the owner it removes the whole
        // group, so group("g1") gives null.
        clickText(screen.bottomDialog.itemContainer, screen.sureText);
        waitFor(screen::isFinishing);
        assertNull(state().group("g1"));
    }

    /** Add/remove: the settings' picker results add dave to the group and remove him again on the stand-in. */
    @Test
    public void ownerAddsAndRemovesMember() throws Exception {
        aliceWithMembers();
        QDGroupSettingActivity screen = Robolectric.buildActivity(QDGroupSettingActivity.class, g1()).setup().get();
        Intent dave = new Intent().putStringArrayListExtra("selectedIdList", new ArrayList<>(Arrays.asList("dave")));
        // onActivityResult is called directly, skipping the picker: a result with request code 109
        // adds the selected ids and one with 110 removes them, and the same intent serves both.
        screen.onActivityResult(109, Activity.RESULT_OK, dave);
        waitFor(() -> state().group("g1").members.contains("dave"));
        screen.onActivityResult(110, Activity.RESULT_OK, dave);
        waitFor(() -> !state().group("g1").members.contains("dave"));
    }

    private static QDGroupSettingActivity settings() {
        // Built fresh for each test after the member load, so the rows reflect the logged-in
        // account.
        return Robolectric.buildActivity(QDGroupSettingActivity.class, g1()).setup().get();
    }

    /** Taps the settings row, checks it started this screen; the intent it started. */
    private static Intent openedFrom(QDGroupSettingActivity screen, View row, Class<?> opened) {
        row.performClick();
        // getNextStartedActivity also removes the Intent from Robolectric's queue, so each row tap
        // is checked once and the caller builds the next screen with the extras settings gave it.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(opened.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Description: the settings row opens the editor; the owner's saved text is on the stand-in. */
    @Test
    public void ownerSetsDescription() throws Exception {
        aliceWithMembers();
        QDGroupSettingActivity screen = settings();
        Intent started = openedFrom(screen, screen.descRow, QDGroupSetDescActivity.class);
        QDGroupSetDescActivity desc = Robolectric.buildActivity(QDGroupSetDescActivity.class, started).setup().get();
        desc.contentEdit.setText("All things launch");
        // tvTitleRight is the title bar's save action; the editor finishes only after the server
        // accepts the text, which the wait relies on.
        desc.tvTitleRight.performClick();
        waitFor(desc::isFinishing);
        assertEquals("All things launch", state().group("g1").description);
    }

    /** Nickname: a member sets a nickname in the group from the settings row; the stand-in holds it. */
    @Test
    public void memberSetsNickname() throws Exception {
        // Carol logs in because the nickname belongs to the member who sets it, and the probe
        // reads carol's nickname in g1.
        withMembers("carol", "carol123");
        QDGroupSettingActivity screen = settings();
        Intent started = openedFrom(screen, screen.nicknameRow, QDGroupSetNicknameActivity.class);
        QDGroupSetNicknameActivity nick = Robolectric.buildActivity(QDGroupSetNicknameActivity.class, started).setup().get();
        nick.contentEdit.setText("CW");
        nick.tvTitleRight.performClick();
        waitFor(nick::isFinishing);
        assertEquals("CW", GroupsProbe.nickname(state(), "g1", "carol"));
    }

    /** QR code: the settings row shows the group's QR code screen with its name and a code image. */
    @Test
    public void groupQrCode() throws Exception {
        aliceWithMembers();
        QDGroupSettingActivity screen = settings();
        Intent started = openedFrom(screen, screen.scanRow, QDQrcodeActivity.class);
        QDQrcodeActivity qr = Robolectric.buildActivity(QDQrcodeActivity.class, started).setup().get();
        // The name shown must match the server's group name, while the image only has to exist,
        // not carry any particular code.
        assertEquals(state().group("g1").name, ((TextView) qr.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((android.widget.ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable() != null);
    }

    /** Top/mute: the settings switches pin and silence the group chat on the stand-in. */
    @Test
    public void pinAndMuteGroupChat() throws Exception {
        aliceWithMembers();
        QDGroupSettingActivity screen = settings();
        // Both switches share one inner id and are found from their own rows.
        SwitchCompat top = screen.topRow.findViewById(R.id.setting_switch);
        SwitchCompat mute = screen.disturbRow.findViewById(R.id.setting_switch);
        top.setChecked(true);
        // setChecked drives the switch's change handling without a click; both waits read one
        // setting record for alice and g1, so the pin and the silence are two flags on it.
        waitFor(() -> state().setting("alice", 1, "g1").isTop == 1);
        mute.setChecked(true);
        waitFor(() -> state().setting("alice", 1, "g1").noDisturbingStyle == 1);
    }

    /** Jump: a history search result opens the group chat at that message, with the messages before it above. */
    @Test
    public void historyResultJumpsToMessage() throws Exception {
        aliceWithMembers();
        // Messages start an hour back, one second apart, so their time order matches i and the
        // matching one's time is exactly base plus ten seconds.
        long base = System.currentTimeMillis() - 3_600_000;
        // Only index 10 holds the search word, so the search returns one result with fillers
        // before and after it in time.
        for (int i = 0; i < 30; i++) GroupJobsTest.storeBobText("jump-" + i, i == 10 ? "budget review" : "filler " + i, base + i * 1000L);
        Intent intent = new Intent().putExtra("chatId", "g1").putExtra("isGroup", true);
        QDGroupSearchActivity search = Robolectric.buildActivity(QDGroupSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("budget");
        // The history search runs on setText alone, with no editor action and no wait, unlike the
        // file search.
        assertEquals(1, search.adapter.getCount());
        search.resultList.performItemClick(null, 0, 0);
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(QDGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1", chat.getStringExtra("chatId"));
        // messageTime carries the hit's create time: base plus 10 × 1000 ms gives base + 10,000,
        // which tells the chat where to jump.
        assertEquals(base + 10_000L, chat.getLongExtra("messageTime", -1));

        QDGroupChatActivity screen = Robolectric.buildActivity(QDGroupChatActivity.class, chat).setup().get();
        // pendingScrollIndex is the position in the chat adapter's messages where the screen will
        // scroll; it must land on the hit itself, with the earlier messages above it.
        assertEquals("budget review", screen.chatAdapter.getMessages().get(screen.pendingScrollIndex).getText());
    }

    private static QDSelfGroupFragment ownGroups(QDGroupActivity screen) {
        // The first page of the group screen is the own-groups fragment; the cast fails if the
        // page order changes.
        QDSelfGroupFragment own = (QDSelfGroupFragment) screen.fragments.get(0);
        // Both the adapter and g1's row are waited for, since the list fills after the screen is
        // set up.
        waitFor(() -> own.adapter != null && rowOfGroup(own, "g1") >= 0);
        return own;
    }

    /**
     * Returns the first row whose id equals gid, or -1; header rows carry an empty id, so they
     * never match a real group.
     */
    private static int rowOfGroup(QDSelfGroupFragment own, String gid) {
        for (int i = 0; i < own.adapter.getCount(); i++) {
            if (gid.equals(own.adapter.getItem(i).getId())) return i;
        }
        return -1;
    }

    /** My groups lists g1 (which I own) under its type header; a tap opens its chat. */
    @Test
    public void myGroupsOpenOne() throws Exception {
        aliceWithMembers();
        QDGroupActivity screen = Robolectric.buildActivity(QDGroupActivity.class).setup().get();
        QDSelfGroupFragment own = ownGroups(screen);
        int row = rowOfGroup(own, "g1");
        // Row 0 is the type header with an empty id, which is why g1 is found with rowOfGroup
        // rather than a fixed index.
        assertTrue(TextUtils.isEmpty(own.adapter.getItem(0).getId()));
        own.listView.performItemClick(null, row, 0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(QDGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1", chat.getStringExtra("chatId"));
    }

    /** Forward: opened with a message, a tap on g1 asks and sends it into the group; bob receives it. */
    @Test
    public void forwardMessageToGroup() throws Exception {
        aliceWithMembers();
        // A second connection logged in as bob, g1's manager, receives what is sent into the group
        // and is closed at the end.
        StandInHarness.Peer bob = new StandInHarness.Peer("bob", "bob123");
        QDMessage message = QDClient.getInstance().createMessage();
        message.setType(QDMessage.MSG_TYPE_TEXT);
        message.setText("forwarded note");
        message.setSubject("forwarded note");
        // A message extra puts the screen into forwarding, where the title's right action for
        // creating a group is hidden.
        QDGroupActivity screen = Robolectric.buildActivity(QDGroupActivity.class, new Intent().putExtra("message", message)).setup().get();
        assertEquals(View.GONE, screen.tvTitleRight.getVisibility());
        QDSelfGroupFragment own = ownGroups(screen);
        own.listView.performItemClick(null, rowOfGroup(own, "g1"), 0);
        // The tap on g1 only asks; the message is sent when the confirm dialog's sure view is
        // clicked.
        screen.getWarnDialog().sureView.performClick();
        // Only the text has to appear somewhere in what bob's connection received.
        assertTrue(bob.receiveGroup().toString().contains("forwarded note"));
        bob.close();
    }

    /** "create group" on my groups picks bob and carol; the group made of their avatars and names is on the stand-in and its chat opens. */
    @Test
    public void createGroupFromPickedContacts() throws Exception {
        aliceWithMembers();
        QDGroupActivity screen = Robolectric.buildActivity(QDGroupActivity.class).setup().get();
        // The title's right action starts the contact picker for a result.
        screen.tvTitleRight.performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(QDSelectContactActivity.class.getName(), picker.getComponent().getClassName());
        // Robolectric records a start for result in its plain started list too, so this call
        // removes the picker from that list and the peek below sees only the chat.
        shadowOf(screen).getNextStartedActivity();
        assertEquals(1001, picker.getIntExtra("selectMode", 0));
        // The picker's answer carries both the ids and the contact objects; the names given here
        // follow the owner's name in the group name checked below.
        ArrayList<QDContact> users = new ArrayList<>();
        for (String[] u : new String[][]{{"bob", "Bob Li"}, {"carol", "Carol Wang"}}) {
            QDContact c = new QDContact();
            c.setId(u[0]);
            c.setName(u[1]);
            users.add(c);
        }
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("selectedIdList", new ArrayList<>(Arrays.asList("bob", "carol")))
                .putParcelableArrayListExtra("selectedUserList", users));
        // The expected name is the owner's display name followed by the picked contacts in picker
        // order, joined by the separator in the string.
        String name = "Alice Chen、Bob Li、Carol Wang";
        // Creation goes through the server first, so the test waits until the chat is started
        // before reading it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(QDGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat's chatId is the new group's id on the server, so the group is looked up through
        // it rather than a known id.
        StandInState.Group made = state().group(chat.getStringExtra("chatId"));
        assertEquals(name, made.name);
        assertTrue(made.members.containsAll(Arrays.asList("alice", "bob", "carol")));
        assertEquals("alice", made.owner);
    }
}
