/*
 * Robolectric tests drive the cloud and chat-file screens against an in-process CloudApi server,
 * then check both what the screens show and what the server now holds. Each test seeds state,
 * either on the server (files, shared spaces, shares, recent lists) or in the local message store,
 * and then builds a real activity. It then clicks views or delivers results and waits with waitFor
 * while idling the main looper. Robolectric does not launch activities itself, so each started
 * intent is read from the shadow and used to build the next activity. Results travel back through
 * receiveResult, which keeps multi-screen flows in their real order. setUp and tearDown start and
 * stop a server for every test, so no state carries between tests.
 */
package com.qd.teamwork.cloud;

import static com.qd.teamwork.ScreenProbe.idle;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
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
import com.qd.teamwork.activity.QDCloudShareSpaceActivity;
import com.qd.teamwork.activity.QDCloudDetailActivity;
import com.qd.teamwork.activity.QDCloudSecretActivity;
import com.qd.teamwork.activity.QDCloudSetNameActivity;
import com.qd.teamwork.activity.QDCloudActivity;
import com.qd.teamwork.activity.QDCloudFileDownloadActivity;
import com.qd.teamwork.entity.QDCloud;
import com.qd.teamwork.activity.QDCloudSpaceSettingActivity;
import com.qd.teamwork.activity.QDCloudShareActivity;
import com.qd.teamwork.activity.QDCloudShareListActivity;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.fragment.QDCloudShareListFragment;
import com.qd.teamwork.activity.QDCloudTransActivity;
import com.qd.teamwork.activity.QDCloudSpaceModifyActivity;
import com.qd.teamwork.activity.QDPersonSettingActivity;
import com.qd.teamwork.activity.QDPreviewImgActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;
import com.qd.teamwork.activity.QDSelfFileActivity;
import com.qd.teamwork.fragment.QDCloudSpaceMoreFragment;
import com.qd.teamwork.fragment.QDSelfFileFragment;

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

