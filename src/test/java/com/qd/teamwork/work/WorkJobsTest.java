/*
 * Exercises the work area under Robolectric against the in-process server that StandInHarness
 * starts. It covers the to-do lists, the workbench tabs and filter, the work tab's app grid and
 * qdim links, web pages and their JS bridge, service accounts, app chats, file preview, the app
 * list editor, self-service apps and location picking. setUp starts the server, keeps its WorkApi
 * view in work and logs in as alice before each test; tearDown stops the server afterwards. Tests
 * seed data through the Api views or the local DAOs and drive the real screens by clicks and
 * replayed intents. They then poll with waitFor, or idle the main looper, before checking both the
 * screen and the server.
 */
package com.qd.teamwork.work;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.StandInHarness;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDMessageDao;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDAccChatActivity;
import com.qd.teamwork.activity.QDAccDetailActivity;
import com.qd.teamwork.activity.QDAccHistoryActivity;
import com.qd.teamwork.activity.QDAppListActivity;
import com.qd.teamwork.activity.QDGaodeInfoActivity;
import com.qd.teamwork.activity.QDGaodeLocationActivity;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.qd.teamwork.activity.QDOnlineWebActivity;
import com.qd.teamwork.activity.QDPersonChatActivity;
import com.qd.teamwork.activity.QDSearchInboxActivity;
import com.qd.teamwork.activity.QDServiceAccountActivity;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.fragment.QDSelfAppFragment;
import com.qd.teamwork.fragment.QDWebFragment;
import com.eldanix.base.QDClient;
import com.eldanix.base.database.QDServiceAccountsDao;
import com.eldanix.base.model.QDAccHistoryModel;
import com.qd.teamwork.activity.QDAppChatActivity;
import com.qd.teamwork.activity.QDAppDealActivity;
import com.qd.teamwork.activity.QDAppSettingActivity;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.activity.QDWebActivity;
import com.qd.teamwork.activity.QDCloudActivity;
import com.qd.teamwork.activity.QDTaskDetailActivity;
import com.qd.teamwork.fragment.QDAppFragment;
import com.qd.teamwork.fragment.QDAppTestFragment;
import com.qd.teamwork.fragment.QDAppScreenDialogFragment;
import com.qd.teamwork.fragment.QDWorkFragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.ServiceAccountApi;
import standin.server.StandInState;
import standin.server.TasksApi;
import standin.server.WorkApi;
import standin.server.WpsApi;

import unnamed.ApplyViewHolder;
import unnamed.ChatMessageViews;

