package com.qd.teamwork.self;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.eldanix.base.StandInHarness;
import com.eldanix.base.bean.QDFriend;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDSearchRemoteActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Search (issue 15, S3) from the real screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class SelfSearchJobsTest {

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    /** S3: a remote user search finds the user by name through the stand-in. */
    @Test
    public void findARemoteUser() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        QDSearchRemoteActivity screen = Robolectric.buildActivity(QDSearchRemoteActivity.class, new Intent().putExtra("mode", 0)).setup().get();
        ((EditText) screen.findViewById(R.id.et_search)).setText("bob");
        screen.findViewById(R.id.tv_info).performClick();
        ListView list = screen.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bob Li", ((QDFriend) list.getAdapter().getItem(0)).getName());
    }
}
