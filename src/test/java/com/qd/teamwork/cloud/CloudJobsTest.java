/*
 * Exercises the cloud drive screens under Robolectric against a CloudApi view of the
 * StandInHarness state, with alice logged in by startCloud; startCloud and stop are shared with
 * CloudChatJobsTest. Each test either seeds the server through CloudApi, by seedFile or a
 * hand-built Entry, or acts on a screen, then spins waitFor with idle until the screen or server
 * shows the change and checks the other side. Screens started by another screen are built from the
 * intent its shadow recorded. Results that a screen would get from another activity are passed to
 * onActivityResult by hand. The cases cover folders, an upload and download round trip, the cloud
 * home, sharing, spaces, search and the local file picker.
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
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.eldanix.base.StandInHarness;
import com.eldanix.base.manager.QDCloudManager;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDCloudActivity;
import com.qd.teamwork.activity.QDCloudDetailActivity;
import com.qd.teamwork.activity.QDCloudFileDownloadActivity;
import com.qd.teamwork.activity.QDCloudShareActivity;
import com.qd.teamwork.activity.QDCloudShareListActivity;
import com.qd.teamwork.activity.QDCloudShareSpaceActivity;
import com.qd.teamwork.activity.QDCloudTransActivity;
import com.qd.teamwork.activity.QDPreviewImgActivity;
import com.qd.teamwork.activity.QDCloudSpaceCreateActivity;
import com.qd.teamwork.activity.QDFilesActivity;
import com.qd.teamwork.activity.QDSearchCloudFileActivity;
import com.qd.teamwork.entity.QDCloud;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.fragment.QDCloudShareListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

import standin.server.CloudApi;

/**
 * The cloud drive from the real screens against the stand-in: browse the personal cloud,
 * create a folder, upload (single and chunked) and download the same bytes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CloudJobsTest {
    /**
     * Server-side view of the cloud, taken afresh in setUp.
     */
    private CloudApi cloud;

    @Before
    public void setUp() throws Exception {
        cloud = startCloud();
    }

    /** Starts the stand-in with alice logged in; its cloud. */
    static CloudApi startCloud() throws Exception {
        // CloudApi reads the state of the harness just started, and the login then runs against
        // that server; also used by CloudChatJobsTest.
        CloudApi cloud = CloudApi.of(StandInHarness.start().getState());
        StandInHarness.loginAndSync("alice", "alice123");
        return cloud;
    }

    @After
    public void tearDown() {
        stop();
    }

    /**
     * Shared teardown, also called by CloudChatJobsTest; the manager reset runs before the harness
     * stops.
     */
    static void stop() {
        // the cloud manager keeps its service (and the server's port) across tests
        QDCloudManager.getInstance().reset();
        StandInHarness.stop();
    }

    /**
     * Opens the person cloud and waits only for rootId and a loaded list, not for a count, so
     * callers see whatever rows exist.
     */
    private static QDCloudDetailActivity personCloud() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDCloudDetailActivity.class)
                .putExtra("title", "个人云盘").putExtra("type", 0);
        QDCloudDetailActivity activity = Robolectric.buildActivity(QDCloudDetailActivity.class, intent).setup().get();
        waitFor(() -> { idle(); return activity.rootId != null && activity.adapter.getClouds() != null; });
        return activity;
    }

    /** A folder made on the screen reaches the server and is listed. */
    @Test
    public void createFolderInPersonCloud() {
        QDCloudDetailActivity activity = personCloud();
        Intent name = new Intent().putExtra("info", "Reports");
        // Delivers the folder name in the "info" extra directly, in place of a name-input screen's
        // result.
        activity.onActivityResult(QDCloudDetailActivity.REQUEST_CREATE_FOLDER, android.app.Activity.RESULT_OK, name);
        // The person cloud starts empty here, so the new folder is the only row.
        waitFor(() -> { idle(); return activity.adapter.getCount() == 1; });
        QDCloud folder = activity.adapter.getItem(0);
        assertEquals("Reports", folder.getName());
        assertEquals(QDCloud.TYPE_OF_FOLDER, folder.getType());
        // The server entry under the row's id must carry the same name.
        assertEquals("Reports", cloud.entries.get(folder.getId()).name);
    }

    /** Single and chunked uploads keep the bytes; the download screen writes the same bytes back. */
    @Test
    public void uploadedBytesDownloadUnchanged() throws Exception {
        QDCloudDetailActivity activity = personCloud();
        // Sizes 3000 and 2 MiB plus 123 (2,097,275) bytes; seeding Random with the size gives the
        // same content each run.
        for (int size : new int[]{3000, 2 * 1048576 + 123}) {
            byte[] bytes = new byte[size];
            new Random(size).nextBytes(bytes);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "data" + size + ".bin");
            Files.write(file.toPath(), bytes);
            // Counted per pass because the second pass also sees the first upload's row; the new
            // row is expected at index before.
            int before = activity.adapter.getCount();
            activity.upload(file, 0);
            waitFor(() -> { idle(); return activity.adapter.getCount() == before + 1; });
            QDCloud uploaded = activity.adapter.getItem(before);
            assertEquals(file.getName(), uploaded.getName());
            assertArrayEquals(bytes, cloud.entries.get(uploaded.getId()).bytes);

            activity.openCloudFile(uploaded);
            Intent started = shadowOf(activity).getNextStartedActivity();
            QDCloudFileDownloadActivity download = Robolectric.buildActivity(QDCloudFileDownloadActivity.class, started).setup().get();
            download.findViewById(R.id.btn_download).performClick();
            // The download screen writes to CLOUD_PATH plus md5 plus the extension; the wait holds
            // until the full size is on disk.
            File local = new File(unnamed.FilePaths.CLOUD_PATH + uploaded.getMd5() + ".bin");
            waitFor(() -> { idle(); return local.exists() && local.length() == size; });
            assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
        }
    }

    /** A file of `bytes` in the person root of `account`, as an upload leaves it. */
    private CloudApi.Entry seedFile(String account, String name) throws Exception {
        // The content is the name's bytes in the default charset, and the md5 is "md5" plus the
        // name, so each seeded name gets a distinct md5.
        return cloud.addFile(account, cloud.personRoot(account).id, "", name, "md5" + name, 0, name.getBytes());
    }

    /** From the cloud home, the personal cloud opens on its root folder from the stand-in. */
    @Test
    public void cloudHomeOpensPersonRoot() {
        // A folder entry put straight into the server map under alice's person root, without any
        // create call.
        CloudApi.Entry folder = new CloudApi.Entry();
        folder.id = "d900";
        folder.rootId = cloud.personRoot("alice").id;
        folder.name = "Plans";
        folder.folder = true;
        folder.createUid = "alice";
        folder.createName = "Alice Chen";
        cloud.entries.put(folder.id, folder);
        QDCloudActivity home = Robolectric.buildActivity(QDCloudActivity.class).setup().get();
        home.findViewById(R.id.tv_person).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(QDCloudDetailActivity.class.getName(), started.getComponent().getClassName());
        QDCloudDetailActivity detail = Robolectric.buildActivity(QDCloudDetailActivity.class, started).setup().get();
        // The one listed row is the folder, and the screen's rootId must equal alice's person root
        // id.
        waitFor(() -> { idle(); return detail.adapter.getCount() == 1; });
        assertEquals("Plans", detail.adapter.getItem(0).getName());
        assertEquals(folder.rootId, detail.rootId);
    }

    /** The cloud home shows its entries and recent rows on screen; each entry and a recent picture opens its screen. */
    @Test
    public void cloudHomeEntriesShowAndOpen() throws Exception {
        seedFile("alice", "notes.txt");
        seedFile("alice", "photo.png");
        // visible() attaches the window so getGlobalVisibleRect can report whether views are on
        // screen.
        QDCloudActivity home = Robolectric.buildActivity(QDCloudActivity.class).setup().visible().get();
        waitFor(() -> { idle(); return home.recyclerView.getChildCount() == 3; });
        android.graphics.Rect rect = new android.graphics.Rect();
        // Pairs each home view id with the activity class its click must start.
        Object[][] entries = {{R.id.tv_trans, QDCloudTransActivity.class}, {R.id.tv_share, QDCloudShareListActivity.class},
                {R.id.iv_title_right, QDSearchCloudFileActivity.class}, {R.id.tv_space, QDCloudShareSpaceActivity.class}};
        for (Object[] entry : entries) {
            android.view.View view = home.findViewById((Integer) entry[0]);
            // Each entry must be on screen before its click, and the next started intent must name
            // the paired class.
            assertTrue(view.getGlobalVisibleRect(rect));
            view.performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Child 2 must be on screen, and a click on child 1 must start QDPreviewImgActivity.
        assertTrue(home.recyclerView.getChildAt(2).getGlobalVisibleRect(rect));
        home.recyclerView.getChildAt(1).performClick();
        assertEquals(QDPreviewImgActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A file shared with bob is on the server and in my share list; cancelling ends it. */
    @Test
    public void shareFileThenListAndCancel() throws Exception {
        CloudApi.Entry file = seedFile("alice", "plan.pdf");
        // A QDCloud built from the seeded entry is passed to the share screen in the "cloud"
        // extra.
        QDCloud c = new QDCloud();
        c.setId(file.id);
        c.setRootId(file.rootId);
        c.setName(file.name);
        c.setType(QDCloud.TYPE_OF_FILE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDCloudShareActivity.class).putExtra("cloud", c);
        QDCloudShareActivity share = Robolectric.buildActivity(QDCloudShareActivity.class, intent).setup().get();
        QDContact bob = new QDContact();
        bob.setId("bob");
        bob.setName("Bob Li");
        ArrayList<String> ids = new ArrayList<>();
        ids.add("bob");
        ArrayList<QDContact> users = new ArrayList<>();
        users.add(bob);
        // Request code 100 with the ids and users lists, shaped as the contact picker's result for
        // bob.
        share.onActivityResult(100, android.app.Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("selectedIdList", ids).putParcelableArrayListExtra("selectedUserList", users));
        share.findViewById(R.id.btn_share).performClick();
        // Waits until exactly one share exists on the server, then checks its object id and its
        // first user's id.
        waitFor(() -> { idle(); return cloud.shares.size() == 1; });
        CloudApi.Share saved = cloud.shares.values().iterator().next();
        assertEquals(file.id, saved.objId);
        assertEquals("bob", saved.users.get(0).getAsJsonObject().get("id").getAsString());

        QDCloudShareListActivity list = Robolectric.buildActivity(QDCloudShareListActivity.class).setup().get();
        // The first fragment of the share list screen is the list of alice's own shares.
        QDCloudShareListFragment mine = (QDCloudShareListFragment) list.fragments.get(0);
        waitFor(() -> { idle(); return mine.adapter != null && mine.adapter.getCount() == 1; });
        assertEquals("plan.pdf", mine.adapter.getItem(0).getName());
        assertEquals(saved.id, mine.adapter.getItem(0).getShareId());

        // Marks the share as selected and cancels it; the list empties and the server share is
        // flagged cancelled.
        mine.adapter.selectedIds.add(saved.id);
        mine.cancelSelectedShares();
        waitFor(() -> { idle(); return mine.adapter.getCount() == 0; });
        assertTrue(saved.cancelled);
    }

    /** A space made on the create screen is on the server and listed on the spaces screen. */
    @Test
    public void createSpaceAndList() {
        QDCloudSpaceCreateActivity create = Robolectric.buildActivity(QDCloudSpaceCreateActivity.class).setup().get();
        // Fills the name field and saves; the screen finishing signals the create call is done.
        create.nameInput.setText("Design");
        create.saveButton.performClick();
        waitFor(() -> { idle(); return create.isFinishing(); });
        // The first root of type 3 is taken as the new space and must carry the name and alice as
        // owner.
        CloudApi.Root space = cloud.roots.values().stream().filter(r -> r.type == 3).findFirst().get();
        assertEquals("Design", space.name);
        assertEquals("alice", space.owner);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(create).getResultCode());

        QDCloudShareSpaceActivity spaces = Robolectric.buildActivity(QDCloudShareSpaceActivity.class).setup().get();
        waitFor(() -> { idle(); return spaces.adapter.getCount() == 1; });
        assertEquals("Design", spaces.adapter.getItem(0).getName());
        // The spaces screen must list the space and count it once among alice's own.
        assertEquals(1, spaces.ownClouds.size());
    }

    /** The search finds my file by name and not another user's private one. */
    @Test
    public void searchCloudFiles() throws Exception {
        // Three files: two match "report", but one of them is bob's.
        seedFile("alice", "report-2026.xlsx");
        seedFile("bob", "report-bob.xlsx");
        seedFile("alice", "notes.txt");
        QDSearchCloudFileActivity search = Robolectric.buildActivity(QDSearchCloudFileActivity.class).setup().get();
        search.searchEdit.setText("report");
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for any result, then runs idle once more so a count higher than one would show
        // before the exact check.
        waitFor(() -> { idle(); return search.adapter.getCount() > 0; });
        idle();
        assertEquals(1, search.adapter.getCount());
        assertEquals("report-2026.xlsx", search.adapter.getItem(0).getName());
    }

    /** The local file picker returns the path of the file tapped on the phone storage page. */
    @Test
    public void pickLocalFile() throws Exception {
        // Creates the file under external storage, making its parent folders first.
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.txt");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), "hello".getBytes());
        QDFilesActivity files = Robolectric.buildActivity(QDFilesActivity.class).setup().get();
        // Switches to page 1, the phone storage page, and idles so its list is filled.
        files.viewPager.setCurrentItem(1);
        idle();
        ListView listView = files.phoneFragment.listView;
        int position = -1;
        // Adapter items are compared as File objects; position stays -1 if the file is not listed.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (picked.equals(listView.getAdapter().getItem(i))) position = i;
        }
        assertTrue(position >= 0);
        // Tapping the row sets RESULT_OK with the absolute path in "filePath" and finishes the
        // picker.
        listView.performItemClick(null, position, 0);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(files).getResultCode());
        assertEquals(picked.getAbsolutePath(), shadowOf(files).getResultIntent().getStringExtra("filePath"));
        assertTrue(files.isFinishing());
    }
}
