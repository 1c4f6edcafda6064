package com.qd.teamwork.work;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.StandInHarness;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDAppDealActivity;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.fragment.QDAppFragment;
import com.qd.teamwork.fragment.QDAppTestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import androidx.fragment.app.Fragment;

import java.time.Duration;

import standin.server.WorkApi;

/**
 * The work area's to-do jobs (issue 14, J4-J6) from the real screens against the stand-in:
 * pending to-dos, marking one done, handled to-dos, and the module workbench tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class WorkJobsTest {
    private WorkApi work;

    @Before
    public void setUp() throws Exception {
        work = WorkApi.of(StandInHarness.start().getState());
        StandInHarness.loginAndSync("alice", "alice123");
    }

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    /** The main screen with the fragment added, as its tab host does. */
    private static QDMainActivity host(Fragment fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDMainActivity.class).putExtra("isFromLogin", true);
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, intent).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return main;
    }

    /** Runs the pull-to-refresh animation that starts each list's first load. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    /** J4: pending to-dos are listed from api/inbox/list.html; "complete" marks one done on the server. */
    @Test
    public void pendingTodosListAndMarkDone() {
        WorkApi.Inbox trip = work.addInbox("alice", "oa", 1, "Approve trip", "https://apps.example/trip");
        work.addInbox("alice", "oa", 1, "Sign contract", "https://apps.example/contract").status = 1;
        work.addInbox("bob", "oa", 1, "Not mine", "https://apps.example/x");
        QDAppFragment fragment = new QDAppFragment();
        host(fragment);
        ListView list = fragment.listView;
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Approve trip", title(list, 0));

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_complete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(1, trip.status);
    }

    /** J5: the handled screen lists what is done (status 1). */
    @Test
    public void handledTodosAreListed() {
        work.addInbox("alice", "oa", 1, "Approve trip", "https://apps.example/trip");
        work.addInbox("alice", "crm", 1, "Call client", "https://apps.example/call").status = 1;
        QDAppDealActivity deal = Robolectric.buildActivity(QDAppDealActivity.class).setup().get();
        settle();
        ListView list = deal.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Call client", title(list, 0));
    }

    /** J6: the workbench tab splits the items into its tabs, badges the main screen and deletes on confirm. */
    @Test
    public void workbenchTabsAndDelete() {
        WorkApi.Inbox trip = work.addInbox("alice", "oa", 1, "Approve trip", "https://apps.example/trip");
        work.addInbox("alice", "crm", 1, "Call client", "https://apps.example/call").status = 1;
        work.addInbox("alice", "crm", 2, "My request", "https://apps.example/req");
        QDAppTestFragment fragment = QDAppTestFragment.newInstance();
        host(fragment);
        ListView list = fragment.listView;
        waitFor(() -> list.getAdapter().getCount() == 1 && fragment.allItems.size() == 3);
        assertEquals("Approve trip", title(list, 0));

        fragment.tabLayout.getTabAt(1).select();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Call client", title(list, 0));
        fragment.tabLayout.getTabAt(2).select();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("My request", title(list, 0));

        fragment.tabLayout.getTabAt(0).select();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        fragment.getWarnDialog().sureView.performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertNull(work.inbox(trip.gid));
        assertTrue(fragment.pendingItems.isEmpty());
    }
}