/**
 * More cloud jobs from the real screens against the stand-in: the self files screen
 * (files and media of my chats) and the more sheet of a shared space (settings, exit, dissolve).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CloudMoreJobsTest {
    /**
     * Server handle for the current test; the space helper and the assertions read and write its
     * maps (roots, entries, shares, recent) directly.
     */
    private CloudApi cloud;

    @Before
    public void setUp() throws Exception {
        // The server must be running before any screen is built, because the screens load from it
        // during setup.
        cloud = CloudJobsTest.startCloud();
    }

    @After
    public void tearDown() {
        // Stopping after every test means the next test starts from a fresh server.
        CloudJobsTest.stop();
    }

    // ---- self files ----

    /** Uploads bytes through the common upload, as a chat file send does; the stand-in's file entry. */
    public static QDFileModel upload(String name, byte[] bytes) throws Exception {
        // The file is written into the app's cache directory so the client's file manager can read
        // it; it is deleted again once the upload has finished.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        // A one-slot array lets the anonymous callback hand its result back to this method.
        QDFileModel[] got = new QDFileModel[1];
        Map<String, String> map = new HashMap<>();
        // The single "type" = "file" parameter makes this upload the same as a chat file send.
        map.put("type", "file");
        QDClient.getInstance().getFileManager().uploadFile(file, map, new QDFileCallBack<QDFileModel>() {
            @Override public void onUploading(String md5, int per) { }
            @Override public void onUploadSuccess(QDFileModel data) { got[0] = data; }
            // A failed upload raises an AssertionError from the callback instead of leaving the
            // slot empty.
            @Override public void onUploadFailed(String msg) { throw new AssertionError(msg); }
        });
        // Blocks until onUploadSuccess has filled the slot; the returned model supplies the gid,
        // name, size and url that chatMessage copies.
        waitFor(() -> got[0] != null);
        file.delete();
        return got[0];
    }

    /** A message of bob's chat with alice carrying a file body, as a received file leaves it. */
    static QDMessage chatMessage(String msgId, String type, QDFileModel model) {
        // The body copies four fields of the uploaded model and is stored as the message's
        // fileInfo string, so a tap on the row can find the file on the server.
        JsonObject body = new JsonObject();
        body.addProperty("gid", model.getGid());
        body.addProperty("name", model.getName());
        body.addProperty("size", model.getSize());
        body.addProperty("url", model.getUrl());
        QDMessage m = new QDMessage();
        m.setMsgId(msgId);
        // The chat id and user chat type must match the chatId extra that openChatFiles passes, or
        // the files screen would not pick the message up.
        m.setCid("bob");
        m.setCtype(QDMessage.CTYPE_USER);
        m.setType(type);
        m.setSenderAccount("bob");
        m.setReceiverAccount("alice");
        m.setFileInfo(body.toString());
        // The current time puts the message under today's day header, which the row counts in the
        // tests rely on.
        m.setCreateTime(System.currentTimeMillis());
        // The message goes straight into the local database, which is where the files screen looks
        // for it.
        QDMessageDao.getInstance().insertMessage(m);
        return m;
    }

    /** Opens the chat files screen from bob's chat settings, as the code does. */
    private static QDSelfFileActivity openChatFiles() {
        // These extras open the settings of the same one-to-one chat whose messages chatMessage
        // inserts.
        Intent settings = new Intent().putExtra("chatId", "bob").putExtra("chatName", "Bob Li").putExtra("chatAvatar", "");
        QDPersonSettingActivity screen = Robolectric.buildActivity(QDPersonSettingActivity.class, settings).setup().get();
        screen.findViewById(R.id.view_chat_file).performClick();
        // The click only records the intent; it is checked here and then used to build the files
        // screen, so its extras carry over.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(QDSelfFileActivity.class.getName(), started.getComponent().getClassName());
        QDSelfFileActivity files = Robolectric.buildActivity(QDSelfFileActivity.class, started).setup().get();
        // Idling lets both pages load their rows before the caller inspects them.
        idle();
        return files;
    }

    /**
     * Finds the page fragment by its mode field: the tests use mode 0 for the file list and mode 1
     * for the media grid. If neither fragment has that mode, it throws.
     */
    private static QDSelfFileFragment page(QDSelfFileActivity screen, int mode) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof QDSelfFileFragment && ((QDSelfFileFragment) f).mode == mode) return (QDSelfFileFragment) f;
        }
        throw new AssertionError("no page " + mode);
    }

    /** The chat's file is listed under its day; a tap downloads it from the stand-in and opens it; long press forwards it. */
    @Test
    public void selfFilesListDownloadAndForward() throws Exception {
        byte[] bytes = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        QDFileModel uploaded = upload("minutes.txt", bytes);
        chatMessage("file-1", QDMessage.MSG_TYPE_FILE, uploaded);
        QDSelfFileActivity screen = openChatFiles();

        QDSelfFileFragment files = page(screen, 0);
        // Two rows: row 0 has type 0 and is not a file (the day header), and row 1 is the uploaded
        // file.
        assertEquals(2, files.adapter.getCount());
        assertEquals(0, files.adapter.getItem(0).getType());
        assertEquals("minutes.txt", files.adapter.getItem(1).getName());

        ListView list = files.listView;
        // The row view is built by hand so the click and the long press have a view for position
        // 1.
        View row = files.adapter.getView(1, null, list);
        list.performItemClick(row, 1, 0);
        // The downloaded copy is named from fileDir, then the gid, an underscore and the file
        // name. Checking the length as well as exists() makes the wait last until the whole
        // download is written.
        File local = new File(unnamed.FilePaths.fileDir + uploaded.getGid() + "_minutes.txt");
        waitFor(() -> { idle(); return local.exists() && local.length() == bytes.length; });
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
        // The file is opened only after the download completes, so the wait is needed before
        // reading the started intent.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

        // long press -> the popup's only entry, forward, hands the stored message to the contact picker
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        // The popup is read from the application shadow; its first child's first child is the
        // forward entry.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.view.ViewGroup) ((android.view.ViewGroup) popup).getChildAt(0)).getChildAt(0).performClick();
        Intent forward = shadowOf(screen).getNextStartedActivity();
        assertEquals(QDSelectContactActivity.class.getName(), forward.getComponent().getClassName());
        // The picker receives select mode 1004 and the stored message itself, matched here by its
        // msgId.
        assertEquals(1004, forward.getIntExtra("selectMode", 0));
        assertEquals("file-1", ((QDMessage) forward.getParcelableExtra("message")).getMsgId());
    }

    /** The chat's image is in the media grid; a tap opens the image viewer on its stand-in URL. */
    @Test
    public void selfMediaGridOpensImage() throws Exception {
        // Three arbitrary bytes are enough, because only the URL the viewer receives is checked.
        QDFileModel uploaded = upload("photo.png", new byte[]{1, 2, 3});
        chatMessage("img-1", QDMessage.MSG_TYPE_IMAGE, uploaded);
        QDSelfFileActivity screen = openChatFiles();

        QDSelfFileFragment media = page(screen, 1);
        // The image message must not appear on the file page, which stays empty.
        assertEquals(0, page(screen, 0).adapter.getCount());
        RecyclerView grid = media.recyclerView;
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter();
        // Two items: a header at 0 and the image at 1.
        assertEquals(2, adapter.getItemCount());
        // The grid has not laid out any children in this test, so a holder for position 1 is
        // created and bound by hand to get a clickable item view.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        holder.itemView.performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(QDPreviewImgActivity.class.getName(), viewer.getComponent().getClassName());
        String url = viewer.getStringArrayListExtra("imgList").get(0);
        // endsWith allows the screen to put a base address in front of the model's url.
        assertTrue(url, url.endsWith(uploaded.getUrl()));
    }

    // ---- the more sheet of a shared space ----

    private CloudApi.Root space(String id, String name, String owner, String ownerName, String... members) {
        // Every seeded space gets type 3, and every member gets power 7. Each member's id and name
        // are the same given string.
        CloudApi.Root r = new CloudApi.Root();
        r.id = id;
        r.name = name;
        r.type = 3;
        r.owner = owner;
        r.ownerName = ownerName;
        JsonArray users = new JsonArray();
        for (String m : members) {
            JsonObject u = new JsonObject();
            u.addProperty("id", m);
            u.addProperty("name", m);
            u.addProperty("power", 7);
            users.add(u);
        }
        r.users = users;
        // Registering the root in cloud.roots is what makes the server list it and return it.
        cloud.roots.put(id, r);
        return r;
    }

    private static QDCloudShareSpaceActivity spaces(int count) {
        QDCloudShareSpaceActivity screen = Robolectric.buildActivity(QDCloudShareSpaceActivity.class).setup().get();
        // The list loads asynchronously, so the wait repeats until the expected row count appears.
        waitFor(() -> { idle(); return screen.adapter.getCount() == count; });
        return screen;
    }

    /** Taps the row's more icon; the sheet has read the space from the stand-in. */
    private static QDCloudSpaceMoreFragment more(QDCloudShareSpaceActivity screen, String name) {
        // The last matching row wins. If no row matches, row stays -1 and getView would fail.
        int row = -1;
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            if (name.equals(screen.adapter.getItem(i).getName())) row = i;
        }
        screen.adapter.getView(row, null, screen.listView).findViewById(R.id.iv_more).performClick();
        // The sheet is found by its fragment tag, then the wait lasts until it has read the space
        // from the server.
        QDCloudSpaceMoreFragment sheet = (QDCloudSpaceMoreFragment) screen.getSupportFragmentManager().findFragmentByTag("QDCloudSpaceMoreFragment");
        waitFor(() -> { idle(); return sheet.space != null; });
        return sheet;
    }

    /** The sheet's settings opens the modify screen with the space read from the stand-in; cancel only closes. */
    @Test
    public void spaceMoreSettingsOpensModify() {
        space("s1", "Design", "alice", "Alice Chen", "alice", "bob");
        QDCloudShareSpaceActivity screen = spaces(1);
        QDCloudSpaceMoreFragment sheet = more(screen, "Design");
        // Cancel must remove the sheet without starting anything, as the next two assertions
        // check.
        sheet.getView().findViewById(R.id.tv_cancel).performClick();
        idle();
        assertTrue(sheet.isRemoving() || !sheet.isAdded());
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());

        sheet = more(screen, "Design");
        sheet.getView().findViewById(R.id.tv_setting).performClick();
        // Settings uses startActivityForResult, so the intent is read from the for-result queue.
        Intent modify = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(QDCloudSpaceModifyActivity.class.getName(), modify.getComponent().getClassName());
        // The info extra is the space as a JSON string; its two users match the two members seeded
        // above.
        JsonObject info = JsonParser.parseString(modify.getStringExtra("info")).getAsJsonObject();
        assertEquals("s1", info.get("id").getAsString());
        assertEquals("Design", info.get("name").getAsString());
        assertEquals(2, info.getAsJsonArray("users").size());
    }

    /** A member exits a space (it leaves the list and its members on the stand-in); the creator dissolves own one. */
    @Test
    public void spaceMoreExitAndDissolve() {
        // The first space is owned by another account and has the current user as a member. The
        // second has its owner as its only member, so the same exit button covers both cases.
        CloudApi.Root shared = space("s1", "Design", "bob", "Bob Li", "bob", "alice");
        space("s2", "Budget", "alice", "Alice Chen", "alice");
        QDCloudShareSpaceActivity screen = spaces(2);

        // Leaving a space owned by someone else drops it from the list. On the server the root
        // stays, and only the owner remains among its users.
        more(screen, "Design").getView().findViewById(R.id.tv_exit).performClick();
        waitFor(() -> { idle(); return screen.adapter.getCount() == 1; });
        assertEquals(1, shared.users.size());
        assertEquals("bob", shared.users.get(0).getAsJsonObject().get("id").getAsString());
        assertTrue(cloud.roots.containsKey("s1"));

        // On a space the user owns, exit removes the root from the server entirely.
        more(screen, "Budget").getView().findViewById(R.id.tv_exit).performClick();
        waitFor(() -> { idle(); return screen.adapter.getCount() == 0; });
        assertFalse(cloud.roots.containsKey("s2"));
    }

    // ---- per-file actions in the personal cloud ----

    private static QDCloudDetailActivity personCloud(int count) {
        // The title and type 0 extras open the personal cloud. The wait checks rootId, a non-null
        // file list and the count, because the count alone could read 0 before loading has
        // started.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDCloudDetailActivity.class)
                .putExtra("title", "个人云盘").putExtra("type", 0);
        QDCloudDetailActivity activity = Robolectric.buildActivity(QDCloudDetailActivity.class, intent).setup().get();
        waitFor(() -> { idle(); return activity.rootId != null && activity.adapter.getClouds() != null && activity.adapter.getCount() == count; });
        return activity;
    }

    /** Taps the row's more icon; the per-file sheet opens. */
    private static View sheet(QDCloudDetailActivity screen, int row) {
        ListView list = screen.findViewById(R.id.lv_list);
        screen.adapter.getView(row, null, list).findViewById(R.id.iv_more).performClick();
        idle();
        // The per-file sheet is a DialogFragment tagged "cloudOperation"; its view holds the
        // action rows.
        return ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("cloudOperation")).getView();
    }

    /** The list row showing the named file, or -1. */
    private static int row(QDCloudDetailActivity screen, String name) {
        for (int i = 0; i < screen.adapter.getCount(); i++) {
            if (name.equals(screen.adapter.getItem(i).getName())) return i;
        }
        return -1;
    }

    /** Rename from the sheet; the name screen refuses a bare extension, asks before changing it, and the new name reaches the stand-in; a name without extension is saved as typed. */
    @Test
    public void renameCloudFileWithNameChecks() throws Exception {
        // Two files go into the personal root: one with an extension and one without. This lets
        // the test cover both the extension-change check and a plain rename.
        CloudApi.Entry file = cloud.addFile("alice", cloud.personRoot("alice").id, "", "plan.pdf", "md5plan", 0, new byte[]{1});
        CloudApi.Entry bare = cloud.addFile("alice", cloud.personRoot("alice").id, "", "notes", "md5notes", 0, new byte[]{2});
        QDCloudDetailActivity screen = personCloud(2);
        sheet(screen, row(screen, "plan.pdf")).findViewById(R.id.view_rename).performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(QDCloudSetNameActivity.class.getName(), started.getComponent().getClassName());
        QDCloudSetNameActivity name = Robolectric.buildActivity(QDCloudSetNameActivity.class, started).setup().get();
        assertEquals("plan.pdf", name.nameInput.getText().toString());

        // A bare extension counts as an empty name. The screen stays open and shows the empty-name
        // toast.
        name.nameInput.setText(".pdf");
        name.tvTitleRight.performClick();
        assertFalse(name.isFinishing());
        // Advancing the looper clock runs any delayed work posted by the click before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cloud_file_or_folder_name_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Changing the extension from .pdf to .doc does not finish the screen; it shows a warning
        // dialog, and cancelling that dialog keeps the screen open.
        name.nameInput.setText("final.doc");
        name.tvTitleRight.performClick();
        assertFalse(name.isFinishing());
        assertTrue(name.getWarnDialog().isShowing());
        name.getWarnDialog().cancelView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Keeping the same extension saves and finishes the screen.
        name.nameInput.setText("final.pdf");
        name.tvTitleRight.performClick();
        assertTrue(name.isFinishing());

        // The name screen's result is delivered back to the list screen, which sends the rename.
        // The list row and the server entry then both show the new name.
        shadowOf(screen).receiveResult(started, android.app.Activity.RESULT_OK, shadowOf(name).getResultIntent());
        waitFor(() -> { idle(); return row(screen, "final.pdf") >= 0; });
        assertEquals("final.pdf", cloud.entries.get(file.id).name);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A name without an extension is saved as typed, with no warning dialog in between.
        sheet(screen, row(screen, "notes")).findViewById(R.id.view_rename).performClick();
        Intent bareRename = shadowOf(screen).getNextStartedActivityForResult().intent;
        QDCloudSetNameActivity bareName = Robolectric.buildActivity(QDCloudSetNameActivity.class, bareRename).setup().get();
        bareName.nameInput.setText("notes 2");
        bareName.tvTitleRight.performClick();
        assertTrue(bareName.isFinishing());
        shadowOf(screen).receiveResult(bareRename, android.app.Activity.RESULT_OK, shadowOf(bareName).getResultIntent());
        waitFor(() -> { idle(); return row(screen, "notes 2") >= 0; });
        assertEquals("notes 2", cloud.entries.get(bare.id).name);
    }

    /** Delete from the sheet removes the file on the stand-in and from the list. */
    @Test
    public void deleteCloudFile() throws Exception {
        CloudApi.Entry file = cloud.addFile("alice", cloud.personRoot("alice").id, "", "old.txt", "md5old", 0, new byte[]{1});
        QDCloudDetailActivity screen = personCloud(1);
        // Delete has no confirmation step in this flow: one click removes the row and the server
        // entry.
        sheet(screen, 0).findViewById(R.id.view_del).performClick();
        idle();
        waitFor(() -> { idle(); return screen.adapter.getCount() == 0; });
        assertFalse(cloud.entries.containsKey(file.id));
    }

    /** The upload button's file goes through the secrecy screen; the chosen level reaches the stand-in with the bytes. */
    @Test
    public void uploadWithSecrecyLevel() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "secret.txt");
        byte[] bytes = "classified".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        QDCloudDetailActivity screen = personCloud(0);
        // Calling onActivityResult with REQUEST_FILE and a filePath extra does the job of a file
        // picker returning this file.
        screen.onActivityResult(QDCloudDetailActivity.REQUEST_FILE, android.app.Activity.RESULT_OK, new Intent().putExtra("filePath", file.getPath()));
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(QDCloudSecretActivity.class.getName(), started.getComponent().getClassName());
        QDCloudSecretActivity secret = Robolectric.buildActivity(QDCloudSecretActivity.class, started).setup().get();
        // a user of clearance 0 is offered the two lowest labels; the first is preset (level 1)
        assertEquals(2, secret.levelOptions.length);
        secret.uploadButton.performClick();
        // With the preset option and no change, the secrecy screen returns level 1.
        assertEquals(1, shadowOf(secret).getResultIntent().getIntExtra("level", -1));

        // Feeding the secrecy result back starts the upload. The entry stored on the server then
        // carries level 1 and the exact bytes.
        shadowOf(screen).receiveResult(started, android.app.Activity.RESULT_OK, shadowOf(secret).getResultIntent());
        waitFor(() -> { idle(); return screen.adapter.getCount() == 1; });
        // The server entry is looked up by the id that the new list row reports.
        CloudApi.Entry stored = cloud.entries.get(screen.adapter.getItem(0).getId());
        assertEquals(1, stored.mmLevel);
        assertArrayEquals(bytes, stored.bytes);
    }

    // ---- recent files, transfers ----

    /** The cloud home lists my recent files from the stand-in under one header per day, newest day first. */
    @Test
    public void cloudHomeRecentFilesByDay() throws Exception {
        String root = cloud.personRoot("alice").id;
        CloudApi.Entry today = cloud.addFile("alice", root, "", "today.txt", "md5t", 0, new byte[]{1});
        CloudApi.Entry older = cloud.addFile("alice", root, "", "older.txt", "md5o", 0, new byte[]{2});
        // opTime is in seconds. The older file is 3 × 86400 seconds, three days, before the newer
        // one, so the two fall under different day headers.
        today.opTime = System.currentTimeMillis() / 1000;
        older.opTime = today.opTime - 3 * 86400;
        // The recent list for the user names the newer file first.
        cloud.recent.put("alice", new java.util.ArrayList<>(java.util.Arrays.asList(today.id, older.id)));
        QDCloudActivity home = Robolectric.buildActivity(QDCloudActivity.class).setup().get();
        // Four items are expected: a header, today.txt, a header, older.txt. Both header rows have
        // type 7.
        waitFor(() -> { idle(); return home.adapter.getItemCount() == 4; });
        assertEquals(7, home.adapter.items.get(0).getType());
        assertEquals("today.txt", home.adapter.items.get(1).getName());
        assertEquals(7, home.adapter.items.get(2).getType());
        assertEquals("older.txt", home.adapter.items.get(3).getName());
        // The first header's name must sort after the second's as a string, which shows the newest
        // day comes first.
        assertTrue(home.adapter.items.get(0).getName().compareTo(home.adapter.items.get(2).getName()) > 0);
    }

    /** Pulling up on the cloud home loads the next page of recent files after the first twenty. */
    @Test
    public void cloudHomeLoadsMoreRecentFiles() throws Exception {
        String root = cloud.personRoot("alice").id;
        // All 21 files are added at the same moment, so they share one day. The first page shows
        // one header plus twenty files, file21 down to file2, for 21 items.
        for (int i = 1; i <= 21; i++) cloud.addFile("alice", root, "", "file" + i + ".txt", "md5f" + i, 0, new byte[]{1});
        QDCloudActivity home = Robolectric.buildActivity(QDCloudActivity.class).setup().get();
        waitFor(() -> { idle(); return home.adapter.getItemCount() == 21; });
        assertEquals("file21.txt", home.adapter.items.get(1).getName());

        // at the end of the list, a swipe up pulls in the next page
        home.recyclerView.scrollToPosition(20);
        idle();
        View list = home.refreshLayout;
        // The gesture goes down at three quarters of the height and moves up in five 30 px steps
        // over 60 ms. It then lifts 150 px above its start.
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 3 / 4f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, x, y - step * 30, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x, y - 150, 0));
        // The next page adds only file1, at index 21, for 22 items.
        waitFor(() -> { idle(); return home.adapter.getItemCount() == 22; });
        assertEquals("file1.txt", home.adapter.items.get(21).getName());
    }

    /** After an upload, the transfers screen opened from the cloud home lists it among the uploaded. */
    @Test
    public void transfersListShowsUpload() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sent.bin");
        // 4096 zero bytes give the upload a nonzero size.
        Files.write(file.toPath(), new byte[4096]);
        QDCloudDetailActivity detail = personCloud(0);
        // upload is called directly, and the wait confirms it finished before the transfers screen
        // is opened.
        detail.upload(file, 0);
        waitFor(() -> { idle(); return detail.adapter.getCount() == 1; });

        QDCloudActivity home = Robolectric.buildActivity(QDCloudActivity.class).setup().get();
        home.findViewById(R.id.tv_trans).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(QDCloudTransActivity.class.getName(), started.getComponent().getClassName());
        QDCloudTransActivity trans = Robolectric.buildActivity(QDCloudTransActivity.class, started).setup().get();
        // Page 1 of the pager is the upload list; idling lets its fragment attach before its view
        // is read.
        trans.viewPager.setCurrentItem(1);
        idle();
        ListView rows = trans.uploadFragment.getView().findViewById(R.id.lv_list);
        // Two rows: row 1 is the finished upload, with status 2.
        waitFor(() -> { idle(); return rows.getAdapter() != null && rows.getAdapter().getCount() == 2; });
        com.eldanix.base.bean.QDCloudFileTrans row = (com.eldanix.base.bean.QDCloudFileTrans) rows.getAdapter().getItem(1);
        assertEquals("sent.bin", row.getName());
        assertEquals(2, row.getStatus());
    }

    /** Modify/settings: the creator renames the space and turns off moving in its settings; the stand-in holds both and the list reloads. */
    @Test
    public void spaceModifyWithSettings() {
        CloudApi.Root root = space("s1", "Design", "alice", "Alice Chen", "alice", "bob");
        QDCloudShareSpaceActivity screen = spaces(1);
        more(screen, "Design").getView().findViewById(R.id.tv_setting).performClick();
        Intent modifyIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The modify screen is built from the captured intent and starts with the current name.
        QDCloudSpaceModifyActivity modify = Robolectric.buildActivity(QDCloudSpaceModifyActivity.class, modifyIntent).setup().get();
        assertEquals("Design", modify.nameInput.getText().toString());
        modify.nameInput.setText("Design v2");

        modify.findViewById(R.id.tv_setting).performClick();
        Intent settingIntent = shadowOf(modify).getNextStartedActivityForResult().intent;
        assertEquals(QDCloudSpaceSettingActivity.class.getName(), settingIntent.getComponent().getClassName());
        QDCloudSpaceSettingActivity setting = Robolectric.buildActivity(QDCloudSpaceSettingActivity.class, settingIntent).setup().get();
        // The forward switch starts checked. Unchecking it and saving makes the server store
        // otherMove as 0.
        assertTrue(setting.forwardSwitch.isChecked());
        setting.forwardSwitch.setChecked(false);
        setting.findViewById(R.id.btn_save).performClick();
        assertTrue(setting.isFinishing());
        // The settings result has to reach the modify screen before Save is clicked, so that the
        // save includes it.
        shadowOf(modify).receiveResult(settingIntent, android.app.Activity.RESULT_OK, shadowOf(setting).getResultIntent());

        modify.saveButton.performClick();
        waitFor(() -> { idle(); return modify.isFinishing(); });
        assertEquals("Design v2", root.name);
        assertEquals(0, root.otherMove);
        // Delivering the modify result with no data makes the list reload, and the reload shows
        // the new name.
        shadowOf(screen).receiveResult(modifyIntent, android.app.Activity.RESULT_OK, null);
        waitFor(() -> { idle(); return screen.adapter.getCount() == 1 && "Design v2".equals(screen.adapter.getItem(0).getName()); });
    }

    /** Edit: a tap on my share opens it for editing; adding carol reaches the stand-in's share. */
    @Test
    public void editShareAddsRecipient() throws Exception {
        CloudApi.Entry file = cloud.addFile("alice", cloud.personRoot("alice").id, "", "plan.pdf", "md5plan", 0, new byte[]{1});
        // The share is put straight into the server's map. It expires three days from now, in
        // seconds, and has one recipient.
        CloudApi.Share share = new CloudApi.Share();
        share.id = "share900";
        share.rootId = file.rootId;
        share.objId = file.id;
        share.objName = file.name;
        share.owner = "alice";
        share.ownerName = "Alice Chen";
        share.expireTime = System.currentTimeMillis() / 1000 + 3 * 86400;
        JsonObject bobUser = new JsonObject();
        bobUser.addProperty("id", "bob");
        bobUser.addProperty("name", "Bob Li");
        share.users.add(bobUser);
        cloud.shares.put(share.id, share);

        QDCloudShareListActivity list = Robolectric.buildActivity(QDCloudShareListActivity.class).setup().get();
        // The first fragment is the list of the user's own shares.
        QDCloudShareListFragment mine = (QDCloudShareListFragment) list.fragments.get(0);
        waitFor(() -> { idle(); return mine.adapter != null && mine.adapter.getCount() == 1; });
        ListView rows = mine.getView().findViewById(R.id.lv_list);
        // The click passes a null view; only the position is needed to open the share.
        rows.performItemClick(null, 0, 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals("share900", started.getStringExtra("shareId"));
        QDCloudShareActivity edit = Robolectric.buildActivity(QDCloudShareActivity.class, started).setup().get();
        // Waits until the edit screen has loaded the share's one existing recipient.
        waitFor(() -> { idle(); return edit.selectedIds.size() == 1; });

        QDContact bob = new QDContact();
        bob.setId("bob");
        bob.setName("Bob Li");
        QDContact carol = new QDContact();
        carol.setId("carol");
        carol.setName("Carol Wang");
        // Request code 100 stands for the contact picker returning both the existing and the new
        // recipient. Afterwards the server has two users, with the new one second, so the existing
        // recipient is not duplicated.
        edit.onActivityResult(100, android.app.Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("selectedIdList", new java.util.ArrayList<>(java.util.Arrays.asList("bob", "carol")))
                .putParcelableArrayListExtra("selectedUserList", new java.util.ArrayList<>(java.util.Arrays.asList(bob, carol))));
        edit.findViewById(R.id.btn_share).performClick();
        waitFor(() -> { idle(); return edit.isFinishing(); });
        assertEquals(2, share.users.size());
        assertEquals("carol", share.users.get(1).getAsJsonObject().get("id").getAsString());
    }

    /** The sheet's download resumes a partial local copy from where it stopped, then opens the finished file. */
    @Test
    public void downloadResumesPartialThenOpens() throws Exception {
        // The fixed seed 7 makes the 5000 bytes the same on every run.
        byte[] bytes = new byte[5000];
        new java.util.Random(7).nextBytes(bytes);
        CloudApi.Entry file = cloud.addFile("alice", cloud.personRoot("alice").id, "", "data.bin", "md5data", 0, bytes);
        // The local copy is named from the entry's md5 plus the file name's extension. The
        // download screen picks up this partial file.
        File local = new File(unnamed.FilePaths.CLOUD_PATH + "md5data.bin");
        local.getParentFile().mkdirs();
        // Only the first 1200 bytes are written, so the download has to fetch the remaining 3800.
        Files.write(local.toPath(), java.util.Arrays.copyOf(bytes, 1200));
        QDCloudDetailActivity screen = personCloud(1);
        sheet(screen, 0).findViewById(R.id.view_download).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(QDCloudFileDownloadActivity.class.getName(), started.getComponent().getClassName());
        QDCloudFileDownloadActivity download = Robolectric.buildActivity(QDCloudFileDownloadActivity.class, started).setup().get();
        // The parcelled cloud item reports 1200 bytes already read, which is where the download
        // resumes.
        assertEquals(1200, ((QDCloud) started.getParcelableExtra("cloud")).getReadLength());
        download.findViewById(R.id.btn_download).performClick();
        // Matching the full length and content shows the missing bytes were appended in order
        // after the partial part.
        waitFor(() -> { idle(); return local.length() == bytes.length; });
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // With the file now complete, the same download entry opens it with ACTION_VIEW instead of
        // the download screen.
        sheet(screen, 0).findViewById(R.id.view_download).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
    }
}
