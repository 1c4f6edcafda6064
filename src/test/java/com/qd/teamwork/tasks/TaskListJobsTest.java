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
import com.qd.teamwork.activity.QDMeetingListActivity;
import com.qd.teamwork.activity.QDTaskCreateActivity;
import com.qd.teamwork.activity.QDTaskListTestActivity;
import com.eldanix.base.model.QDTask;
import com.google.gson.JsonParser;
import android.widget.ListView;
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
 * Task list, task create and meeting list (issue 12), from the real screens against the stand-in server.
 * Rename to .java once QDScheduleRemindActivity (issue 11) and QDAVWebViewActivity (issue 14) are in the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class TaskListJobsTest {

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    private static TasksApi.Task seedTask(TasksApi api, String id, String name, String creator, String assignee) {
        TasksApi.Task t = new TasksApi.Task();
        t.id = id;
        t.name = name;
        t.creator = creator;
        t.endTime = System.currentTimeMillis() / 1000 + 86400;
        t.assign = JsonParser.parseString("[{\"id\":\"" + assignee + "\",\"name\":\"x\",\"status\":0}]").getAsJsonArray();
        api.tasks.add(t);
        return t;
    }

    /** J21: the list shows the tasks I created; the executor tab shows the ones assigned to me. */
    @Test
    public void myTasks() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        TasksApi api = TasksApi.of(StandInHarness.server.getState());
        seedTask(api, "t1", "Write report", "alice", "bob");
        seedTask(api, "t2", "Review code", "bob", "alice");
        seedTask(api, "t3", "Not mine", "bob", "carol");

        QDTaskListTestActivity list = Robolectric.buildActivity(QDTaskListTestActivity.class).setup().get();
        waitFor(() -> list.adapter.getCount() == 1);
        assertEquals("Write report", list.adapter.getItem(0).getName());

        list.findViewById(R.id.tv_type).performClick();
        list.containerLayout.getChildAt(2).performClick();
        waitFor(() -> list.adapter.getCount() == 1 && "Review code".equals(list.adapter.getItem(0).getName()));
        assertTrue(list.adapter.getItem(0).isExecutor());
    }

    /** J22: a task without a title is refused; with one it reaches the server and the list shows it. */
    @Test
    public void createTask() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        QDTaskListTestActivity list = Robolectric.buildActivity(QDTaskListTestActivity.class).setup().get();
        list.findViewById(R.id.float_button).performClick();
        assertEquals(QDTaskCreateActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        QDTaskCreateActivity screen = Robolectric.buildActivity(QDTaskCreateActivity.class).setup().get();
        screen.findViewById(R.id.tv_title_right).performClick();
        assertEquals(screen.getString(R.string.warn_task_name_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_content)).setText("Plan sprint");
        screen.findViewById(R.id.tv_title_right).performClick();
        TasksApi api = TasksApi.of(StandInHarness.server.getState());
        waitFor(() -> screen.isFinishing());
        assertEquals(1, api.tasks.size());
        assertEquals("Plan sprint", api.tasks.get(0).name);
        assertEquals("alice", api.tasks.get(0).creator);
        waitFor(() -> list.adapter.getCount() == 1);
        assertEquals("Plan sprint", list.adapter.getItem(0).getName());
    }

    /** J24: my meetings lists the meetings I take part in that have not ended. */
    @Test
    public void myMeetings() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        TasksApi api = TasksApi.of(StandInHarness.server.getState());
        long now = System.currentTimeMillis() / 1000;
        TasksApi.Meeting m = new TasksApi.Meeting();
        m.id = "m1";
        m.title = "Standup";
        m.creator = "bob";
        m.startTime = now + 600;
        m.endTime = now + 1200;
        m.users = JsonParser.parseString("[{\"id\":\"alice\",\"name\":\"Alice\"}]").getAsJsonArray();
        api.meetings.add(m);
        QDMeetingListActivity list = Robolectric.buildActivity(QDMeetingListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_ml_list);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("Standup", list.meetingAdapter.getItem(0).getTitle());
    }
}
