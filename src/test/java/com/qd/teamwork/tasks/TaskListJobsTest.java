/*
 * These tests drive the task list, task creation and detail, and the meeting list and detail
 * screens under Robolectric, against the local server from StandInHarness. Tasks and meetings are
 * seeded straight into the TasksApi lists on the server state. The screens fetch them over the
 * network, and the tests then assert on both the adapters and the same server-side objects.
 * openFirstTask and menuItem repeat the clicks the list and the detail screen need: opening a row
 * and opening the detail's popup menu. Each test starts the server and logs in, and tearDown stops
 * the server afterwards.
 */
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

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import com.eldanix.base.model.QDLoginInfo;
import com.google.gson.JsonObject;
import com.qd.teamwork.activity.QDAVWebViewActivity;
import com.qd.teamwork.activity.QDGroupChatActivity;
import com.qd.teamwork.activity.QDMeetingDetailActivity;
import com.qd.teamwork.activity.QDMeetingMemberActivity;
import com.qd.teamwork.activity.QDTaskDetailActivity;
import com.qd.teamwork.activity.QDTaskMemberActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import unnamed.SettingItemHolder;

import com.qd.teamwork.activity.QDFilesActivity;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInState;
import standin.server.TasksApi;

/**
 * Task list, task create and meeting list, from the real screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class TaskListJobsTest {

    /**
     * This stops the server after each test, so tasks and meetings seeded in one test never show
     * up in another.
     */
    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    /**
     * Builds a task that ends one day from now and has one assignee with status 0, then appends it
     * to api.tasks and returns it so the caller can change further fields. The assignee id is
     * spliced into the JSON text, so it must be a plain id with no quotes.
     */
    private static TasksApi.Task seedTask(TasksApi api, String id, String name, String creator, String assignee) {
        TasksApi.Task t = new TasksApi.Task();
        t.id = id;
        t.name = name;
        t.creator = creator;
        // The end time is in seconds. For example, a clock of 1,000,000 s gives an endTime of
        // 1,086,400, which is 86,400 s or one day later.
        t.endTime = System.currentTimeMillis() / 1000 + 86400;
        t.assign = JsonParser.parseString("[{\"id\":\"" + assignee + "\",\"name\":\"x\",\"status\":0}]").getAsJsonArray();
        api.tasks.add(t);
        return t;
    }

    /** The list shows the tasks I created; the executor tab shows the ones assigned to me. */
    @Test
    public void myTasks() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        TasksApi api = TasksApi.of(StandInHarness.server.getState());
        // Three tasks: one created by the logged-in account, one assigned to it, and one that is
        // neither. The default list should show only the first.
        seedTask(api, "t1", "Write report", "alice", "bob");
        seedTask(api, "t2", "Review code", "bob", "alice");
        seedTask(api, "t3", "Not mine", "bob", "carol");

        QDTaskListTestActivity list = Robolectric.buildActivity(QDTaskListTestActivity.class).setup().get();
        waitFor(() -> list.adapter.getCount() == 1);
        assertEquals("Write report", list.adapter.getItem(0).getName());

        // tv_type opens the chooser, and child index 2 of containerLayout is the option the
        // assertions below expect to list assigned tasks.
        list.findViewById(R.id.tv_type).performClick();
        list.containerLayout.getChildAt(2).performClick();
        // The wait checks the name as well as the count, because the old one-row list already
        // satisfies a count of 1 before the reload finishes.
        waitFor(() -> list.adapter.getCount() == 1 && "Review code".equals(list.adapter.getItem(0).getName()));
        assertTrue(list.adapter.getItem(0).isExecutor());
    }

    /** A task without a title is refused (by the screen, and a blank one by the server); with one it reaches the server and the list shows it. A submit after a failed upload goes on from that file, so each attachment is saved once; a row deleted in between takes its own file along. */
    @Test
    public void createTask() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        QDTaskListTestActivity list = Robolectric.buildActivity(QDTaskListTestActivity.class).setup().get();
        // The floating button starts the create screen. Its intent is taken from the queue and
        // reused to build that screen.
        list.findViewById(R.id.float_button).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(QDTaskCreateActivity.class.getName(), open.getComponent().getClassName());

        QDTaskCreateActivity screen = Robolectric.buildActivity(QDTaskCreateActivity.class, open).setup().get();
        // Submitting with an empty title is refused on the screen itself, with a toast, before any
        // request is sent.
        screen.findViewById(R.id.tv_title_right).performClick();
        assertEquals(screen.getString(R.string.warn_task_name_empty), ShadowToast.getTextOfLatestToast());
        TasksApi api = TasksApi.of(StandInHarness.server.getState());
        ((EditText) screen.findViewById(R.id.et_content)).setText("   ");
        screen.findViewById(R.id.tv_title_right).performClick();
        waitFor(() -> "a task needs a title".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(api.tasks.isEmpty() && !screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_content)).setText("Plan sprint");
        // Each temp file's content is its own name, so every file is non-empty and can be read
        // back.
        File agenda = File.createTempFile("agenda", ".txt");
        File budget = File.createTempFile("budget", ".txt");
        File minutes = File.createTempFile("minutes", ".txt");
        for (File file : Arrays.asList(agenda, budget, minutes)) {
            Files.write(file.toPath(), file.getName().getBytes());
            // For each file this plays out the picker round trip. The attach icon starts
            // QDFilesActivity for a result, the picker handles the file, and its result intent is
            // delivered back to the create screen. Rows are therefore added in the order agenda,
            // budget, minutes.
            new SettingItemHolder(screen.findViewById(R.id.view_attach)).iconView.performClick();
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            QDFilesActivity files = Robolectric.buildActivity(QDFilesActivity.class, pick.intent).setup().get();
            files.handleResult(file);
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        }
        // Deleting budget makes its upload fail after agenda has gone up, so the first submit
        // stops partway through.
        budget.delete();
        screen.findViewById(R.id.tv_title_right).performClick();
        // The failure toast means no task was created and the screen is still open for a retry.
        waitFor(() -> screen.getString(R.string.warn_file_upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(api.tasks.isEmpty() && !screen.isFinishing());
        // the third file's row is deleted after agenda went up and budget failed: budget stays
        ((ViewGroup) screen.findViewById(R.id.ll_container)).getChildAt(2).findViewById(R.id.iv_del).performClick();
        // budget is written again, so the retry can read and upload it.
        Files.write(budget.toPath(), "budget".getBytes());
        // the stand-in restarts, dropping the half-sent upload as a server's request timeout would
        int port = StandInHarness.server.getWebApi().getPort();
        StandInHarness.server.getWebApi().stop();
        // Restarting on the same port keeps the URL the client already uses valid.
        StandInHarness.server.getWebApi().start(port);
        // The retry should go on from budget without sending agenda again. The deleted minutes row
        // is not sent at all.
        screen.findViewById(R.id.tv_title_right).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals(1, api.tasks.size());
        assertEquals("Plan sprint", api.tasks.get(0).name);
        // Two attachments, agenda then budget, show that agenda was not duplicated and that
        // minutes was dropped together with its row.
        assertEquals(2, api.tasks.get(0).attachs.size());
        assertEquals(agenda.getName(), api.tasks.get(0).attachs.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(budget.getName(), api.tasks.get(0).attachs.get(1).getAsJsonObject().get("name").getAsString());
        assertEquals("alice", api.tasks.get(0).creator);
        // The list screen built at the start refreshes on its own and shows the new task.
        waitFor(() -> list.adapter.getCount() == 1);
        assertEquals("Plan sprint", list.adapter.getItem(0).getName());
    }

    /** My meetings lists the meetings I take part in that have not ended. */
    @Test
    public void myMeetings() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        TasksApi api = TasksApi.of(StandInHarness.server.getState());
        // Meeting times are in seconds, like the task end time in seedTask.
        long now = System.currentTimeMillis() / 1000;
        TasksApi.Meeting m = new TasksApi.Meeting();
        m.id = "m1";
        m.title = "Standup";
        m.creator = "bob";
        // The meeting starts 10 minutes ahead and ends 20 minutes ahead, so it has not ended and
        // qualifies for the list.
        m.startTime = now + 600;
        m.endTime = now + 1200;
        // The logged-in account is the only listed participant, even though another account
        // created the meeting.
        m.users = JsonParser.parseString("[{\"id\":\"alice\",\"name\":\"Alice\"}]").getAsJsonArray();
        api.meetings.add(m);
        QDMeetingListActivity list = Robolectric.buildActivity(QDMeetingListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_ml_list);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("Standup", list.meetingAdapter.getItem(0).getTitle());
    }

    /** Opens the first row of the task list (started by the host) as the list does: the task's detail. */
    private static QDTaskDetailActivity openFirstTask(QDTaskListTestActivity list) throws Exception {
        // Clicks row 0 with a null view, builds the detail screen from the intent that click
        // started, and waits until the detail has loaded its task.
        waitFor(() -> list.adapter.getCount() > 0);
        list.listView.performItemClick(null, 0, 0);
        QDTaskDetailActivity detail = Robolectric.buildActivity(QDTaskDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> detail.task != null);
        return detail;
    }

    /**
     * Clicks the title-right view to open the detail's popup menu, then finds the view with the
     * given id in the newest popup. Each call opens a new popup, so call it once for each menu
     * action.
     */
    private static View menuItem(QDTaskDetailActivity detail, int id) {
        detail.tvTitleRight.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return menu.getContentView().findViewById(id);
    }

    /** From a task's detail a subtask is created under it and the task is edited, keeping its one-day reminder; both reach the stand-in and the screens. */
    @Test
    public void subtaskAndEditTask() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        TasksApi api = TasksApi.of(StandInHarness.server.getState());
        TasksApi.Task seeded = seedTask(api, "t1", "Write report", "alice", "bob");
        seeded.isRemind = 1;
        // 1440 is the number of minutes in a day, which matches the one-day reminder named in the
        // test's description.
        seeded.remindData = "[1440]";
        QDTaskListTestActivity list = Robolectric.buildActivity(QDTaskListTestActivity.class).setup().get();
        QDTaskDetailActivity detail = openFirstTask(list);
        assertEquals("Write report", detail.contentText.getText().toString());

        // The add-child action starts the create screen with an intent that ties the new task to
        // t1, as the pid check below confirms.
        new SettingItemHolder(detail.addChildView).actionIcon.performClick();
        QDTaskCreateActivity sub = Robolectric.buildActivity(QDTaskCreateActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) sub.findViewById(R.id.et_content)).setText("Draft outline");
        sub.findViewById(R.id.tv_title_right).performClick();
        waitFor(() -> sub.isFinishing());
        // The subtask is appended after the seeded task, so it sits at index 1 and names t1 as its
        // parent.
        assertEquals(2, api.tasks.size());
        assertEquals("t1", api.tasks.get(1).pid);
        assertEquals("Draft outline", api.tasks.get(1).name);
        // The detail screen refreshes its child count from the server, so the test waits for it.
        waitFor(() -> detail.task.getChildsCount() == 1);
        assertEquals(View.VISIBLE, detail.childCountView.getVisibility());
        // The list now has two rows, because the subtask was also created by the logged-in
        // account.
        assertEquals(2, list.adapter.getCount());

        menuItem(detail, R.id.tv_edit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        QDTaskCreateActivity editor = Robolectric.buildActivity(QDTaskCreateActivity.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.et_content);
        assertEquals("Write report", name.getText().toString());
        // The reminder row is filled in from the seeded remindData when the editor opens.
        assertEquals("提前1天", new SettingItemHolder(editor.findViewById(R.id.view_remind)).valueText.getText().toString());
        name.setText("Write final report");
        editor.findViewById(R.id.tv_title_right).performClick();
        waitFor(() -> editor.isFinishing());
        // Only the name changes. The reminder flag, the reminder data and the assignee must all
        // survive the save.
        assertEquals("Write final report", api.task("t1").name);
        assertEquals(1, api.task("t1").isRemind);
        assertEquals("[1440]", api.task("t1").remindData);
        assertEquals("bob", api.task("t1").assign.get(0).getAsJsonObject().get("id").getAsString());
        waitFor(() -> "Write final report".equals(detail.contentText.getText().toString()));
    }

    /** The creator sees the members and urges them, opens the task's discussion, finishes the task and deletes it. */
    @Test
    public void workOnTask() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        TasksApi api = TasksApi.of(StandInHarness.server.getState());
        seedTask(api, "t1", "Write report", "alice", "bob");
        QDTaskListTestActivity list = Robolectric.buildActivity(QDTaskListTestActivity.class).setup().get();
        QDTaskDetailActivity detail = openFirstTask(list);

        // Clicking the executor view opens the member screen, which is expected to list just the
        // one assignee.
        detail.executorView.performClick();
        Intent members = shadowOf(detail).getNextStartedActivity();
        assertEquals(QDTaskMemberActivity.class.getName(), members.getComponent().getClassName());
        QDTaskMemberActivity memberScreen = Robolectric.buildActivity(QDTaskMemberActivity.class, members).setup().get();
        assertEquals(1, memberScreen.adapter.getCount());
        assertEquals("bob", memberScreen.adapter.getItem(0).getId());
        // Confirming on the member screen sends the urge, which the server records by setting
        // urged to 1.
        memberScreen.confirmButton.performClick();
        waitFor(() -> api.task("t1").urged == 1);

        // The discussion group may be created on the server before the chat opens, so the test
        // waits for the started activity.
        detail.commentIcon.performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(QDGroupChatActivity.class.getName(), chat.getComponent().getClassName());
        // The server keeps the group under a key made of 2 and the task id. Its gid must match the
        // chatId extra.
        StandInState.Group group = api.targetGroups.get("2:t1");
        assertEquals(group.gid, chat.getStringExtra("chatId"));
        assertTrue(group.members.contains("bob"));

        // Completing the task sets status 1 on the server. The detail then hides the complete
        // icon, and the list drops the task.
        detail.completeIcon.performClick();
        waitFor(() -> api.task("t1").status == 1);
        waitFor(() -> detail.completeIcon.getVisibility() == View.GONE);
        assertEquals(0, list.adapter.getCount());

        menuItem(detail, R.id.tv_del).performClick();
        // Deleting asks for confirmation first. Only the dialog's tv_sure sends the delete, after
        // which the detail finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> detail.isFinishing());
        assertTrue(api.tasks.isEmpty());
    }

    /** A row of my meetings opens its detail; members are listed and joining opens the web meeting page on the meeting server. */
    @Test
    public void joinMeeting() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        // The login config is parsed, extended with client_ext and saved back. client_ext holds a
        // nested JSON string, not a JSON object.
        JsonObject config = JsonParser.parseString(QDLoginInfo.getInstance().getConfig()).getAsJsonObject();
        config.addProperty("client_ext", "{\"meeting_mode\":1}");
        QDLoginInfo.getInstance().setConfig(config.toString());
        TasksApi api = TasksApi.of(StandInHarness.server.getState());
        long now = System.currentTimeMillis() / 1000;
        TasksApi.Meeting m = new TasksApi.Meeting();
        m.id = "m1";
        m.title = "Standup";
        m.content = "Daily";
        m.creator = "bob";
        m.ver = "2";
        // The meeting started a minute ago and ends in 20 minutes, so it is in progress when the
        // detail opens.
        m.startTime = now - 60;
        m.endTime = now + 1200;
        m.users = JsonParser.parseString("[{\"id\":\"alice\",\"name\":\"Alice\"},{\"id\":\"bob\",\"name\":\"Bob\"}]").getAsJsonArray();
        api.meetings.add(m);
        QDMeetingListActivity list = Robolectric.buildActivity(QDMeetingListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_ml_list);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        lv.performItemClick(null, 0, 0);
        QDMeetingDetailActivity detail = Robolectric.buildActivity(QDMeetingDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> detail.meetingDetail != null);
        assertEquals("Standup", detail.titleView.getText().toString());
        // The member label is built from the two entries in the meeting's users array.
        assertEquals("已选择：2人", detail.memberView.getText().toString());

        detail.findViewById(R.id.ll_mc_member).performClick();
        QDMeetingMemberActivity members = Robolectric.buildActivity(QDMeetingMemberActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(2, members.memberAdapter.getCount());

        detail.findViewById(R.id.btn_mc_start).performClick();
        Intent join = shadowOf(detail).getNextStartedActivity();
        assertEquals(QDAVWebViewActivity.class.getName(), join.getComponent().getClassName());
        // Camera and microphone are granted before the page is built, so the grants are in place
        // when the page starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        QDAVWebViewActivity page = Robolectric.buildActivity(QDAVWebViewActivity.class, join).setup().get();
        // The page loads its URL asynchronously, so the test waits until the WebView reports one.
        waitFor(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The URL is passed as the failure message. The host is the local server on whatever port
        // it got, and the path ends with the meeting's id.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/addon_meeting/mobile/room.html?meeting_id=m1"));
    }
}
