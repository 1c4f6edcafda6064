package com.qd.teamwork.cloud;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.eldanix.base.StandInHarness;
import com.eldanix.base.manager.QDCloudManager;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDCloudDetailActivity;
import com.qd.teamwork.activity.QDCloudFileDownloadActivity;
import com.qd.teamwork.entity.QDCloud;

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
import java.util.Random;

import standin.server.CloudApi;

/**
 * The cloud drive (issue 9) from the real screens against the stand-in: browse the personal cloud,
 * create a folder, upload (single and chunked) and download the same bytes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CloudJobsTest {
    private CloudApi cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudApi.of(StandInHarness.start().getState());
        StandInHarness.loginAndSync("alice", "alice123");
    }

    @After
    public void tearDown() {
        // the cloud manager keeps its service (and the server's port) across tests
        QDCloudManager.getInstance().reset();
        StandInHarness.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static QDCloudDetailActivity personCloud() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDCloudDetailActivity.class)
                .putExtra("title", "个人云盘").putExtra("type", 0);
        QDCloudDetailActivity activity = Robolectric.buildActivity(QDCloudDetailActivity.class, intent).setup().get();
        waitFor(() -> { idle(); return activity.rootId != null && activity.adapter.getClouds() != null; });
        return activity;
    }

    /** J2/J10: a folder made on the screen reaches the server and is listed. */
    @Test
    public void createFolderInPersonCloud() {
        QDCloudDetailActivity activity = personCloud();
        Intent name = new Intent().putExtra("info", "Reports");
        activity.onActivityResult(QDCloudDetailActivity.REQUEST_CREATE_FOLDER, android.app.Activity.RESULT_OK, name);
        waitFor(() -> { idle(); return activity.adapter.getCount() == 1; });
        QDCloud folder = activity.adapter.getItem(0);
        assertEquals("Reports", folder.getName());
        assertEquals(QDCloud.TYPE_OF_FOLDER, folder.getType());
        assertEquals("Reports", cloud.entries.get(folder.getId()).name);
    }

    /** J3/J7: single and chunked uploads keep the bytes; the download screen writes the same bytes back. */
    @Test
    public void uploadedBytesDownloadUnchanged() throws Exception {
        QDCloudDetailActivity activity = personCloud();
        for (int size : new int[]{3000, 2 * 1048576 + 123}) {
            byte[] bytes = new byte[size];
            new Random(size).nextBytes(bytes);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "data" + size + ".bin");
            Files.write(file.toPath(), bytes);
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
            File local = new File(unnamed.FilePaths.CLOUD_PATH + uploaded.getMd5() + ".bin");
            waitFor(() -> { idle(); return local.exists() && local.length() == size; });
            assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
        }
    }
}
