package com.qd.teamwork.groups;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eldanix.base.StandInHarness;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDGroupNoticeActivity;
import com.qd.teamwork.activity.QDGroupSetNameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Group jobs (issue 8) from the real screens against the stand-in: the seed group g1 has owner
 * alice, manager bob and plain member carol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class GroupJobsTest {

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    private static QDGroupNoticeActivity openNotices(int role) {
        Intent intent = new Intent().putExtra("groupId", "g1").putExtra("groupRole", role);
        return Robolectric.buildActivity(QDGroupNoticeActivity.class, intent).setup().get();
    }

    /** J10: the owner renames the group; the stand-in holds the new name. */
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

    /** J10 notice: the owner publishes a notice, read back from the stand-in; a plain member's screen has no editor. */
    @Test
    public void ownerPublishesNoticeMemberSeesIt() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        QDGroupNoticeActivity screen = openNotices(2);
        ((EditText) screen.findViewById(R.id.et_content)).setText("Stand-up at 10");
        screen.findViewById(R.id.btn_sure).performClick();
        ListView list = screen.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // A plain member's screen loads the notice from the stand-in and offers no editor.
        QDGroupNoticeActivity memberScreen = openNotices(0);
        ListView memberList = memberScreen.findViewById(R.id.lv_list);
        waitFor(() -> memberList.getAdapter().getCount() == 1);
        assertEquals(View.GONE, memberScreen.findViewById(R.id.view_edit).getVisibility());
    }
}
