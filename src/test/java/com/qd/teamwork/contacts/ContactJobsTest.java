package com.qd.teamwork.contacts;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.StandInHarness;
import com.eldanix.base.callback.QDUserInfoCallBackManager;
import com.eldanix.base.model.QDLoginInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.eldanix.base.database.QDApplyDao;
import com.eldanix.base.database.QDFriendDao;
import com.eldanix.base.model.QDLabel;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDAddContactActivity;
import com.qd.teamwork.activity.QDApplicationActivity;
import com.qd.teamwork.activity.QDBlackListActivity;
import com.qd.teamwork.activity.QDContactActivity;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.activity.QDServiceAccountActivity;
import com.qd.teamwork.activity.QDSyncContactActivity;
import com.qd.teamwork.activity.QDUserDetailActivity;
import com.qd.teamwork.adapter.QDContactAdapter;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.activity.QDCommentMembersActivity;
import com.qd.teamwork.activity.QDDeptPathActivity;
import com.qd.teamwork.activity.QDSelectFriendActivity;
import com.qd.teamwork.activity.QDLabelAddActivity;
import com.qd.teamwork.activity.QDLabelDetailActivity;
import com.qd.teamwork.activity.QDLabelListActivity;
import com.qd.teamwork.activity.QDLabelSetNameActivity;
import com.qd.teamwork.activity.QDSetNicknameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInState;