/**
 * The work area's jobs from the real screens against the stand-in: the portal of the
 * work tab, pending to-dos, marking one done, handled to-dos, the module workbench tab,
 * a web page and a service account's detail, follow, chat menus and menu page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class WorkJobsTest {
    /**
     * The server's work data for the running test, replaced in each setUp; tests add to-dos
     * through it and read back status, visits and custom app lists.
     */
    private WorkApi work;

    @Before
    public void setUp() throws Exception {
        // start returns the server whose state WorkApi wraps; login follows, so a session exists
        // before any screen loads.
        work = WorkApi.of(StandInHarness.start().getState());
        StandInHarness.loginAndSync("alice", "alice123");
    }

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    /** The main screen with the fragment added, as its tab host does. */
    private static QDMainActivity host(Fragment fragment) {
        // The isFromLogin extra is set before the main screen is built, and the fragment is then
        // added over the whole content area.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDMainActivity.class).putExtra("isFromLogin", true);
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, intent).setup().get();
        // commitNow attaches the fragment at once, so its views exist before settle runs its first
        // load.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return main;
    }

    /** Runs the pull-to-refresh animation that starts each list's first load. */
    private static void settle() {
        // Advances the main looper's clock by two seconds and runs everything that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String title(ListView list, int row) {
        // Builds a fresh row through the adapter with no recycled view and reads its tv_title,
        // which works without laying out the list.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Pending to-dos are listed from api/inbox/list.html; "complete" marks one done on the server. */
    @Test
    public void pendingTodosListAndMarkDone() {
        // addInbox takes the user, module, a type value, the title and the url; a new to-do starts
        // at status 0, which the pending list shows.
        WorkApi.Inbox trip = work.addInbox("alice", "oa", 1, "Approve trip", "https://apps.example/trip");
        // Status 1 marks this to-do as handled, which keeps it out of the pending list.
        work.addInbox("alice", "oa", 1, "Sign contract", "https://apps.example/contract").status = 1;
        // Bob's to-do checks that the list is limited to the logged-in user.
        work.addInbox("bob", "oa", 1, "Not mine", "https://apps.example/x");
        QDAppFragment fragment = new QDAppFragment();
        host(fragment);
        ListView list = fragment.listView;
        // Only "Approve trip" belongs to alice and is pending, so the count settles at 1.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Approve trip", title(list, 0));

        // The row's complete button changes the to-do on the server, where its status becomes 1,
        // and the list reloads empty.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_complete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(1, trip.status);
    }

    /** The handled screen lists what is done (status 1). */
    @Test
    public void handledTodosAreListed() {
        work.addInbox("alice", "oa", 1, "Approve trip", "https://apps.example/trip");
        // Only the crm to-do is handled, so the handled screen lists it alone.
        work.addInbox("alice", "crm", 1, "Call client", "https://apps.example/call").status = 1;
        QDAppDealActivity deal = Robolectric.buildActivity(QDAppDealActivity.class).setup().get();
        // The first load starts with the refresh animation, so the looper is advanced before the
        // wait.
        settle();
        ListView list = deal.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Call client", title(list, 0));
    }

    /** The workbench tab splits the items into its tabs, badges the main screen and deletes on confirm. */
    @Test
    public void workbenchTabsAndDelete() {
        WorkApi.Inbox trip = work.addInbox("alice", "oa", 1, "Approve trip", "https://apps.example/trip");
        work.addInbox("alice", "crm", 1, "Call client", "https://apps.example/call").status = 1;
        // Type 2 puts this to-do in the third tab; type 1 at status 0 fills the first tab and
        // status 1 the second.
        work.addInbox("alice", "crm", 2, "My request", "https://apps.example/req");
        QDAppTestFragment fragment = QDAppTestFragment.newInstance();
        host(fragment);
        ListView list = fragment.listView;
        // allItems holds all three of alice's to-dos, while the first tab shows only the pending
        // type-1 one.
        waitFor(() -> list.getAdapter().getCount() == 1 && fragment.allItems.size() == 3);
        assertEquals("Approve trip", title(list, 0));

        // Each tab select filters allItems again: tab 1 holds the handled to-do and tab 2 the
        // type-2 one.
        fragment.tabLayout.getTabAt(1).select();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Call client", title(list, 0));
        fragment.tabLayout.getTabAt(2).select();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("My request", title(list, 0));

        fragment.tabLayout.getTabAt(0).select();
        // A long press asks for confirmation through the fragment's warn dialog, and its sure view
        // deletes the to-do on the server.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        fragment.getWarnDialog().sureView.performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // The server no longer knows the to-do by its gid, and the fragment's pending list is
        // empty as well.
        assertNull(work.inbox(trip.gid));
        assertTrue(fragment.pendingItems.isEmpty());
    }

    /**
     * Depth-first search of the view tree; returns the first GridView found, or null when there is
     * none.
     */
    private static GridView firstGrid(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = firstGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) return grid;
            }
        }
        return null;
    }

    /** The options the workbench's filter sheet offers, opened from its filter button. */
    private static List<String> filterSheet(QDMainActivity main, QDAppTestFragment fragment) {
        // Lets the list load finish before the filter button is pressed.
        settle();
        fragment.screenView.performClick();
        // The sheet is a dialog fragment found by its tag; its option checkboxes are added to
        // ll_container only once it has loaded, hence the wait.
        QDAppScreenDialogFragment sheet = (QDAppScreenDialogFragment) main.getSupportFragmentManager().findFragmentByTag("QDAppScreenDialogFragment");
        ViewGroup options = sheet.getView().findViewById(R.id.ll_container);
        waitFor(() -> options.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            // Only CheckBox children count as options; any other child of the container is
            // skipped.
            if (options.getChildAt(i) instanceof CheckBox) names.add(((CheckBox) options.getChildAt(i)).getText().toString());
        }
        // Dismissing the sheet lets the helper be called again after the module changes.
        sheet.dismiss();
        return names;
    }

    /** The filter sheet offers the priorities of the chosen module's own to-dos. */
    @Test
    public void filterSheetPerModule() {
        work.addInbox("alice", "oa", 1, "Approve trip", "https://apps.example/trip");
        // Only the crm to-do gets priority "2"; the oa to-do keeps the priority addInbox gives it.
        work.addInbox("alice", "crm", 1, "Call client", "https://apps.example/call").priority = "2";
        QDAppTestFragment fragment = QDAppTestFragment.newInstance();
        QDMainActivity main = host(fragment);
        waitFor(() -> fragment.allItems.size() == 2);
        // With every module shown, the sheet offers two options; after the module choice below,
        // only the crm to-do's "Low" remains.
        assertEquals(java.util.Arrays.asList("High", "Low"), filterSheet(main, fragment));
        // The title text opens a popup list of modules; choosing row 2 leaves only the crm to-do's
        // priority on offer.
        fragment.titleBackText.performClick();
        ListView modules = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_list);
        modules.performItemClick(null, 2, 2);
        assertEquals(java.util.Arrays.asList("Low"), filterSheet(main, fragment));
    }

    /** The portal's app grid of the main screen's work tab. */
    private static GridView workGrid(QDMainActivity main) {
        // The work tab's fragment already sits in the main screen's fragments array before its tab
        // is clicked.
        assertTrue(main.fragments[QDMainActivity.TAB_WORK] instanceof QDWorkFragment);
        main.tabLayouts[QDMainActivity.TAB_WORK].performClick();
        settle();
        View root = main.fragments[QDMainActivity.TAB_WORK].getView();
        // The portal grid holds 11 apps once loaded; until then there may be no grid, or an empty
        // one.
        waitFor(() -> firstGrid(root) != null && firstGrid(root).getAdapter().getCount() == 11);
        return firstGrid(root);
    }

    /** The work tab of the main screen shows the portal's app grid; a tap logs the visit and opens the app's page. */
    @Test
    public void workTabShowsPortalApps() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDMainActivity.class).putExtra("isFromLogin", true);
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, intent).setup().get();
        GridView grid = workGrid(main);
        // Grid items are Gson JsonObjects; item 1 is the Notice app, which opens as a web page
        // rather than through a qdim link.
        assertEquals("Notice", ((JsonObject) grid.getAdapter().getItem(1)).get("name").getAsString());

        grid.performItemClick(null, 1, 1);
        // The tap logs the visit on the server as "user code name" and opens QDWebActivity with
        // the app's url plus an org parameter.
        waitFor(() -> work.visits.contains("alice notice Notice"));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(QDWebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("webUrl").startsWith("https://apps.example/notice?org="));
    }

    /** The screen the system starts for a qdim link (the manifest's VIEW filters). */
    private static String linkTarget(Intent link) {
        // Resolves the intent against the manifest as the system would and returns the name of the
        // activity that handles it.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name;
    }

    /** Each home app of the work tab opens its screen by its qdim link; the cloud home opens with its entries. */
    @Test
    public void workTabAppsOpenHomesByLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDMainActivity.class).putExtra("isFromLogin", true);
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, intent).setup().get();
        GridView grid = workGrid(main);
        // One entry per grid position; empty entries skip positions 1 and 2, which are not checked
        // here (Notice, at 1, opens as a web page).
        String[] homes = {"mail.QDMailListActivity", "", "", "QDScheduleNewActivity", "QDTaskListTestActivity", "QDMeetingListActivity",
                "QDMeetingRoomListActivity", "QDCloudActivity", "QDClockActivity", "QDPunchActivity", "QDSignListActivity"};
        Intent cloudLink = null;
        for (int i = 0; i < homes.length; i++) {
            if (homes[i].isEmpty()) continue;
            grid.performItemClick(null, i, i);
            Intent link = shadowOf(main).getNextStartedActivity();
            // Entries starting with "mail." sit under the mail package and the rest under
            // activity, so "QDCloudActivity" resolves to com.qd.teamwork.activity.QDCloudActivity.
            assertEquals("com.qd.teamwork." + (homes[i].startsWith("mail.") ? "" : "activity.") + homes[i], linkTarget(link));
            if (homes[i].equals("QDCloudActivity")) cloudLink = link;
            // Advances the main looper's clock 600 ms before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // visible() attaches the window, so getGlobalVisibleRect can report whether tv_person is
        // on screen.
        QDCloudActivity cloud = Robolectric.buildActivity(QDCloudActivity.class, cloudLink).setup().visible().get();
        assertTrue(cloud.findViewById(R.id.tv_person).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** A page's openWindow with a task's qdim link (id) opens that task's detail. */
    @Test
    public void webPageOpensTaskByLink() {
        TasksApi.Task task = new TasksApi.Task();
        task.id = "t7";
        task.name = "Review code";
        task.creator = "alice";
        // The task goes straight into the server's task list, so the detail screen can load it by
        // the id t7.
        TasksApi.of(StandInHarness.server.getState()).tasks.add(task);
        QDWebActivity web = web("https://apps.example/h5");
        bridge(web, "openWindow", "{\"url\":\"qdim://task?id=t7\"}");
        Intent link = shadowOf(web).getNextStartedActivity();
        assertEquals(QDTaskDetailActivity.class.getName(), linkTarget(link));
        QDTaskDetailActivity detail = Robolectric.buildActivity(QDTaskDetailActivity.class, link).setup().get();
        // Each poll idles the main looper, so the task response is handled before task is checked.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return detail.task != null; });
        assertEquals("Review code", detail.task.getName());
    }

    /** A web page opens in QDWebActivity's web fragment. */
    @Test
    public void webPageOpensInWebActivity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDWebActivity.class).putExtra("webUrl", "https://apps.example/notice");
        QDWebActivity web = Robolectric.buildActivity(QDWebActivity.class, intent).setup().get();
        settle();
        // The url is read from the Robolectric shadow of the fragment's WebView, which records the
        // last loadUrl.
        assertEquals("https://apps.example/notice", shadowOf(web.webFragment.webView).getLastLoadedUrl());
    }

    /** Service accounts: the detail loads from addon_acc, follow reaches the stand-in, the chat shows its menus and a menu opens its page. */
    @Test
    public void serviceAccountDetailFollowAndChatMenus() {
        ServiceAccountApi accs = ServiceAccountApi.of(StandInHarness.server.getState());
        ServiceAccountApi.Acc acc = accs.addAcc("acc1", "HR news", "News of the HR team");
        ServiceAccountApi.Menu menu = new ServiceAccountApi.Menu();
        menu.name = "Handbook";
        menu.url = "https://apps.example/handbook";
        // This single menu becomes the single cell the chat's bottom bar should show.
        acc.menus.add(menu);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDAccDetailActivity.class).putExtra("accId", "acc1");
        QDAccDetailActivity detail = Robolectric.buildActivity(QDAccDetailActivity.class, intent).setup().get();
        waitFor(() -> "HR news".equals(detail.nameView.getText().toString()));
        assertEquals("News of the HR team", detail.introView.getText().toString());
        // The button into the account stays hidden until the user follows it.
        assertEquals(View.GONE, detail.intoAccButton.getVisibility());

        detail.followButton.performClick();
        // Following adds alice to the server's followers and then reveals the button into the
        // account.
        waitFor(() -> acc.followers.contains("alice") && detail.intoAccButton.getVisibility() == View.VISIBLE);
        detail.intoAccButton.performClick();
        Intent chatIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(QDAccChatActivity.class.getName(), chatIntent.getComponent().getClassName());

        QDAccChatActivity chat = Robolectric.buildActivity(QDAccChatActivity.class, chatIntent).setup().get();
        // The chat builds one bottom cell per menu, so one menu gives exactly one child.
        waitFor(() -> chat.bottomLayout.getChildCount() == 1);
        LinearLayout cell = (LinearLayout) chat.bottomLayout.getChildAt(0);
        // Each cell's first child shows the menu name; clicking the cell opens the menu url in
        // QDWebActivity.
        assertEquals("Handbook", ((TextView) cell.getChildAt(0)).getText().toString());
        cell.performClick();
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(QDWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://apps.example/handbook", page.getStringExtra("webUrl"));
    }

    /** An app's messages show in its chat; its settings clear them, and the open chat empties. */
    @Test
    public void appChatListsAndClearsMessages() {
        QDMessage message = new QDMessage();
        message.setMsgId("app-msg-1");
        // CTYPE_APP with sender "oa" files the message under the app code "oa", which is the
        // chatId the chat screen opens with.
        message.setCtype(QDMessage.CTYPE_APP);
        message.setSenderAccount("oa");
        message.setSenderName("OA");
        message.setType(QDMessage.MSG_TYPE_CUSTOM);
        // A custom message carries its card as JSON: a header list with a title, and a target url.
        message.setExtData("{\"header\":[{\"title\":\"Trip approved\"}],\"target\":{\"url\":\"https://apps.example/trip\"}}");
        message.setCreateTime(System.currentTimeMillis());
        QDMessageDao.getInstance().insertMessage(message);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDAppChatActivity.class).putExtra("chatId", "oa").putExtra("chatName", "OA");
        QDAppChatActivity chat = Robolectric.buildActivity(QDAppChatActivity.class, intent).setup().get();
        ListView list = chat.findViewById(R.id.lv_list);
        // The chat reads messages from the local DAO during setup, so no wait on the server is
        // needed.
        assertEquals(1, list.getAdapter().getCount());

        chat.ivTitleRight.performClick();
        Intent settingIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(QDAppSettingActivity.class.getName(), settingIntent.getComponent().getClassName());
        QDAppSettingActivity setting = Robolectric.buildActivity(QDAppSettingActivity.class, settingIntent).setup().get();
        setting.findViewById(R.id.tv_clear_history).performClick();
        // Clearing asks through the warn dialog, and its sure view clears the DAO's messages for
        // "oa".
        setting.getWarnDialog().sureView.performClick();
        assertTrue(QDMessageDao.getInstance().getMessageByAppCode("oa").isEmpty());
        // The list of the still-open chat is empty now, so the chat sees the clear without being
        // rebuilt.
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Service accounts (contacts tab): the added ones, then all with add/remove; adding reaches the stand-in. */
    @Test
    public void serviceAccountListAndAdd() {
        ServiceAccountApi accs = ServiceAccountApi.of(StandInHarness.server.getState());
        // Erin's desk is already followed by alice; Dave's is not.
        accs.addCustomer("cs1", "erin", "Erin desk", "c1").followers.add("alice");
        ServiceAccountApi.Customer dave = accs.addCustomer("cs2", "dave", "Dave desk", "c1");
        // the accounts were added after login, so the login step that stores them (api/customer/list) runs again
        QDClient.getInstance().getWorkManager().getCustomerList();
        // Both accounts reach the local DAO whatever their follow state; the screen does the
        // filtering.
        waitFor(() -> QDServiceAccountsDao.getInstance().getAllAccounts().size() == 2);
        QDServiceAccountActivity screen = Robolectric.buildActivity(QDServiceAccountActivity.class).setup().get();
        ListView list = screen.listView;
        // At first the screen shows only followed accounts, which here means only Erin's desk.
        assertEquals(1, list.getAdapter().getCount());
        // Each row keeps an ApplyViewHolder as its tag, giving direct access to its name and
        // action button.
        ApplyViewHolder row = (ApplyViewHolder) list.getAdapter().getView(0, null, list).getTag();
        assertEquals("Erin desk", row.name.getText().toString());

        // The title's right icon switches between the followed accounts and all accounts.
        screen.ivTitleRight.performClick();
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            row = (ApplyViewHolder) list.getAdapter().getView(i, null, list).getTag();
            // Only Dave's row gets its action pressed; the loop does not rely on row order.
            if ("Dave desk".equals(row.name.getText().toString())) row.actionButton.performClick();
        }
        // After the add, the server lists alice as Dave's follower and the DAO marks both accounts
        // with point 1.
        waitFor(() -> dave.followers.contains("alice") && QDServiceAccountsDao.getInstance().getAccountsWithPoint(1).size() == 2);
        // Switching back shows the followed list, which now holds both accounts.
        screen.ivTitleRight.performClick();
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Service accounts: the detail's history lists the articles (article_index); one opens as a shareable page. */
    @Test
    public void serviceAccountHistoryArticles() {
        ServiceAccountApi.Acc acc = ServiceAccountApi.of(StandInHarness.server.getState()).addAcc("acc1", "HR news", "News of the HR team");
        // Articles are added oldest first, and the history screen lists them newest first.
        for (String t : new String[]{"Old notice", "New notice"}) {
            ServiceAccountApi.Article a = new ServiceAccountApi.Article();
            a.title = t;
            a.intro = t + " intro";
            // Spaces become dashes, so "New notice" gets a url ending in "New-notice".
            a.url = "https://apps.example/" + t.replace(' ', '-');
            acc.articles.add(a);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDAccDetailActivity.class).putExtra("accId", "acc1");
        QDAccDetailActivity detail = Robolectric.buildActivity(QDAccDetailActivity.class, intent).setup().get();
        waitFor(() -> "HR news".equals(detail.nameView.getText().toString()));
        detail.findViewById(R.id.ll_ad_fetch_history).performClick();
        Intent historyIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(QDAccHistoryActivity.class.getName(), historyIntent.getComponent().getClassName());

        QDAccHistoryActivity history = Robolectric.buildActivity(QDAccHistoryActivity.class, historyIntent).setup().get();
        waitFor(() -> history.listView.getAdapter().getCount() == 2);
        // The history adapter's items are the article titles themselves.
        assertEquals("New notice", history.listView.getAdapter().getItem(0));
        history.listView.performItemClick(null, 0, 0);
        Intent page = shadowOf(history).getNextStartedActivity();
        assertEquals(QDWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://apps.example/New-notice", page.getStringExtra("webUrl"));
        // The page also receives the article itself as a QDAccHistoryModel under accArticle.
        assertEquals("New notice", ((QDAccHistoryModel) page.getSerializableExtra("accArticle")).getTitle());
    }

    /**
     * Opens QDWebActivity for the url and settles the looper so the first page load has run.
     */
    private static QDWebActivity web(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDWebActivity.class).putExtra("webUrl", url);
        QDWebActivity web = Robolectric.buildActivity(QDWebActivity.class, intent).setup().get();
        settle();
        return web;
    }

    /** What the page's script calls: IMClient.function({fun, callback, params}). */
    private static void bridge(QDWebActivity web, String fun, String params) {
        // The page's bridge object is fetched under the name IMClient, the name it was added to
        // the WebView with.
        QDWebFragment.JsBridge js = (QDWebFragment.JsBridge) shadowOf(web.webFragment.webView).getJavascriptInterface("IMClient");
        // Builds the JSON a page script would pass: the function name, the callback "cb" and the
        // params object, for example {"fun":"getLoginInfo","callback":"cb","params":{}}.
        js.function("{\"fun\":\"" + fun + "\",\"callback\":\"cb\",\"params\":" + params + "}");
        // Runs what the bridge posted to the main thread, such as loadUrl answers and started
        // activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The JS bridge answers getLoginInfo through the callback, opens a service account and shows a position on the map. */
    @Test
    public void webPageJsBridgeActions() {
        QDWebActivity web = web("https://apps.example/h5");
        bridge(web, "getLoginInfo", "{}");
        // The bridge answers by loading javascript:cb({...}) into the WebView, so the last loaded
        // url carries the login info.
        String answer = shadowOf(web.webFragment.webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:cb({") && answer.contains("\"id\":\"alice\"") && answer.contains("Alice Chen"));

        // startLocalApp with appcode addon_acc opens the service account detail, with targetId
        // passed as accId.
        bridge(web, "startLocalApp", "{\"appcode\":\"addon_acc\",\"targetId\":\"acc9\"}");
        Intent acc = shadowOf(web).getNextStartedActivity();
        assertEquals(QDAccDetailActivity.class.getName(), acc.getComponent().getClassName());
        assertEquals("acc9", acc.getStringExtra("accId"));

        // setPosition opens the map info screen with the given title, address and coordinates.
        bridge(web, "setPosition", "{\"title\":\"Head office\",\"addr\":\"1 Main Road\",\"latitude\":31.23,\"longitude\":121.47}");
        Intent map = shadowOf(web).getNextStartedActivity();
        assertEquals(QDGaodeInfoActivity.class.getName(), map.getComponent().getClassName());
        QDGaodeInfoActivity info = Robolectric.buildActivity(QDGaodeInfoActivity.class, map).setup().get();
        assertEquals("Head office", info.simpleInfoView.getText().toString());
        assertEquals("1 Main Road", info.detailInfoView.getText().toString());
        assertEquals(31.23, info.latitude, 1e-9);
        // Robolectric's package manager has no map app installed, so the info screen shows the
        // install_map_app_first toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.install_map_app_first), ShadowToast.getTextOfLatestToast());
    }

    /** The page's share menu: WeChat answers as the SDK does with no WeChat app; a contact gets the link card on the stand-in. */
    @Test
    public void sharePageToWeChatAndContact() {
        QDWebActivity web = web("https://apps.example/h5");
        String share = "{\"url\":\"https://apps.example/news/1\",\"title\":\"Quarterly news\",\"intro\":\"What happened\"}";
        // startShareMenu shows a popup of share targets, read back as the application's latest
        // popup.
        bridge(web, "startShareMenu", share);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_share_wechat).performClick();
        // No matching app is installed, so the tv_share_wechat entry ends in the install_wechat
        // toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.install_wechat), ShadowToast.getTextOfLatestToast());

        // The menu is opened again for the contact entry.
        bridge(web, "startShareMenu", share);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_contact).performClick();
        Intent pick = shadowOf(web).getNextStartedActivity();
        // selectMode 1003 is the mode the share action starts the contact picker with; the reply
        // below carries one QDContact under contact.
        assertEquals(1003, pick.getIntExtra("selectMode", 0));
        QDContact bob = new QDContact();
        bob.setId("bob");
        bob.setName("Bob Li");
        // receiveResult hands the picker's answer to the web screen, as onActivityResult would.
        shadowOf(web).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("contact", bob));
        StandInState state = StandInHarness.server.getState();
        // The card reaches the server as a custom message pending for bob; the wait ends once one
        // is there.
        waitFor(() -> state.pending("bob").stream().anyMatch(m -> "custom".equals(m.type)));
        // The newest pending message is the card, taken from the end of the list.
        StandInState.Message card = state.pending("bob").get(state.pending("bob").size() - 1);
        assertEquals("alice", card.from);
        JsonObject data = card.content.getAsJsonObject().getAsJsonObject("data");
        assertEquals("Quarterly news", data.get("title").getAsString());
        // The card's data keeps the shared title, and the shared url under url_mobile.
        assertEquals("https://apps.example/news/1", data.get("url_mobile").getAsString());
    }

    /** A chat's office file opens in QDOnlineWebActivity at the address the WPS service gives, under its own name; a file it does not hold is refused. */
    @Test
    public void officeFilePreviewFromChat() throws Exception {
        // The chat screen is the context that starts the preview, which is why it is built first.
        Intent chatIntent = new Intent().putExtra("chatId", "bob").putExtra("chatName", "Bob Li").putExtra("chatAvatar", "");
        QDPersonChatActivity chat = Robolectric.buildActivity(QDPersonChatActivity.class, chatIntent).setup().get();
        // The upload helper of CloudMoreJobsTest stores the file on the server and returns its
        // record, whose gid identifies it.
        String gid = com.qd.teamwork.cloud.CloudMoreJobsTest.upload("plan.docx", new byte[]{1, 2}).getGid();
        QDMessage message = new QDMessage();
        message.setMsgId("file-msg-1");
        message.setSenderAccount("alice");
        message.setReceiverAccount("bob");
        message.setReceiverName("Bob Li");
        message.setFileInfo("{\"gid\":\"" + gid + "\",\"name\":\"plan.docx\",\"size\":2,\"url\":\"/upload/" + gid + "\"}");
        // A gid the server does not hold, x404, ends in a "file not found" toast and leaves no
        // record in WpsApi.
        ChatMessageViews.forwardPreviewFile(chat, message, "x404", 1);
        waitFor(() -> "file not found".equals(ShadowToast.getTextOfLatestToast()));
        // With the uploaded gid, the server records the document under the chat and the file name,
        // and the chat then starts the preview screen.
        ChatMessageViews.forwardPreviewFile(chat, message, gid, 1);
        WpsApi wps = WpsApi.of(StandInHarness.server.getState());
        // Each poll idles the main looper, so the preview start, once posted, runs before it is
        // looked for.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return shadowOf(chat).peekNextStartedActivity() != null; });
        assertEquals("bob", wps.docs.get(gid).chatId);
        assertEquals("plan.docx", wps.docs.get(gid).name);
        assertNull(wps.docs.get("x404"));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(QDOnlineWebActivity.class.getName(), intent.getComponent().getClassName());
        QDOnlineWebActivity preview = Robolectric.buildActivity(QDOnlineWebActivity.class, intent).setup().get();
        // The preview loads the server's office address for the gid and keeps the file's own name.
        assertTrue(shadowOf(preview.webView).getLastLoadedUrl().endsWith("/wps/office/" + gid));
        assertEquals("plan.docx", preview.fileName);
    }

    /** All apps (get_apps); checking one and saving stores the own app grid (set_custom_showcase) and hands it back. */
    @Test
    public void appListEditAndSave() {
        ArrayList<String> codes = new ArrayList<>();
        codes.add("mail");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDAppListActivity.class)
                .putExtra("orgId", "c1").putExtra("showcaseId", "showcase2").putStringArrayListExtra("customCodeList", codes);
        ActivityController<QDAppListActivity> controller = Robolectric.buildActivity(QDAppListActivity.class, intent).setup();
        QDAppListActivity screen = controller.get();
        RecyclerView recycler = screen.findViewById(R.id.recycler_view);
        // More than five items means the app list has arrived and been bound.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return recycler.getAdapter().getItemCount() > 5; });
        // The RecyclerView creates child views only once it is measured and laid out; 4000 px of
        // height leaves room for the rows.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        View report = null;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            // Rows of view type 0 carry a tv_name, and the one reading "Report" is the row to
            // check.
            if (recycler.getChildViewHolder(child).getItemViewType() == 0 && ((TextView) child.findViewById(R.id.tv_name)).getText().toString().equals("Report")) report = child;
        }
        report.performClick();
        // The title's right text saves the grid, and the screen finishes once the server has
        // stored it.
        screen.tvTitleRight.performClick();
        waitFor(() -> screen.isFinishing());
        // The stored list keeps mail first and appends the newly checked report.
        assertEquals(java.util.Arrays.asList("mail", "report"), work.customApps.get("alice"));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result hands the saved choice back in the info extra, which includes report.
        assertTrue(shadowOf(screen).getResultIntent().getStringExtra("info").contains("report"));
    }

    /** Self-service apps of the user's organisation (app_list), grouped. */
    @Test
    public void selfServiceApps() {
        QDSelfAppFragment fragment = QDSelfAppFragment.newInstance();
        host(fragment);
        // The organisation's self-service apps come to 14 adapter items once grouped, and the
        // title shows the name the test expects.
        waitFor(() -> fragment.adapter.getItemCount() == 14);
        assertEquals("Eldanix", fragment.titleBackText.getText().toString());
    }

    /** The handled screen's search (index 1) finds handled to-dos by title. */
    @Test
    public void handledTodoSearch() {
        // Two handled to-dos share the word "Call"; a third to-do, still pending, also contains
        // "client".
        work.addInbox("alice", "crm", 1, "Call client", "https://apps.example/call").status = 1;
        work.addInbox("alice", "crm", 1, "Call supplier", "https://apps.example/sup").status = 1;
        work.addInbox("alice", "crm", 1, "Call client again", "https://apps.example/call2");
        QDAppDealActivity deal = Robolectric.buildActivity(QDAppDealActivity.class).setup().get();
        // The view_search entry starts QDSearchInboxActivity from the handled screen.
        deal.findViewById(R.id.view_search).performClick();
        Intent intent = shadowOf(deal).getNextStartedActivity();
        assertEquals(QDSearchInboxActivity.class.getName(), intent.getComponent().getClassName());
        QDSearchInboxActivity search = Robolectric.buildActivity(QDSearchInboxActivity.class, intent).setup().get();
        search.searchInput.setText("client");
        // onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only handled to-dos match, so "client" finds "Call client" but not the pending "Call
        // client again".
        waitFor(() -> search.listView.getAdapter().getCount() == 1);
        assertEquals("Call client", title(search.listView, 0));
    }

    /** Picking a location: the nearby places of AMap's reverse geocode are listed; send hands the chosen one back. */
    @Test
    public void pickLocation() {
        QDGaodeLocationActivity screen = Robolectric.buildActivity(QDGaodeLocationActivity.class).setup().get();
        // RegeocodeAddress and PoiItem are built directly, with two places close to the same
        // point.
        RegeocodeAddress address = new RegeocodeAddress();
        address.setPois(java.util.Arrays.asList(
                new PoiItem("p1", new LatLonPoint(31.23, 121.47), "Head office", "1 Main Road"),
                new PoiItem("p2", new LatLonPoint(31.24, 121.48), "Canteen", "3 Main Road")));
        // what AMap's reverse geocode answers for the map centre (the AMap service is not stood in)
        screen.geocodeListener.onRegeocodeSearched(new RegeocodeResult(null, address), AMapException.CODE_AMAP_SUCCESS);
        // Each place in the geocode result becomes one row of the list.
        assertEquals(2, screen.poiListView.getAdapter().getCount());
        // Row 1 is the Canteen; send then returns it in the locationInfo extra.
        screen.poiListView.performItemClick(null, 1, 1);
        screen.tvTitleRight.performClick();
        assertTrue(screen.isFinishing());
        PoiItem chosen = shadowOf(screen).getResultIntent().getParcelableExtra("locationInfo");
        assertEquals("Canteen", chosen.getTitle());
    }
}
