package com.qd.teamwork.tasks;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.eldanix.base.StandInHarness;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDMeetingCreateActivity;
import com.qd.teamwork.entity.QDMeetingModel;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.TasksApi;

/**
 * Tasks and meetings (issue 12), from the real screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class TasksJobsTest {

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    /** J25: a meeting with title, content, times and a member reaches the server and comes back as the result. */
    @Test
    public void createMeeting() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        QDMeetingCreateActivity screen = Robolectric.buildActivity(QDMeetingCreateActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_mc_title)).setText("Weekly");
        screen.findViewById(R.id.btn_mc_start).performClick();
        assertEquals("请先填写会议内容", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_mc_content)).setText("Plans");
        long start = System.currentTimeMillis() + 3600_000L;
        screen.startTime = start;
        screen.endTime = start + 3600_000L;
        QDContact bob = new QDContact();
        bob.setId("bob");
        bob.setName("Bob");
        ArrayList<QDContact> users = new ArrayList<>();
        users.add(bob);
        ArrayList<String> ids = new ArrayList<>();
        ids.add("bob");
        Intent picked = new Intent().putStringArrayListExtra("selectedIdList", ids).putParcelableArrayListExtra("selectedUserList", users);
        screen.onActivityResult(1000, Activity.RESULT_OK, picked);
        screen.findViewById(R.id.btn_mc_start).performClick();

        TasksApi api = TasksApi.of(StandInHarness.server.getState());
        waitFor(() -> screen.isFinishing());
        assertEquals(1, api.meetings.size());
        TasksApi.Meeting m = api.meetings.get(0);
        assertEquals("Weekly", m.title);
        assertEquals("alice", m.creator);
        assertEquals(start / 1000, m.startTime);
        assertEquals("bob", m.users.get(0).getAsJsonObject().get("id").getAsString());
        QDMeetingModel result = (QDMeetingModel) shadowOf(screen).getResultIntent().getSerializableExtra("meetingModel");
        assertEquals(m.id, result.getId());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
