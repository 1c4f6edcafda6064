package com.qd.teamwork.contacts;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.StandInHarness;
import com.eldanix.base.database.QDApplyDao;
import com.eldanix.base.database.QDFriendDao;
import com.eldanix.base.model.QDLabel;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDAddContactActivity;
import com.qd.teamwork.activity.QDApplicationActivity;
import com.qd.teamwork.activity.QDCommentMembersActivity;
import com.qd.teamwork.activity.QDDeptPathActivity;
import com.qd.teamwork.activity.QDSelectFriendActivity;
import com.qd.teamwork.activity.QDLabelAddActivity;
import com.qd.teamwork.activity.QDSetNicknameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.server.StandInState;

/**
 * Contacts jobs (issue 7) from the real screens against the stand-in. alice is logged in; her
 * friends in the seed are bob and carol, dave is not a friend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ContactJobsTest {
    private StandInState state;

    @Before
    public void setUp() throws Exception {
        state = StandInHarness.start().getState();
        StandInHarness.loginAndSync("alice", "alice123");
    }

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    /** Another user's web call, as dave's own client would make it. */
    private static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInHarness.server.getHttpPort() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** J5 + J6: dave asks alice; her applications list shows it, Agree makes them friends on both sides. */
    @Test
    public void friendRequestIsSeenAndAccepted() throws Exception {
        post("api/linkmans/request.html", "user_id=dave&linkman_user_id=alice&request_reason=hello");
        waitFor(() -> QDApplyDao.getInstance().getUnreadApplyCount() == 1);

        QDApplicationActivity screen = Robolectric.buildActivity(QDApplicationActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, QDApplyDao.getInstance().getUnreadApplyCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dave Zhang", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("hello", ((TextView) row.findViewById(R.id.tv_subject)).getText().toString());

        row.findViewById(R.id.tv_action).performClick();
        waitFor(() -> QDFriendDao.getInstance().getFriendByAccount("dave") != null);
        assertNotNull(state.friendLink("dave", "alice"));
        assertEquals(1, QDApplyDao.getInstance().getAllApply().get(0).getStatus());
    }

    /** J5: sending a request from the add screen reaches the stand-in; asking oneself is refused. */
    @Test
    public void addContactSendsRequestAndRefusesSelf() throws Exception {
        Intent self = new Intent().putExtra("userId", "alice").putExtra("userName", "Alice Chen");
        QDAddContactActivity refused = Robolectric.buildActivity(QDAddContactActivity.class, self).setup().get();
        refused.tvTitleRight.performClick();
        waitFor(() -> !refused.getWaitingDialog().isShowing());
        assertTrue(!refused.isFinishing());

        Intent intent = new Intent().putExtra("userId", "dave").putExtra("userName", "Dave Zhang");
        QDAddContactActivity screen = Robolectric.buildActivity(QDAddContactActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_reason)).setText("I am Alice");
        screen.tvTitleRight.performClick();
        waitFor(screen::isFinishing);
        assertEquals(1, state.pending("dave").size());
        assertEquals("I am Alice", state.pending("dave").get(0).content.getAsJsonObject().get("desc").getAsString());
    }

    /** J3: the note name of friend bob is saved on the stand-in and locally. */
    @Test
    public void setNicknameOfFriend() {
        Intent intent = new Intent().putExtra("userId", "bob").putExtra("nickname", "");
        QDSetNicknameActivity screen = Robolectric.buildActivity(QDSetNicknameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText("Bobby");
        screen.tvTitleRight.performClick();
        waitFor(screen::isFinishing);
        assertEquals("Bobby", state.friendLink("alice", "bob").nickname);
        assertEquals("Bobby", QDFriendDao.getInstance().getFriendByAccount("bob").getNickName());
    }

    /** J18: a new label is created on the stand-in; an empty name is refused locally. */
    @Test
    public void createLabel() {
        QDLabelAddActivity screen = Robolectric.buildActivity(QDLabelAddActivity.class).setup().get();
        screen.tvTitleRight.performClick();
        assertTrue(!screen.isFinishing());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((EditText) screen.findViewById(R.id.et_name)).setText("Team");
        screen.tvTitleRight.performClick();
        waitFor(screen::isFinishing);
        QDLabel label = Shadows.shadowOf(screen).getResultIntent().getParcelableExtra("label");
        assertEquals("Team", label.getTitle());
        assertNotNull(label.getGid());
    }

    /** J4: each ";" part is one path; only the names are shown. */
    @Test
    public void deptPathShowsNames() {
        Intent intent = new Intent().putExtra("info", "1,HQ/5,Sales;1,HQ/7,Support");
        QDDeptPathActivity screen = Robolectric.buildActivity(QDDeptPathActivity.class, intent).setup().get();
        assertEquals(2, screen.pathContainer.getChildCount());
        assertEquals("HQ/Sales", ((TextView) screen.pathContainer.getChildAt(0).findViewById(R.id.tv_path)).getText().toString());
        assertEquals("HQ/Support", ((TextView) screen.pathContainer.getChildAt(1).findViewById(R.id.tv_path)).getText().toString());
    }

    /** J18 members / J15: the friend picker lists alice's friends minus hideIdList and returns the ticked ones. */
    @Test
    public void friendPickerReturnsSelection() {
        Intent intent = new Intent().putExtra("selectMode", 1001)
                .putStringArrayListExtra("hideIdList", new ArrayList<>(Arrays.asList("carol")));
        QDSelectFriendActivity screen = Robolectric.buildActivity(QDSelectFriendActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bob", screen.adapter.getItem(0).getId());
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.btn_sure).performClick();
        assertTrue(screen.isFinishing());
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals(Arrays.asList("bob"), result.getStringArrayListExtra("selectedIdList"));
        assertTrue(!result.getBooleanExtra("isBack", true));
    }

    /** J19: the @ picker of a comment lists the given members and returns the tapped index. */
    @Test
    public void commentMemberPickReturnsIndex() {
        Intent intent = new Intent().putExtra("info",
                "[{\"id\":\"bob\",\"name\":\"Bob Li\",\"avatar\":\"\"},{\"id\":\"carol\",\"name\":\"Carol Wang\",\"avatar\":\"\"}]");
        QDCommentMembersActivity screen = Robolectric.buildActivity(QDCommentMembersActivity.class, intent).setup().get();
        assertEquals(2, screen.listView.getAdapter().getCount());
        android.view.View row = screen.listView.getAdapter().getView(1, null, screen.listView);
        assertEquals("Carol Wang", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        screen.listView.performItemClick(row, 1, 0);
        assertTrue(screen.isFinishing());
        assertEquals(1, Shadows.shadowOf(screen).getResultIntent().getIntExtra("index", -1));
    }
}
