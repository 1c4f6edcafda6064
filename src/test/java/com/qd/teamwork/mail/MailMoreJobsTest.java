package com.qd.teamwork.mail;

import static com.qd.teamwork.mail.MailJobsTest.waitMoving;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Result;
import com.eldanix.base.bean.QDMail;
import com.eldanix.base.database.QDMailDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.encrypt.QDAES256;
import com.google.gson.reflect.TypeToken;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.mail.adapter.QDMailEmailAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.mail.Flags;
import javax.mail.internet.MimeMessage;

import standin.mail.ImapIdShim;
import standin.server.MailMoreApi;
import unnamed.FilePaths;

/**
 * The mail list screen's local jobs (folders, unread filter, account switch, mark read, delete),
 * account management (add through the dialog, delete, reorder) and drafts, run
 * from the screens against the stand-in web API and an in-process GreenMail server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class MailMoreJobsTest {
    /**
     * Bob's mailbox, created on the mail server by MailJobsTest.startMail.
     */
    private static final String BOB = "bob@mail.example";
    /**
     * A second mailbox, added in setUp, so tests can switch between accounts, add them, delete
     * them and reorder them.
     */
    private static final String EVE = "eve@mail.example";
    private GreenMail greenMail;
    private ImapIdShim imap;

    @Before
    public void setUp() throws Exception {
        greenMail = MailJobsTest.startMail();
        greenMail.setUser(EVE, EVE, "evemail");
        // Accounts are saved with this shim's port as their IMAP port, so the app's reads go
        // through the shim and never straight to GreenMail.
        imap = new ImapIdShim(greenMail.getImap().getPort());
    }

    @After
    public void tearDown() throws Exception {
        MailJobsTest.stopMail(imap, greenMail);
    }

    /**
     * The mail is appended straight into the user's inbox through GreenMail's IMAP host manager,
     * not sent by SMTP. It is therefore on the server at once, with the chosen date and seen flag.
     */
    private void serverHolds(String user, String subject, long time, boolean seen) throws Exception {
        MailJobsTest.serverHolds(greenMail, user, subject, time, seen);
    }

    /**
     * The account points at loopback without SSL: the shim's port for IMAP and GreenMail's port
     * for SMTP.
     */
    private void addAccount(String email, String pwd) {
        MailJobsTest.saveAccount(email, pwd, imap.getPort(), greenMail.getSmtp().getPort());
    }

    /** The accounts the stand-in server lists, in its order. */
    private static List<QDMailEntity> serverMailboxes() {
        // Asks the web API for the mailbox list and blocks in waitFor until the callback fills the
        // Result. The JSON it holds is then parsed into entities.
        Result<String> listed = new Result<>();
        QDClient.getInstance().getWorkManager().getMailBoxList(listed);
        waitFor(listed::done);
        return QDGson.getGson().fromJson(listed.value, new TypeToken<List<QDMailEntity>>() {
        }.getType());
    }

    /**
     * Keeps the server's order, which the drawer and the sort test compare against.
     */
    private static List<String> serverAccounts() {
        List<String> emails = new ArrayList<>();
        for (QDMailEntity e : serverMailboxes()) emails.add(e.getEmail());
        return emails;
    }

    /** Bob's account saved on the server and known to the mail screens, as the mail list leaves it. */
    private void bobAccountKnown() {
        // The account is saved first, so the list read back from the server already holds it.
        addAccount(BOB, "bobmail");
        // Loads the account list into QDMailUtils as the list screen would, so a send screen
        // opened without a list screen can find the account.
        QDMailUtils.getInstance().setMailList(new ArrayList<>(serverMailboxes()));
    }

    /**
     * Inserts a row directly into the local database, with no server copy behind it.
     */
    private static void localMail(String id, String email, int type, String title) {
        QDMail mail = new QDMail();
        mail.setId(id);
        mail.setEmail(email);
        mail.setType(type);
        mail.setTitle(title);
        // Marked read and dated one hour back (3,600,000 ms), so the row adds nothing to unread
        // counts.
        mail.setReadFlag(1);
        mail.setSendTime(System.currentTimeMillis() - 3_600_000L);
        QDMailDao.getInstance().insertMail(mail);
    }

    /** Lets the debounce of the click listeners pass. */
    private static void pause() {
        // Moves the main looper's clock 600 ms ahead and runs whatever falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Titles in adapter order, which is the order the list shows from top to bottom.
     */
    private static List<String> shown(QDMailListActivity screen) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < screen.adapter.getCount(); i++) titles.add(screen.adapter.getItem(i).getTitle());
        return titles;
    }

    /**
     * Reads the local database rather than the screen, so a check holds even for a folder that is
     * not shown. In these tests type 0 is the inbox, 2 the drafts, 3 the recycle folder and 1 sent
     * mail.
     */
    private static List<String> titles(String email, int type) {
        List<String> titles = new ArrayList<>();
        for (QDMail m : QDMailDao.getInstance().getMailListWithEmailAndType(email, type)) titles.add(m.getTitle());
        return titles;
    }

    /** Bob's inbox holds two unread mails ("first", then "second" a minute older); his account's list shows them. */
    private QDMailListActivity twoUnreadListed() throws Exception {
        // "first" is dated now and "second" 60,000 ms earlier, so a newest-first list shows
        // "first" on row 0 and "second" on row 1.
        long now = System.currentTimeMillis();
        serverHolds(BOB, "first", now, false);
        serverHolds(BOB, "second", now - 60_000, false);
        // The account is saved after both mails are on the server, so the screen's first read
        // already finds them.
        addAccount(BOB, "bobmail");
        return openList(2);
    }

    /**
     * setup() runs the activity through create, start, resume and visible. waitMoving then
     * advances the clock until the refresh has filled the adapter.
     */
    private static QDMailListActivity openList(int mails) {
        QDMailListActivity screen = Robolectric.buildActivity(QDMailListActivity.class).setup().get();
        // This waits on an exact count. With 0 it can return before any load has happened, so
        // callers that pass 0 also wait for the refresh to end.
        waitMoving(() -> screen.adapter.getCount() == mails);
        return screen;
    }

    /** Picks a folder from the title popup (ids of view_popup_mail). */
    private static void folder(QDMailListActivity screen, int viewId) {
        // Pauses first, so this click is not dropped as too close to an earlier one.
        pause();
        screen.tvTitleName.performClick();
        // Tapping the title shows the folder popup, and it is the latest PopupWindow the
        // application recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(viewId).performClick();
    }

    /** Button index of the swipe menu of a list row (the row's second child is its menu). */
    private static void swipeMenu(ListView list, int position, int index) {
        // getView with a null convertView builds a fresh row bound to that position. Clicking a
        // menu child acts on the mail at that position: swipeMenu(list, 1, 1) presses the second
        // button of row 1.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
    }

    /** The unread toggle and drawer entries filter, the drawer switches account, the title popup switches folder. */
    @Test
    public void foldersUnreadFilterAndAccountSwitch() throws Exception {
        // Three inbox mails, bob read 60 s ago, bob unread now and eve unread 30 s ago. The
        // combined inbox sorts them newest first.
        long now = System.currentTimeMillis();
        serverHolds(BOB, "bob read", now - 60_000, true);
        serverHolds(BOB, "bob unread", now, false);
        serverHolds(EVE, "eve unread", now - 30_000, false);
        addAccount(BOB, "bobmail");
        addAccount(EVE, "evemail");
        // The draft is type 2, so it stays out of the inbox count of 3 that openList waits for.
        localMail("draft-1", BOB, 2, "my draft");
        QDMailListActivity screen = openList(3);
        assertEquals(Arrays.asList("bob unread", "eve unread", "bob read"), shown(screen));
        // The drawer lists the accounts in the same order as the server.
        assertEquals(serverAccounts(), Arrays.asList(screen.accountAdapter.getItem(0).getEmail(),
                screen.accountAdapter.getItem(1).getEmail()));

        // The unread toggle hides "bob read"; a second tap restores all three.
        screen.tvUnreadCount.performClick();
        assertEquals(Arrays.asList("bob unread", "eve unread"), shown(screen));
        screen.tvUnreadCount.performClick();
        assertEquals(3, screen.adapter.getCount());
        // The drawer's unread entry filters the same way and titles the list with all_unread; its
        // inbox entry brings back all three.
        screen.viewUnread.performClick();
        assertEquals(2, screen.adapter.getCount());
        assertEquals(screen.getString(R.string.all_unread), screen.tvTitleName.getText().toString());
        screen.viewInbox.performClick();
        assertEquals(3, screen.adapter.getCount());

        // Choosing drawer row 1 (eve) shows only her mail and puts her address in the status line.
        screen.sortListView.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("eve unread"), shown(screen));
        assertEquals(EVE, screen.tvTitleStatus.getText().toString());
        // The two drawer clicks would otherwise come too close together.
        pause();
        screen.sortListView.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("bob unread", "bob read"), shown(screen));
        // For bob's inbox the title carries "1", matching his one unread mail.
        assertEquals(screen.getString(R.string.mail_inbox, "1"), screen.tvTitleName.getText().toString());

        // The draft folder sets type to 2 and shows only the local draft. Its title carries the
        // count 1.
        folder(screen, R.id.view_draft);
        assertEquals(2, screen.type);
        assertEquals(Arrays.asList("my draft"), shown(screen));
        assertEquals(screen.getString(R.string.mail_draft, "1"), screen.tvTitleName.getText().toString());
        // The recycle folder starts empty, and its title has no count.
        folder(screen, R.id.view_recycler);
        assertEquals(0, screen.adapter.getCount());
        assertEquals(screen.getString(R.string.mail_recycler), screen.tvTitleName.getText().toString());
    }

    /** A tapped mail opens the detail screen (marked read there; its delete icon moves it to recycle); the search icon opens search. */
    @Test
    public void tapOpensDetailAndSearch() throws Exception {
        serverHolds(BOB, "hello", System.currentTimeMillis(), false);
        addAccount(BOB, "bobmail");
        QDMailListActivity screen = openList(1);
        // Tapping row 0 starts the detail screen for a result, passing the row position 0 as
        // "index".
        screen.listView.performItemClick(null, 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(QDMailDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("index", -1));

        // Built from the same intent, the detail screen resolves the tapped mail.
        QDMailDetailActivity detail = Robolectric.buildActivity(QDMailDetailActivity.class, opened).setup().get();
        assertEquals("hello", detail.mail.getTitle());
        // Opening the detail sets the local row's read flag to 1.
        assertEquals(1, QDMailDao.getInstance().getMailListWithEmailAndType(BOB, 0).get(0).getReadFlag());
        // The title's right icon deletes the mail and finishes the detail screen.
        detail.ivTitleRight.performClick();
        assertTrue(detail.isFinishing());
        // Delivers the detail's result intent to the list as its onActivityResult, which removes
        // the row from the list.
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(0, screen.adapter.getCount());
        // Locally the mail is now type 3. The server inbox still holds 1 message, so the move
        // touches only the local database.
        assertEquals(Arrays.asList("hello"), titles(BOB, 3));
        assertEquals(1, greenMail.getManagers().getImapHostManager()
                .getInbox(greenMail.getManagers().getUserManager().getUser(BOB)).getMessageCount());

        // The function icon in the title opens the search screen.
        screen.ivTitleFunc.performClick();
        assertEquals(QDMailSearchActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Swipe "read" marks a mail read, swipe delete moves the swiped mail to recycle (even if a refresh shifts the rows before the confirm), delete there removes it for good. */
    @Test
    public void swipeMarkReadAndDelete() throws Exception {
        QDMailListActivity screen = twoUnreadListed();
        // Selects bob's account in the drawer, so the list holds only his two mails.
        screen.sortListView.performItemClick(null, 0, 0);

        // Button 0 of row 0 marks "first" read. The unread count drops from 2 to 1, and one unread
        // type 0 row is left in the database.
        swipeMenu(screen.listView, 0, 0);
        assertEquals(screen.getString(R.string.mail_unread_count, "1"), screen.tvUnreadCount.getText().toString());
        assertEquals(1, QDMailDao.getInstance().getUnreadMailListWithEmailAndType(BOB, 0).size());

        // a pull-down brings a newer mail to the top while the delete confirmation is open
        serverHolds(BOB, "newest", System.currentTimeMillis() + 60_000, false);
        // autoRefresh starts the pull-down, but it only moves forward while the looper clock runs.
        screen.refreshLayout.autoRefresh();
        // Button 1 of row 1 is delete. Pressed while "second" is still on row 1, it opens the
        // confirmation before the refresh finishes.
        swipeMenu(screen.listView, 1, 1);
        assertTrue(screen.getWarnDialog().isShowing());
        // Waits for the refresh to end with "newest" on top, so "second" now sits on row 2 and
        // "first" on row 1.
        waitMoving(() -> shown(screen).size() == 3 && !screen.refreshLayout.isRefreshing());
        assertEquals(Arrays.asList("newest", "first", "second"), shown(screen));
        // The confirm removes "second", the swiped mail, and not "first", which now holds the
        // swiped position.
        screen.getWarnDialog().sureView.performClick();
        assertEquals(Arrays.asList("newest", "first"), shown(screen));
        assertEquals(Arrays.asList("second"), titles(BOB, 3));

        // In the recycle folder, button 0 of a row deletes for good and asks with the
        // mail_del_completely_warn text.
        folder(screen, R.id.view_recycler);
        assertEquals(Arrays.asList("second"), shown(screen));
        swipeMenu(screen.listView, 0, 0);
        assertEquals(screen.getString(R.string.mail_del_completely_warn), screen.getWarnDialog().contentView.getText().toString());
        screen.getWarnDialog().sureView.performClick();
        // After the confirm no type 3 rows are left, and the inbox rows are unchanged.
        assertEquals(0, screen.adapter.getCount());
        assertEquals(0, titles(BOB, 3).size());
        assertEquals(Arrays.asList("newest", "first"), titles(BOB, 0));
    }

    /** Multi-select (long press) marks the selection read, then moves it to recycle. */
    @Test
    public void multiSelectReadAndDelete() throws Exception {
        QDMailListActivity screen = twoUnreadListed();
        // A long press on row 0 enters multi-select and shows the bottom bar.
        screen.listView.getOnItemLongClickListener().onItemLongClick(screen.listView, null, 0, 0);
        assertEquals(View.VISIBLE, screen.layoutBottom.getVisibility());
        // A tap while in multi-select adds row 1 to the selection. "Read" then marks both, closes
        // the bar and leaves no unread inbox rows.
        screen.listView.performItemClick(null, 1, 1);
        screen.tvRead.performClick();
        assertEquals(View.GONE, screen.layoutBottom.getVisibility());
        assertEquals(0, QDMailDao.getInstance().getUnreadMailListWithEmailAndType(BOB, 0).size());

        // A new long press selects only row 1 ("second"). Delete with confirm moves that mail to
        // type 3 and leaves "first" listed.
        screen.listView.getOnItemLongClickListener().onItemLongClick(screen.listView, null, 1, 1);
        screen.ivDel.performClick();
        screen.getWarnDialog().sureView.performClick();
        assertEquals(Arrays.asList("first"), shown(screen));
        assertEquals(Arrays.asList("second"), titles(BOB, 3));
    }

    /** "add account" opens the dialog; its account reaches the server, joins the drawer, and its mail comes on refresh. */
    @Test
    public void addAccountThroughDialog() throws Exception {
        // The mail is on the server before any account exists, so the first load finds nothing.
        // Hence openList(0), followed by a wait for the refresh to end.
        serverHolds(BOB, "welcome", System.currentTimeMillis(), false);
        QDMailListActivity screen = openList(0);
        waitMoving(() -> !screen.refreshLayout.isRefreshing());
        screen.viewAddAccount.performClick();
        // The dialog is found by the tag it is shown under.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("QDMailDialogFragment");
        assertNotNull(dialog);
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.et_email)).setText(BOB);
        // With only the email filled, OK shows the mail_account_empty toast and saves nothing.
        view.findViewById(R.id.tv_sure).performClick();
        assertEquals(screen.getString(R.string.mail_account_empty), ShadowToast.getTextOfLatestToast());
        // A complete form saves the account through the web API. The drawer gains it, the server
        // lists it, and the compose icon becomes visible.
        submitAccount(view, BOB, "bobmail");
        waitMoving(() -> screen.accountAdapter.getCount() == 1);
        assertEquals(BOB, screen.accountAdapter.getItem(0).getEmail());
        assertEquals(Arrays.asList(BOB), serverAccounts());
        assertEquals(View.VISIBLE, screen.ivCreate.getVisibility());

        // The new account's mail appears only after a pull-down reads it.
        screen.refreshLayout.autoRefresh();
        waitMoving(() -> screen.adapter.getCount() == 1);
        assertEquals("welcome", screen.adapter.getItem(0).getTitle());
    }

    /** Fills the add-account dialog for a loopback account and presses its OK. */
    private void submitAccount(View view, String email, String pwd) {
        ((EditText) view.findViewById(R.id.et_email)).setText(email);
        ((EditText) view.findViewById(R.id.et_pwd)).setText(pwd);
        ((EditText) view.findViewById(R.id.et_recv_server)).setText("127.0.0.1");
        ((EditText) view.findViewById(R.id.et_recv_port)).setText(String.valueOf(imap.getPort()));
        ((CheckBox) view.findViewById(R.id.cb_recv_ssl)).setChecked(false);
        ((EditText) view.findViewById(R.id.et_send_server)).setText("127.0.0.1");
        ((EditText) view.findViewById(R.id.et_send_port)).setText(String.valueOf(greenMail.getSmtp().getPort()));
        // Every field is set before OK: the shim's port for receiving and GreenMail's SMTP port
        // for sending, both without SSL because the loopback servers speak plain IMAP and SMTP.
        view.findViewById(R.id.tv_sure).performClick();
    }

    /** An account added while the refresh's read is still running ends that refresh; the next pull-down reads both inboxes. */
    @Test
    public void accountAddedDuringRefresh() throws Exception {
        long now = System.currentTimeMillis();
        serverHolds(BOB, "for bob", now, false);
        // Eve's mail is 1 s older, so a combined list shows bob's first.
        serverHolds(EVE, "for eve", now - 1_000, false);
        addAccount(BOB, "bobmail");
        // the read pool's three threads are busy, so the refresh's read of Bob's inbox waits
        CountDownLatch busy = new CountDownLatch(1);
        // The singleton is obtained before its static executorService is used.
        QDMailUtils.getInstance();
        // Each task holds a pool thread by blocking on the latch until it is counted down.
        for (int i = 0; i < 3; i++) QDMailUtils.executorService.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        // The finally block releases the blocked threads even when an assertion fails, so teardown
        // does not leave them waiting.
        try {
            QDMailListActivity screen = Robolectric.buildActivity(QDMailListActivity.class).setup().get();
            waitMoving(() -> screen.accountAdapter.getCount() == 1);
            // The refresh keeps spinning, because its read of bob's inbox is queued behind the
            // blocked tasks.
            assertTrue(screen.refreshLayout.isRefreshing());
            screen.viewAddAccount.performClick();
            DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("QDMailDialogFragment");
            submitAccount(dialog.getView(), EVE, "evemail");
            // Eve is added and joins the drawer while the refresh is still running.
            waitMoving(() -> screen.accountAdapter.getCount() == 2);
            // Releasing the pool lets the queued read run. The refresh ends with only bob's mail,
            // since only his account was read.
            busy.countDown();
            waitMoving(() -> !screen.refreshLayout.isRefreshing());
            assertEquals(Arrays.asList("for bob"), shown(screen));

            // The next pull-down reads both inboxes and lists the mails newest first.
            screen.refreshLayout.autoRefresh();
            waitMoving(() -> shown(screen).size() == 2 && !screen.refreshLayout.isRefreshing());
            assertEquals(Arrays.asList("for bob", "for eve"), shown(screen));
        } finally {
            busy.countDown();
        }
    }

    /** A long press on an account deletes it on the server and purges its local mail and folder. */
    @Test
    public void deleteAccountByLongPress() throws Exception {
        long now = System.currentTimeMillis();
        serverHolds(BOB, "for bob", now, false);
        serverHolds(EVE, "for eve", now - 1_000, false);
        addAccount(BOB, "bobmail");
        addAccount(EVE, "evemail");
        QDMailListActivity screen = openList(2);
        // The account's local folder is MAIL_PATH plus the address. It is created here so its
        // removal can be checked. mkdirs returns false when the folder already exists, so
        // isDirectory is accepted too.
        File eveDir = new File(FilePaths.MAIL_PATH + EVE);
        assertTrue(eveDir.mkdirs() || eveDir.isDirectory());

        // A long press on drawer row 1 (eve) asks with del_mail_warn; the confirm deletes her
        // account.
        screen.sortListView.getOnItemLongClickListener().onItemLongClick(screen.sortListView, null, 1, 1);
        assertEquals(screen.getString(R.string.del_mail_warn), screen.getWarnDialog().contentView.getText().toString());
        screen.getWarnDialog().sureView.performClick();
        // Afterwards the server lists only bob, eve's local inbox rows and folder are gone, and
        // only bob's mail is shown.
        waitMoving(() -> screen.accountAdapter.getCount() == 1);
        assertEquals(BOB, screen.accountAdapter.getItem(0).getEmail());
        assertEquals(Arrays.asList(BOB), serverAccounts());
        assertEquals(Arrays.asList("for bob"), shown(screen));
        assertEquals(0, titles(EVE, 0).size());
        assertFalse(eveDir.exists());
    }

    /** In edit mode an account dragged by its handle moves; "done" sends the new order to the server. */
    @Test
    public void sortAccounts() throws Exception {
        addAccount(BOB, "bobmail");
        addAccount(EVE, "evemail");
        QDMailListActivity screen = openList(0);
        // There is no mail to wait on, so this waits for both accounts and for the refresh to end.
        waitMoving(() -> screen.accountAdapter.getCount() == 2 && !screen.refreshLayout.isRefreshing());
        // The title's right icon opens the account drawer on the END side.
        screen.ivTitleRight.performClick();
        // the drawer slides in as the window draws frames; Robolectric draws none by itself
        View decor = screen.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // Up to 60 steps of 20 ms of looper time (1.2 s), each drawing the decor view into a
        // bitmap canvas, stop as soon as the drawer is open.
        for (int i = 0; i < 60 && !screen.drawerLayout.isDrawerOpen(android.view.Gravity.END); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
        assertTrue(screen.drawerLayout.isDrawerOpen(android.view.Gravity.END));
        View arrow = screen.viewMailAccount.findViewById(R.id.iv_arrow);
        View done = screen.viewMailAccount.findViewById(R.id.tv_func);
        // The arrow switches the drawer into edit mode, shows "done", and reveals the drag handles
        // once the idle has laid out the rows.
        arrow.performClick();
        assertEquals(View.VISIBLE, done.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // drag eve's row by its handle up onto bob's row
        ListView accounts = screen.sortListView;
        View eveRow = accounts.getChildAt(1);
        View handle = eveRow.findViewById(R.id.drag_handle);
        assertTrue(handle.isShown());
        // x is the handle's center in list coordinates. The drag runs from the center of eve's row
        // to the center of bob's row.
        float x = eveRow.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float fromY = eveRow.getTop() + eveRow.getHeight() / 2f;
        float toY = accounts.getChildAt(0).getTop() + accounts.getChildAt(0).getHeight() / 2f;
        // Down, move and up at event times 0, 10 and 20 ms make one drag that drops eve onto row
        // 0.
        accounts.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, fromY, 0));
        accounts.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x, toY, 0));
        accounts.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x, toY, 0));
        // "done" reorders the adapter at once, but the server update is asynchronous, so waitFor
        // polls the server list until eve comes first.
        done.performClick();
        assertEquals(EVE, screen.accountAdapter.getItem(0).getEmail());
        waitFor(() -> serverAccounts().get(0).equals(EVE));
        assertEquals(Arrays.asList(EVE, BOB), serverAccounts());
    }

    /**
     * Stops short of making the window visible, as MailJobsTest's send screen does.
     */
    private QDMailSendActivity openSend(Intent intent) {
        return Robolectric.buildActivity(QDMailSendActivity.class, intent).create().start().postCreate(null).resume().get();
    }

    /** Back with content saves a draft; the list's draft folder reopens it filled in (its recipient shown as a chip), and it then sends. */
    @Test
    public void draftSavedReopenedAndSent() throws Exception {
        addAccount(BOB, "bobmail");
        // The list screen stays open with bob loaded, so it can show the draft folder later.
        QDMailListActivity list = openList(0);
        waitMoving(() -> list.accountAdapter.getCount() == 1 && !list.refreshLayout.isRefreshing());

        QDMailSendActivity compose = openSend(new Intent().putExtra("email", BOB));
        compose.etReceiver.setText("dave@mail.example");
        // Calls the receiver's focus-change listener as if the field had lost focus, since
        // Robolectric moves no focus here by itself.
        compose.etReceiver.getOnFocusChangeListener().onFocusChange(compose.etReceiver, false);
        compose.etSubject.setText("Draft subject");
        compose.etContent.setHtml("<p>draft body</p>");
        // 900 ms of looper time lets the screen's delayed work on the typed fields run before
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // Back with content opens the bottom dialog, and its third item (index 2) saves the draft
        // and finishes the screen.
        compose.onBackPressed();
        assertTrue(compose.bottomDialog.showing);
        compose.bottomDialog.itemContainer.getChildAt(2).performClick();
        assertTrue(compose.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        QDMail draft = QDMailDao.getInstance().getMailListWithEmailAndType(BOB, 2).get(0);
        assertEquals("Draft subject", draft.getTitle());
        // The stored receiver repeats the address on both sides of "=".
        assertEquals("dave@mail.example=dave@mail.example", draft.getReceiveTo());

        // Bob is selected and the draft folder opened, and tapping the draft starts the send
        // screen for a result.
        list.sortListView.performItemClick(null, 0, 0);
        folder(list, R.id.view_draft);
        assertEquals(Arrays.asList("Draft subject"), shown(list));
        list.listView.performItemClick(null, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(QDMailSendActivity.class.getName(), opened.getComponent().getClassName());

        // The reopened screen refills the subject, the toList, one receiver chip and the body.
        QDMailSendActivity reopened = openSend(opened);
        assertEquals("Draft subject", reopened.etSubject.getText().toString());
        assertEquals(Arrays.asList("dave@mail.example"), reopened.toList);
        assertEquals(1, reopened.flReceiver.getChildCount());
        assertEquals("dave@mail.example", ((TextView) reopened.flReceiver.getChildAt(0).findViewById(R.id.tv_info)).getText().toString());
        assertTrue(reopened.etContent.getHtml().contains("draft body"));
        // Sending delivers the mail to the server, turns the same row (same id) into type 1, and
        // leaves no drafts.
        reopened.tvTitleRight.performClick();
        assertTrue(greenMail.waitForIncomingEmail(5_000, 1));
        assertEquals("Draft subject", greenMail.getReceivedMessagesForDomain("dave@mail.example")[0].getSubject());
        waitMoving(() -> QDMailDao.getInstance().getMailListWithEmailAndType(BOB, 1).size() == 1);
        assertEquals(draft.getId(), QDMailDao.getInstance().getMailListWithEmailAndType(BOB, 1).get(0).getId());
        assertEquals(0, titles(BOB, 2).size());
    }

    /** An empty recipient is refused where the send screen checks it: nothing is stored or sent. */
    @Test
    public void emptyRecipientRefused() throws Exception {
        // With no recipient, send shows enter_mail_to_first and keeps the screen open. No type 4
        // row is written, and after 500 ms the server has received nothing.
        bobAccountKnown();
        QDMailSendActivity compose = openSend(new Intent().putExtra("email", BOB));
        compose.etSubject.setText("No one");
        compose.tvTitleRight.performClick();
        assertEquals(compose.getString(R.string.enter_mail_to_first), ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());
        assertEquals(0, QDMailDao.getInstance().getMailListWithEmailAndType(BOB, 4).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    /** Typing an address suggests users from the web API; a picked file is attached; the mail arrives with both. */
    @Test
    public void composeWithSuggestionAndAttachment() throws Exception {
        bobAccountKnown();
        QDMailSendActivity compose = openSend(new Intent().putExtra("email", BOB));
        // After 900 ms the typed "dave" has gone to the web API, and the screen waits until the
        // suggestion popup is shown.
        compose.etReceiver.setText("dave");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        waitMoving(() -> compose.window != null && compose.window.isShowing());
        ListView suggestions = compose.window.getContentView().findViewById(R.id.lv_list);
        assertEquals("dave@eldanix.test", ((QDMailEmailAdapter) suggestions.getAdapter()).getItem(0).get("email").getAsString());
        // Picking row 0 adds that user as a receiver and closes the popup.
        suggestions.performItemClick(null, 0, 0);
        assertEquals("dave@eldanix.test", compose.receiverUserList.get(0).getEmail());
        assertFalse(compose.window.isShowing());

        File file = File.createTempFile("plan", ".txt");
        java.nio.file.Files.write(file.toPath(), "attached plan".getBytes("UTF-8"));
        // The file icon shows the attach options. Its first child opens the file picker for a
        // result with request code 104.
        compose.ivFile.performClick();
        assertEquals(View.VISIBLE, compose.layoutContainer.getVisibility());
        compose.layoutContainer.getChildAt(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(104, pick.requestCode);
        com.qd.teamwork.activity.QDFilesActivity files = Robolectric.buildActivity(
                com.qd.teamwork.activity.QDFilesActivity.class, pick.intent).setup().get();
        // The files screen hands the chosen file back. Delivering its result intent to the compose
        // screen puts the absolute path in fileList.
        files.handleResult(file);
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        assertEquals(Arrays.asList(file.getAbsolutePath()), compose.fileList);

        compose.etSubject.setText("The plan");
        compose.etContent.setHtml("<p>see the <i>plan</i></p>");
        compose.tvTitleRight.performClick();
        // The mail arrives with the HTML body and the file as its first attachment.
        MimeMessage got = MailJobsTest.receivedMail(greenMail, "dave@eldanix.test", "The plan", "<i>plan</i>");
        MailJobsTest.assertAttached(got, "dave@eldanix.test", file);
    }

    /** The background check of SignService finds new unread mail and sends the new-mail card; the list screen pauses it. */
    @Test
    public void backgroundCheckNotifies() throws Exception {
        serverHolds(BOB, "new one", System.currentTimeMillis(), false);
        addAccount(BOB, "bobmail");
        MailMoreApi cards = MailMoreApi.of(StandInHarness.server.getState());
        // Creates the service and starts it with flags 0 and start id 1.
        org.robolectric.android.controller.ServiceController<com.qd.teamwork.service.SignService> service =
                Robolectric.buildService(com.qd.teamwork.service.SignService.class).create().startCommand(0, 1);
        try {
            // the service's first check runs 10 s after it starts
            long end = System.currentTimeMillis() + 25_000;
            while (cards.formViews.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // One card: it refers to addon_email, goes to the logged-in user, lists "new one" in
            // its body and has a fixed footer title.
            assertEquals(1, cards.formViews.size());
            com.google.gson.JsonObject card = cards.formViews.get(0);
            assertEquals("addon_email", card.getAsJsonObject("refer").get("id").getAsString());
            assertEquals(com.eldanix.base.model.QDLoginInfo.getInstance().getUserId(),
                    card.getAsJsonArray("recver").get(0).getAsJsonObject().get("id").getAsString());
            com.google.gson.JsonObject extdata = card.getAsJsonObject("extdata");
            assertEquals("new one", extdata.getAsJsonArray("body").get(0).getAsJsonObject().get("title").getAsString());
            assertEquals("查看详情", extdata.getAsJsonObject("footer").get("title").getAsString());
            // the card as the app chat shows it (the stand-in keeps it undelivered): a tap opens the mailbox by its link
            com.eldanix.base.bean.QDMessage message = new com.eldanix.base.bean.QDMessage();
            message.setMsgId("mail-card");
            message.setCtype(com.eldanix.base.bean.QDMessage.CTYPE_APP);
            message.setSenderAccount("addon_email");
            message.setType(com.eldanix.base.bean.QDMessage.MSG_TYPE_CUSTOM);
            message.setExtData(extdata.toString());
            message.setCreateTime(System.currentTimeMillis());
            com.eldanix.base.database.QDMessageDao.getInstance().insertMessage(message);
            // The chat for addon_email shows that card, and tapping row 0 starts its link. The
            // package manager resolves the link to the mail list screen.
            Intent chatIntent = new Intent().putExtra("chatId", "addon_email").putExtra("chatName", "Mail");
            com.qd.teamwork.activity.QDAppChatActivity chat = Robolectric.buildActivity(com.qd.teamwork.activity.QDAppChatActivity.class, chatIntent).setup().get();
            ListView rows = chat.findViewById(R.id.lv_list);
            rows.getAdapter().getView(0, null, rows).performClick();
            Intent link = shadowOf(chat).getNextStartedActivity();
            assertEquals(QDMailListActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

            // While the list screen is alive, the service's mailExecutor is null. Destroying the
            // screen brings it back.
            org.robolectric.android.controller.ActivityController<QDMailListActivity> list =
                    Robolectric.buildActivity(QDMailListActivity.class).setup();
            assertTrue(service.get().mailExecutor == null);
            list.pause().stop().destroy();
            assertNotNull(service.get().mailExecutor);
        } finally {
            // Destroys the service in finally, so it does not outlive the test.
            service.destroy();
        }
    }
}