/**
 * Contacts jobs from the real screens against the stand-in. alice is logged in; her
 * friends in the seed are bob and carol, dave is not a friend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ContactJobsTest {
    /**
     * Set in setUp for each test; tests read friend links, group members and pending requests from
     * it to confirm what the screens sent.
     */
    private StandInState state;

    @Before
    public void setUp() throws Exception {
        // The server must be running before loginAndSync can log alice in, so these two calls keep
        // this order.
        state = StandInHarness.start().getState();
        StandInHarness.loginAndSync("alice", "alice123");
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, because JUnit runs @After methods either
        // way.
        StandInHarness.stop();
    }

    /** Another user's web call, as dave's own client would make it. */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInHarness.server.getHttpPort() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form string is written unchanged as UTF-8 request bytes.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the calling test here. The whole body comes back as a
        // string so that callers can search it with contains or parse it as JSON.
        assertEquals(200, c.getResponseCode());
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The row of that type and name, as the screen lists it. */
    private static int row(QDContactAdapter adapter, int type, String name) {
        // Scans positions in order and returns the first whose item matches both type and name, or
        // -1 when none does. Callers that test with > 0 also require that the row is not at
        // position 0.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getType() == type && name.equals(adapter.getItem(i).getName())) return i;
        }
        return -1;
    }

    /** The contacts tab lists the company and the friends, an unread application marks the tab, the company opens the tree, the service-account entry its list. */
    @Test
    public void contactsTabListsFriendsAndMarksApplications() throws Exception {
        // Dave's request is posted as his own client would send it. waitFor then holds until
        // alice's client has stored it as exactly one unread application, so the tab badge below
        // has something to show.
        post("api/linkmans/request.html", "user_id=dave&linkman_user_id=alice&request_reason=hi");
        waitFor(() -> QDApplyDao.getInstance().getUnreadApplyCount() == 1);
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
        main.tabLayouts[QDMainActivity.TAB_CONTACT].performClick();
        // Runs the main-looper work queued by the tab switch, so the fragment's list and the badge
        // are filled before they are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", main.contactPointView.getText().toString());
        ListView list = main.fragments[QDMainActivity.TAB_CONTACT].getView().findViewById(R.id.lv_list);
        QDContactAdapter adapter = (QDContactAdapter) list.getAdapter();
        // Rows of type 10 are the friends checked here: bob and carol are listed, and dave, who is
        // not a friend, is not.
        assertTrue(row(adapter, 10, "Bob Li") > 0 && row(adapter, 10, "Carol Wang") > 0 && row(adapter, 10, "Dave Zhang") < 0);
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) ;
        list.performItemClick(null, row(adapter, 0, "Eldanix"), 0);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(QDContactActivity.class.getName(), next.getComponent().getClassName());
        // The company row passes its id "c1" on to the tree screen.
        assertEquals("c1", next.getStringExtra("contactId"));
        // Lets 600 ms of posted and delayed main-looper work run before the second click.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Type 6 row with this exact title is the one tried here.
        list.performItemClick(null, row(adapter, 6, "服务号"), 0);
        assertEquals(QDServiceAccountActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The company root lists its departments (org commands 201/202 when not cached); a department drills down. With user status shown, the closed screen stops listening for status changes. */
    @Test
    public void organisationTreeDrillsDown() {
        // the deployment shows the users' online status (login config client_ext enable_orguserstatus 1)
        JsonObject config = JsonParser.parseString(QDLoginInfo.getInstance().getConfig()).getAsJsonObject();
        // client_ext is stored as a JSON string inside the config, not as a nested object.
        config.addProperty("client_ext", "{\"enable_orguserstatus\":1}");
        QDLoginInfo.getInstance().setConfig(config.toString());
        Intent intent = new Intent().putExtra("contactId", "c1").putExtra("contactName", "Eldanix").putExtra("contactType", 0);
        // setup runs create, start and resume; the screen must already be in callBackList after
        // that, as asserted next.
        ActivityController<QDContactActivity> controller = Robolectric.buildActivity(QDContactActivity.class, intent).setup();
        QDContactActivity screen = controller.get();
        assertTrue(QDUserInfoCallBackManager.getInstance().callBackList.contains(screen));
        waitFor(() -> row(screen.contactAdapter, 7, "Engineering") >= 0);
        assertTrue(row(screen.contactAdapter, 7, "Sales") >= 0);
        // Clicking Engineering reloads the same adapter with that department's content: user Carol
        // Wang as type 5 and sub-department Mobile as type 7, while the navigation bar grows to
        // two entries.
        screen.contactListView.performItemClick(null, row(screen.contactAdapter, 7, "Engineering"), 0);
        waitFor(() -> row(screen.contactAdapter, 5, "Carol Wang") >= 0);
        assertTrue(row(screen.contactAdapter, 7, "Mobile") >= 0);
        assertEquals(2, screen.navigationAdapter.getItemCount());
        // Only after the full pause, stop and destroy sequence must the screen be gone from
        // callBackList.
        controller.pause().stop().destroy();
        assertFalse(QDUserInfoCallBackManager.getInstance().callBackList.contains(screen));
    }

    /** A profile not cached is fetched (205) and shown; not a friend, so Add opens the request screen. */
    @Test
    public void userProfileOffersAddFriend() {
        QDUserDetailActivity screen = Robolectric.buildActivity(QDUserDetailActivity.class, new Intent().putExtra("userId", "dave")).setup().get();
        // user stays null until the profile fetched for dave arrives.
        waitFor(() -> screen.user != null);
        assertEquals("Dave Zhang", screen.nameText.getText().toString());
        // The Add button is shown because dave is not among alice's friends.
        assertEquals(View.VISIBLE, screen.addFriendButton.getVisibility());
        screen.addFriendButton.performClick();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(QDAddContactActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dave", next.getStringExtra("userId"));
    }

    /** A picked user is black-listed on the stand-in (their friend request is then refused); remove takes them off. */
    @Test
    public void blackListAddAndRemove() throws Exception {
        QDBlackListActivity screen = Robolectric.buildActivity(QDBlackListActivity.class).setup().get();
        // The waiting dialog closes when the initial black-list load ends; the Add click waits for
        // that.
        waitFor(() -> !screen.getWaitingDialog().isShowing());
        // The right title button starts a picker for a result. The test answers it directly with a
        // QDContact for dave instead of running the picker.
        screen.tvTitleRight.performClick();
        QDContact dave = new QDContact();
        dave.setId("dave");
        dave.setName("Dave Zhang");
        // Passing the picker's own intent lets the screen's result handling match it to its
        // request.
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("contact", dave));
        waitFor(() -> screen.adapter.getCount() == 1);
        assertTrue(post("api/users/get_block.html", "user_id=alice").contains("\"dave\""));
        // While dave is blocked, his friend request to alice is answered with "status":0.
        assertTrue(post("api/linkmans/request.html", "user_id=dave&linkman_user_id=alice&request_reason=hi").contains("\"status\":0"));

        // getView builds a fresh row for position 0 only to reach its remove button; the warn
        // dialog's confirm then sends the removal.
        screen.adapter.getView(0, null, screen.listView).findViewById(R.id.tv_remove).performClick();
        screen.getWarnDialog().sureView.performClick();
        waitFor(() -> screen.adapter.getCount() == 0);
        // After removal, the block list must no longer contain dave.
        assertTrue(!post("api/users/get_block.html", "user_id=alice").contains("\"dave\""));
    }

    /** The sync screen lists the company; a user picked in its tree is written to the phone book. */
    @Test
    public void syncContactsIntoPhoneBook() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting these permissions up front means the sync screen does not stop to ask for them.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        ContentResolver resolver = app.getContentResolver();
        // An empty RoboCursor makes the phone-book query for raw contacts return no rows.
        Shadows.shadowOf(resolver).setCursor(ContactsContract.RawContacts.CONTENT_URI, new RoboCursor());
        QDSyncContactActivity sync = Robolectric.buildActivity(QDSyncContactActivity.class, new Intent().putExtra("selectMode", 1001)).setup().get();
        ListView list = sync.findViewById(R.id.lv_list);
        assertEquals("Eldanix", ((QDContact) list.getAdapter().getItem(0)).getName());
        list.performItemClick(null, 0, 0);
        // The tree is started for a result with isSync set. The test then builds that screen
        // itself from the same intent.
        Intent team = Shadows.shadowOf(sync).getNextStartedActivityForResult().intent;
        assertTrue(team.getBooleanExtra("isSync", false));

        QDContactActivity tree = Robolectric.buildActivity(QDContactActivity.class, team).setup().get();
        // Sales is opened first; the test then waits for Bob Li to appear among its type 5 user
        // rows.
        waitFor(() -> row(tree.contactAdapter, 7, "Sales") >= 0);
        tree.contactListView.performItemClick(null, row(tree.contactAdapter, 7, "Sales"), 0);
        waitFor(() -> row(tree.contactAdapter, 5, "Bob Li") >= 0);
        // Moves the system clock forward one second before the next click; createLabel and
        // labelDetailAddsRenamesAndDeletes take the same step before repeated clicks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tree.contactListView.performItemClick(null, row(tree.contactAdapter, 5, "Bob Li"), 0);
        tree.sureButton.performClick();
        // Confirming the warn dialog writes the picked user into the phone book.
        tree.getWarnDialog().sureView.performClick();
        // Success means some insert on the resolver carried 13800000002 as its Phone.NUMBER value.
        assertTrue(Shadows.shadowOf(resolver).getInsertStatements().stream().anyMatch(st ->
                "13800000002".equals(st.getContentValues().getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER))));
    }

    /** Dave asks alice; her applications list shows it, Agree makes them friends on both sides. */
    @Test
    public void friendRequestIsSeenAndAccepted() throws Exception {
        post("api/linkmans/request.html", "user_id=dave&linkman_user_id=alice&request_reason=hello");
        waitFor(() -> QDApplyDao.getInstance().getUnreadApplyCount() == 1);

        QDApplicationActivity screen = Robolectric.buildActivity(QDApplicationActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_list);
        // Opening the applications screen marks the stored application as read, so the unread
        // count checked next drops from 1 to 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, QDApplyDao.getInstance().getUnreadApplyCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dave Zhang", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("hello", ((TextView) row.findViewById(R.id.tv_subject)).getText().toString());

        row.findViewById(R.id.tv_action).performClick();
        waitFor(() -> QDFriendDao.getInstance().getFriendByAccount("dave") != null);
        assertNotNull(state.friendLink("dave", "alice"));
        // The stored application's status becomes 1 after agreeing.
        assertEquals(1, QDApplyDao.getInstance().getAllApply().get(0).getStatus());
    }

    /** Groups: dave asks to join alice's group; her applications list it, Agree makes him a member on the stand-in. */
    @Test
    public void groupApplicationIsAccepted() throws Exception {
        // Dave's join request for group g1 is posted as his own client would send it.
        post("api/groups/request.html", "group_id=g1&user_id=dave&request_reason=let me in");
        waitFor(() -> QDApplyDao.getInstance().getUnreadApplyCount() == 1);
        QDApplicationActivity screen = Robolectric.buildActivity(QDApplicationActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_list);
        android.view.View row = list.getAdapter().getView(0, null, list);
        // For a group application, the row's name field shows the group's name rather than the
        // applicant's.
        assertEquals("Project Team", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.tv_action).performClick();
        waitFor(() -> QDApplyDao.getInstance().getAllApply().get(0).getStatus() == 1);
        assertTrue(state.group("g1").members.contains("dave"));
    }

    /** Sending a request from the add screen reaches the stand-in; asking oneself is refused. */
    @Test
    public void addContactSendsRequestAndRefusesSelf() throws Exception {
        Intent self = new Intent().putExtra("userId", "alice").putExtra("userName", "Alice Chen");
        // Asking oneself: after the click, the waiting dialog closes but the screen stays open,
        // which is how the refusal shows.
        QDAddContactActivity refused = Robolectric.buildActivity(QDAddContactActivity.class, self).setup().get();
        refused.tvTitleRight.performClick();
        waitFor(() -> !refused.getWaitingDialog().isShowing());
        assertTrue(!refused.isFinishing());

        Intent intent = new Intent().putExtra("userId", "dave").putExtra("userName", "Dave Zhang");
        QDAddContactActivity screen = Robolectric.buildActivity(QDAddContactActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_reason)).setText("I am Alice");
        screen.tvTitleRight.performClick();
        waitFor(screen::isFinishing);
        // Exactly one request must be pending for dave afterwards.
        assertEquals(1, state.pending("dave").size());
        assertEquals("I am Alice", state.pending("dave").get(0).content.getAsJsonObject().get("desc").getAsString());
    }

    /** Dave accepts alice's request; her contacts tab lists him without a new login (friend_reply). */
    @Test
    public void acceptedRequestShowsInRequesterContacts() throws Exception {
        // Alice's request to dave is posted on her behalf before her main screen opens, so it is
        // pending from the start.
        post("api/linkmans/request.html", "user_id=alice&linkman_user_id=dave&request_reason=hi");
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
        main.tabLayouts[QDMainActivity.TAB_CONTACT].performClick();
        ListView list = main.fragments[QDMainActivity.TAB_CONTACT].getView().findViewById(R.id.lv_list);
        assertTrue(row((QDContactAdapter) list.getAdapter(), 10, "Dave Zhang") < 0);
        // Dave accepts through the web call. The wait fetches the adapter from the list on every
        // poll, so it also sees an adapter replaced on refresh.
        post("api/linkmans/deal_request.html", "user_id=alice&linkman_user_id=dave&deal_status=1");
        waitFor(() -> row((QDContactAdapter) list.getAdapter(), 10, "Dave Zhang") > 0);
    }

    /** The note name of friend bob is saved on the stand-in and locally. */
    @Test
    public void setNicknameOfFriend() {
        // An empty nickname extra means the screen opens with no note name set.
        Intent intent = new Intent().putExtra("userId", "bob").putExtra("nickname", "");
        QDSetNicknameActivity screen = Robolectric.buildActivity(QDSetNicknameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText("Bobby");
        screen.tvTitleRight.performClick();
        waitFor(screen::isFinishing);
        assertEquals("Bobby", state.friendLink("alice", "bob").nickname);
        assertEquals("Bobby", QDFriendDao.getInstance().getFriendByAccount("bob").getNickName());
    }

    /** A new label is created on the stand-in; an empty or existing name is refused locally. */
    @Test
    public void createLabel() {
        // "Family" is passed as an existing label title, so a new label with that name is refused
        // locally.
        Intent intent = new Intent().putStringArrayListExtra("labelTitleList", new ArrayList<>(Arrays.asList("Family")));
        QDLabelAddActivity screen = Robolectric.buildActivity(QDLabelAddActivity.class, intent).setup().get();
        // An empty name leaves the screen open.
        screen.tvTitleRight.performClick();
        assertTrue(!screen.isFinishing());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((EditText) screen.findViewById(R.id.et_name)).setText("Family");
        // The duplicate "Family" is refused too, and the screen stays open.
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

    /** From the label list, the detail adds a friend, renames and deletes the label, each on the stand-in. */
    @Test
    public void labelDetailAddsRenamesAndDeletes() throws Exception {
        // The label is created through the web call with bob as its member, and its id is read
        // from data.gid in the reply.
        String gid = com.google.gson.JsonParser.parseString(post("api/linkmans/tag_add.html", "user_id=alice&title=Team&members=[\"bob\"]"))
                .getAsJsonObject().getAsJsonObject("data").get("gid").getAsString();
        QDLabelListActivity list = Robolectric.buildActivity(QDLabelListActivity.class).setup().get();
        waitFor(() -> list.labelListAdapter.getCount() == 1);
        list.listView.performItemClick(null, 0, 0);
        // The list starts the detail screen for a result; the test builds the detail from that
        // same intent so the result can be returned later.
        Intent open = Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
        QDLabelDetailActivity detail = Robolectric.buildActivity(QDLabelDetailActivity.class, open).setup().get();
        // The detail shows bob as its one member before carol is added.
        waitFor(() -> detail.contactAdapter.getCount() == 1);

        detail.findViewById(R.id.tv_member).performClick();
        QDContact carol = new QDContact();
        carol.setId("carol");
        // The picker's result carries both the selected ids and the QDContact objects; the label
        // then holds two members.
        Shadows.shadowOf(detail).receiveResult(Shadows.shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectedIdList", new ArrayList<>(Arrays.asList("carol")))
                        .putParcelableArrayListExtra("selectedUserList", new ArrayList<>(Arrays.asList(carol))));
        waitFor(() -> detail.contactAdapter.getCount() == 2);
        assertTrue(post("api/linkmans/tag.html", "tag_id=" + gid).contains("\"carol\""));

        detail.tvTitleRight.performClick();
        // The title button opens a popup; its rename item is reached through the latest popup
        // window the application shadow recorded.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_modify_name).performClick();
        Intent rename = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        QDLabelSetNameActivity setName = Robolectric.buildActivity(QDLabelSetNameActivity.class, rename).setup().get();
        setName.nameEdit.setText("Crew");
        setName.tvTitleRight.performClick();
        waitFor(setName::isFinishing);
        Shadows.shadowOf(detail).receiveResult(rename, Activity.RESULT_OK, Shadows.shadowOf(setName).getResultIntent());
        assertTrue(post("api/linkmans/tag_list.html", "user_id=alice").contains("\"Crew\""));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        detail.tvTitleRight.performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_del_label).performClick();
        waitFor(detail::isFinishing);
        // The detail's own result code is passed back to the list with no data, after which the
        // list must be empty.
        Shadows.shadowOf(list).receiveResult(open, Shadows.shadowOf(detail).getResultCode(), null);
        assertEquals(0, list.labelListAdapter.getCount());
        assertTrue(!post("api/linkmans/tag_list.html", "user_id=alice").contains("Crew"));
    }

    /** Each ";" part is one path; only the names are shown. */
    @Test
    public void deptPathShowsNames() {
        // ";" separates paths and "/" separates levels, each level being "id,name". Only the names
        // are kept, so "1,HQ/5,Sales" shows as "HQ/Sales".
        Intent intent = new Intent().putExtra("info", "1,HQ/5,Sales;1,HQ/7,Support");
        QDDeptPathActivity screen = Robolectric.buildActivity(QDDeptPathActivity.class, intent).setup().get();
        assertEquals(2, screen.pathContainer.getChildCount());
        assertEquals("HQ/Sales", ((TextView) screen.pathContainer.getChildAt(0).findViewById(R.id.tv_path)).getText().toString());
        assertEquals("HQ/Support", ((TextView) screen.pathContainer.getChildAt(1).findViewById(R.id.tv_path)).getText().toString());
    }

    /** Members: the friend picker lists alice's friends minus hideIdList and returns the ticked ones. */
    @Test
    public void friendPickerReturnsSelection() {
        Intent intent = new Intent().putExtra("selectMode", 1001)
                .putStringArrayListExtra("hideIdList", new ArrayList<>(Arrays.asList("carol")));
        QDSelectFriendActivity screen = Robolectric.buildActivity(QDSelectFriendActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bob", screen.adapter.getItem(0).getId());
        // Ticks row 0; the sure button then returns the ticked ids and finishes the screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.btn_sure).performClick();
        assertTrue(screen.isFinishing());
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals(Arrays.asList("bob"), result.getStringArrayListExtra("selectedIdList"));
        // isBack is read with default true, so false proves that the screen set it explicitly.
        assertTrue(!result.getBooleanExtra("isBack", true));
    }

    /** The @ picker of a comment lists the given members and returns the tapped index. */
    @Test
    public void commentMemberPickReturnsIndex() {
        // info is a JSON array of members with id, name and avatar; list positions follow the
        // array order.
        Intent intent = new Intent().putExtra("info",
                "[{\"id\":\"bob\",\"name\":\"Bob Li\",\"avatar\":\"\"},{\"id\":\"carol\",\"name\":\"Carol Wang\",\"avatar\":\"\"}]");
        QDCommentMembersActivity screen = Robolectric.buildActivity(QDCommentMembersActivity.class, intent).setup().get();
        assertEquals(2, screen.listView.getAdapter().getCount());
        android.view.View row = screen.listView.getAdapter().getView(1, null, screen.listView);
        assertEquals("Carol Wang", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        screen.listView.performItemClick(row, 1, 0);
        assertTrue(screen.isFinishing());
        // The tapped position 1 comes back as index 1; the -1 default shows up only if no index
        // was set.
        assertEquals(1, Shadows.shadowOf(screen).getResultIntent().getIntExtra("index", -1));
    }
}
