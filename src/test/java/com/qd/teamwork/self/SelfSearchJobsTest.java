/*
 * These tests drive the real search screens and the to-do workbench filter sheet under
 * Robolectric, against a local server that StandInHarness starts for each test. Each test starts
 * the server, logs in and syncs, then builds a screen with Robolectric.buildActivity. It types a
 * query or clicks a view and polls with waitFor until the asynchronous result shows up in an
 * adapter or in the server's state. The search and types helpers reuse one QDSearchAllActivity
 * across several rounds, while firstOfKind builds a fresh QDSearchActivity on every call. tearDown
 * stops the server after every test, so no seeded data carries over.
 */
package com.qd.teamwork.self;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.eldanix.base.StandInHarness;
import com.eldanix.base.bean.QDFriend;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDSearchRemoteActivity;
import com.eldanix.base.QDClient;
import com.eldanix.base.database.QDMessageDao;
import com.qd.teamwork.activity.QDContactActivity;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.activity.QDSearchAllActivity;
import com.qd.teamwork.activity.QDSearchActivity;
import com.qd.teamwork.entity.QDSearchEntity;
import com.qd.teamwork.activity.QDSearchInboxActivity;
import com.qd.teamwork.fragment.QDAppScreenDialogFragment;
import com.qd.teamwork.fragment.QDAppTestFragment;
import com.qd.teamwork.fragment.QDContactFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInState;
import standin.server.WorkApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Search and the workbench filter sheet from the real screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class SelfSearchJobsTest {

    /**
     * This runs after every test, failed ones included, so the next test's start() begins with a
     * fresh server rather than one still holding the earlier test's users or inbox items.
     */
    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    /** A remote user search finds the user by name through the stand-in. */
    @Test
    public void findARemoteUser() throws Exception {
        // The server must be running before loginAndSync, because login and the sync talk to it.
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        // setup() runs create, start and resume, so et_search and lv_list exist before any text is
        // typed.
        QDSearchRemoteActivity screen = Robolectric.buildActivity(QDSearchRemoteActivity.class, new Intent().putExtra("mode", 0)).setup().get();
        ((EditText) screen.findViewById(R.id.et_search)).setText("bob");
        // Clicking tv_info sends the remote query, and the reply arrives asynchronously, so the
        // list is read only after the wait below.
        screen.findViewById(R.id.tv_info).performClick();
        ListView list = screen.findViewById(R.id.lv_list);
        // The count must be exactly 1, so a query that matched more than one user would make this
        // wait time out instead of passing.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bob Li", ((QDFriend) list.getAdapter().getItem(0)).getName());
    }

    /**
     * Sets the text and fires IME_ACTION_SEARCH as the keyboard's search key would. It returns
     * only once the waiting dialog is hidden, so callers read the adapter after the results have
     * been applied.
     */
    private static void search(QDSearchAllActivity screen, String text) {
        screen.et_search.setText(text);
        screen.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !screen.getWaitingDialog().isShowing());
    }

    /**
     * Collects each row's type code in adapter order, so callers can test for presence with
     * containsAll or find a position with indexOf. An empty adapter gives an empty list.
     */
    private static List<Integer> types(QDSearchAllActivity screen) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < screen.adapter.getCount(); i++) types.add(screen.adapter.getItem(i).getType());
        return types;
    }

    /** Search everything, opened from the contacts tab, finds messages, groups, users and departments; a department opens in the contacts. */
    @Test
    public void searchEverything() throws Exception {
        StandInHarness.start();
        // A second account sends the message before login, so the message is waiting on the server
        // rather than pushed to an open session.
        new StandInHarness.Peer("bob", "bob123").sendText("alice", "Project kickoff");
        StandInHarness.loginAndSync("alice", "alice123");
        QDClient.getInstance().fetchOfflineMessage(); // as the main screen does after login
        // The search reads the local message table, so the test waits until exactly one stored
        // message matches "kickoff" before it opens any screen.
        waitFor(() -> QDMessageDao.getInstance().searchMessageBySelfAccount("kickoff").size() == 1);
        // The main activity hosts the contacts fragment, so the search screen is started from a
        // real activity whose started intents can be inspected.
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
        QDContactFragment contacts = QDContactFragment.newInstance();
        // commitNow attaches the fragment synchronously, so getView() on the next line already
        // returns its view.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, contacts).commitNow();
        contacts.getView().findViewById(R.id.view_search).performClick();
        // getNextStartedActivity takes the intent off the queue, and building the search screen
        // from it carries whatever extras the contacts tab put in.
        Intent open = shadowOf(main).getNextStartedActivity();
        QDSearchAllActivity screen = Robolectric.buildActivity(QDSearchAllActivity.class, open).setup().get();

        search(screen, "Project");
        // Both type codes 2 and 5 must be among the rows. containsAll ignores their order and any
        // other types present.
        assertTrue(types(screen).containsAll(Arrays.asList(2, 5)));
        // Selecting tab index 2 narrows the adapter, so item 0 is then expected to be the matching
        // group.
        screen.tabLayout.getTabAt(2).select();
        assertEquals("Project Team", screen.adapter.getItem(0).getName());

        // Switching back to tab 0 before the next search lets the later type lookups see rows of
        // every kind.
        screen.tabLayout.getTabAt(0).select();
        search(screen, "Carol");
        assertEquals(1, screen.friendResults.size());
        assertEquals("carol", screen.friendResults.get(0).getId());

        search(screen, "Mobile");
        // This is the position of the first row whose type code is 14. It is the row clicked
        // below.
        int dept = types(screen).indexOf(14);
        shadowOf(screen.lv_list).performItemClick(dept);
        // The next activity may be started after a server round trip, so the test waits for it
        // instead of reading the queue at once.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent contact = shadowOf(screen).getNextStartedActivity();
        assertEquals(QDContactActivity.class.getName(), contact.getComponent().getClassName());
        // The path holds id,name pairs separated by semicolons, and it ends at the clicked entry
        // d31.
        assertEquals("c1,Eldanix;d3,Engineering;d31,Mobile", contact.getStringExtra("contactPath"));
    }

    /**
     * Builds a new screen whose extras carry both the mode and the text, so it searches as soon as
     * it opens. The method waits for at least one row and returns the first. With no match, the
     * wait times out.
     */
    private static QDSearchEntity firstOfKind(int mode, String text) {
        Intent intent = new Intent().putExtra("mode", mode).putExtra("searchText", text);
        QDSearchActivity screen = Robolectric.buildActivity(QDSearchActivity.class, intent).setup().get();
        waitFor(() -> screen.resultAdapter.getCount() > 0);
        return screen.resultAdapter.getItem(0);
    }

    /** The "more" screens of search everything: groups (mode 0), users (6, paged from the stand-in) and departments (11). A new user search with no match empties the list; a full page lets it load more. */
    @Test
    public void searchOneKind() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        assertEquals("g1", firstOfKind(0, "Project").getId());
        assertEquals("carol", firstOfKind(6, "Carol").getId());
        assertEquals("d31", firstOfKind(11, "Mobile").getId());

        // This second screen for mode 6 is kept, so follow-up searches can be driven on the same
        // instance.
        QDSearchActivity users = Robolectric.buildActivity(QDSearchActivity.class, new Intent().putExtra("mode", 6).putExtra("searchText", "Carol")).setup().get();
        waitFor(() -> users.resultAdapter.getCount() == 1);
        users.searchInput.setText("Nobody");
        users.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match must clear the earlier row, so the wait is for exactly zero rows,
        // not just for a change.
        waitFor(() -> users.resultAdapter.getCount() == 0);
        // Adds 21 matching users directly to the server state. That is one more than the 20 rows
        // awaited below, so a further page exists.
        for (int i = 0; i < 21; i++) {
            StandInState.User u = new StandInState.User();
            u.account = "tester" + i;
            u.name = "Tester " + i;
            u.dept = "d1";
            StandInHarness.server.getState().addUser(u);
        }
        users.searchInput.setText("Tester");
        users.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Exactly 20 rows shows that the first load stops at 20 of the 21 matches.
        waitFor(() -> users.resultAdapter.getCount() == 20);
        assertTrue(users.refreshLayout.autoLoadMore());
    }

    /** A to-do found by the inbox search is marked done on the stand-in. */
    @Test
    public void searchInboxAndMarkOneDone() throws Exception {
        // start() returns the server, and WorkApi.of wraps its state, so the test can seed inbox
        // items and later read their status fields.
        WorkApi work = WorkApi.of(StandInHarness.start().getState());
        StandInHarness.loginAndSync("alice", "alice123");
        // The returned item is kept, so its status field can be polled after the click.
        WorkApi.Inbox trip = work.addInbox("alice", "oa", 1, "Approve trip", "https://apps.example/trip");
        // This item does not contain "trip", so a single row after the search shows the query
        // filtered the list.
        work.addInbox("alice", "oa", 1, "Sign contract", "https://apps.example/contract");
        QDSearchInboxActivity screen = Robolectric.buildActivity(QDSearchInboxActivity.class).setup().get();
        screen.searchInput.setText("trip");
        screen.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screen.adapter.getCount() == 1);
        // getView builds the row with no recycled view. Clicking its tv_complete runs the same
        // handler as a tap on the visible row.
        screen.adapter.getView(0, null, screen.listView).findViewById(R.id.tv_complete).performClick();
        // The server's copy is checked first, then the adapter's JSON row. Both must reach status
        // 1.
        waitFor(() -> trip.status == 1);
        waitFor(() -> screen.adapter.getItem(0).get("status").getAsInt() == 1);
    }

    /** The to-do workbench's filter sheet: its conditions come from the stand-in and a picked one filters the list. */
    @Test
    public void workbenchFilterSheet() throws Exception {
        WorkApi work = WorkApi.of(StandInHarness.start().getState());
        StandInHarness.loginAndSync("alice", "alice123");
        work.addInbox("alice", "oa", 1, "Approve trip", "https://apps.example/trip");
        // Only the second item gets priority "2". The first keeps whatever value addInbox gives
        // it.
        work.addInbox("alice", "oa", 1, "Sign contract", "https://apps.example/contract").priority = "2";
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
        QDAppTestFragment fragment = QDAppTestFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Advancing the main looper's clock by two seconds runs any delayed posts from the
        // fragment before the list is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Both items must be listed before filtering, so the later count of 1 is a real reduction.
        waitFor(() -> fragment.listView.getAdapter().getCount() == 2);

        fragment.screenView.performClick();
        // The sheet is looked up by the tag it is shown under, after the click on screenView opens
        // it.
        QDAppScreenDialogFragment sheet = (QDAppScreenDialogFragment) main.getSupportFragmentManager().findFragmentByTag("QDAppScreenDialogFragment");
        ViewGroup options = sheet.getView().findViewById(R.id.ll_container);
        waitFor(() -> options.getChildCount() == 3); // the title "Priority", then "High" and "Low"
        ((CheckBox) options.getChildAt(2)).setChecked(true);
        // Confirming with tv_sure applies the checked condition, and the fragment reloads its list
        // using screenParams.
        sheet.getView().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> fragment.listView.getAdapter().getCount() == 1);
        assertEquals("2", fragment.screenParams.get("priority"));
        // The remaining row's title is read from a freshly built row view, to confirm the filtered
        // item is the one with priority "2".
        assertEquals("Sign contract", ((TextView) fragment.listView.getAdapter().getView(0, null, fragment.listView).findViewById(R.id.tv_title)).getText().toString());
    }
}
