package com.qd.teamwork.mail;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.content.Intent;
import android.os.Message;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Result;
import com.eldanix.base.bean.QDMail;
import com.eldanix.base.database.QDMailBoxDao;
import com.eldanix.base.database.QDMailDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.encrypt.QDAES256;
import com.google.gson.reflect.TypeToken;
import com.icegreen.greenmail.store.FolderException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.qd.teamwork.StandInApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Flags;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import standin.mail.ImapIdShim;

/**
 * The mail jobs against the stand-in web API (mail accounts) and an in-process mail
 * server (GreenMail IMAP + SMTP on loopback, behind ImapIdShim for the IMAP ID command).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class MailJobsTest {
    private static final String BOB = "bob@mail.example";
    private GreenMail greenMail;
    private ImapIdShim imap;
    private final List<Message> results = new ArrayList<>();
    /**
     * Results arrive on the main looper; each test reads only results.get(0) after clearing the
     * list.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, so a copy is kept; storing
            // msg itself would leave its what, arg1 and obj reset.
            results.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        greenMail = startMail();
        imap = new ImapIdShim(greenMail.getImap().getPort());
    }

    /** Starts the stand-in with alice logged in and a mail server (IMAP + SMTP) holding bob's mailbox. */
    static GreenMail startMail() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        // Port 0 with dynamicPort lets each server take a free loopback port, so runs never clash
        // over fixed mail ports.
        GreenMail greenMail = new GreenMail(new ServerSetup[]{new ServerSetup(0, "127.0.0.1", "imap").dynamicPort(),
                new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort()});
        greenMail.start();
        // Email, login and password; the tests log in with the address and "bobmail".
        greenMail.setUser(BOB, BOB, "bobmail");
        return greenMail;
    }

    @After
    public void tearDown() throws Exception {
        stopMail(imap, greenMail);
    }

    static void stopMail(ImapIdShim imap, GreenMail greenMail) throws Exception {
        // QDMailUtils is a singleton that outlives the test, so it is reset first, before the
        // servers it talks to go away.
        QDMailUtils.getInstance().reset();
        // The shim forwards to GreenMail's IMAP port, so it closes before the server stops.
        imap.close();
        greenMail.stop();
        StandInHarness.stop();
    }

    /** Puts a mail into bob's inbox on the server, received and sent at the given time. */
    private void serverHolds(String subject, long time, boolean seen) throws FolderException {
        serverHolds(greenMail, BOB, subject, time, seen);
    }

    /** Puts a mail into the user's inbox on the server, received and sent at the given time. */
    static void serverHolds(GreenMail greenMail, String user, String subject, long time, boolean seen) throws FolderException {
        MimeMessage msg = GreenMailUtil.createTextEmail(user, "carol@mail.example", subject, "body of " + subject,
                greenMail.getSmtp().getServerSetup());
        try {
            // saveChanges rewrites the headers, so the Date header carries the given time and not
            // the creation time.
            msg.setSentDate(new Date(time));
            msg.saveChanges();
        } catch (Exception e) {
            // Only FolderException is declared, so mail API errors leave unchecked.
            throw new IllegalStateException(e);
        }
        // The append sets the internal (received) date to the same time, so both dates the client
        // may sort or search by agree.
        greenMail.getManagers().getImapHostManager().getInbox(greenMail.getManagers().getUserManager().getUser(user))
                .appendMessage(msg, seen ? new Flags(Flags.Flag.SEEN) : new Flags(), new Date(time));
    }

    /** Save an account through the web API (its IMAP/SMTP on the loopback mail server); the list returns it. */
    private QDMailEntity addAccount(String pwd) {
        // IMAP goes to the shim's port so the client's ID command is answered; SMTP goes straight
        // to GreenMail.
        saveAccount(BOB, pwd, imap.getPort(), greenMail.getSmtp().getPort());
        Result<String> listed = new Result<>();
        QDClient.getInstance().getWorkManager().getMailBoxList(listed);
        waitFor(listed::done);
        List<QDMailEntity> list = QDGson.getGson().fromJson(listed.value, new TypeToken<List<QDMailEntity>>() {
        }.getType());
        // Each test saves at most one account through this helper, so the list must hold exactly
        // that one.
        assertEquals(1, list.size());
        return list.get(0);
    }

    /** Saves a mail account through the web API, its IMAP/SMTP on the loopback ports given. */
    static void saveAccount(String email, String pwd, int imapPort, int smtpPort) {
        Map<String, Object> data = new HashMap<>();
        data.put("email", email);
        // Stored encrypted; read() turns it back with decryptPwdToString before logging in.
        data.put("emailPwd", QDAES256.encryptPwd(pwd));
        data.put("recvServerType", "imap");
        data.put("recvServer", "127.0.0.1");
        data.put("recvPort", imapPort);
        // The loopback servers speak plain IMAP and SMTP, so both SSL flags stay 0.
        data.put("recvIsSsl", 0);
        data.put("sendServer", "127.0.0.1");
        data.put("sendPort", smtpPort);
        data.put("sendIsSsl", 0);
        Result<String> saved = new Result<>();
        QDClient.getInstance().getWorkManager().saveEmailAccount(data, saved);
        waitFor(saved::done);
    }

    private Message read(QDMailEntity e, long loadTime) {
        // Cleared first so results.get(0) is this read's reply and not an earlier one.
        results.clear();
        // The account goes into the map under its address before the read that names it by that
        // address.
        QDMailUtils.getInstance().addMailMap(e.getEmail(), e);
        // A loadTime of -1 is the first read or a refresh; a stored load time asks for the older
        // mails.
        QDMailUtils.getInstance().readMail(e.getEmail(), QDAES256.decryptPwdToString(e.getEmailPwd()), e.getRecvServer(),
                e.getRecvPort() + "", e.getRecvIsSsl() == 1, "imap".equals(e.getRecvServerType()), loadTime, handler);
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    private static List<String> titles(int type) {
        List<String> titles = new ArrayList<>();
        for (QDMail m : QDMailDao.getInstance().getMailListWithEmailAndType(BOB, type)) titles.add(m.getTitle());
        return titles;
    }

    /** The first read takes the 10 newest mails the server holds, load more the older ones, refresh the new ones. */
    @Test
    public void mailboxReadLoadMoreAndRefresh() throws Exception {
        // Example: base is 20 minutes ago, so m3 lands at base+3 min and m12 at base+12 min, all
        // in the past.
        long base = System.currentTimeMillis() - 20 * 60_000;
        // m1 and m2 two days earlier: the IMAP date search of "load more" compares whole days
        for (int i = 1; i <= 12; i++) serverHolds("m" + i, base + i * 60_000 - (i <= 2 ? 2 * 86_400_000L : 0), i <= 2);
        QDMailEntity account = addAccount("bobmail");

        // The 10 newest are m3..m12; m1 and m2, two days older and seen, are left for "load more".
        assertEquals(1, read(account, -1).what);
        List<String> first = titles(0);
        assertEquals(10, first.size());
        assertTrue(first.containsAll(Arrays.asList("m3", "m12")) && !first.contains("m2"));
        assertEquals(1, QDMailBoxDao.getInstance().getMailBoxInfoWithEmail(BOB).getEnableLoadMore());

        // Load more starts from the load time the first read stored and brings m1 and m2: 10 + 2 =
        // 12.
        assertEquals(1, read(account, QDMailBoxDao.getInstance().getMailBoxInfoWithEmail(BOB).getLoadTime()).what);
        assertEquals(12, titles(0).size());

        // Five seconds in the future, so it is newer than anything already stored and the refresh
        // must fetch it.
        serverHolds("fresh", System.currentTimeMillis() + 5_000, false);
        assertEquals(1, read(account, -1).what);
        assertTrue(titles(0).contains("fresh"));
        assertEquals(13, titles(0).size());
    }

    /** A wrong mail password: the read reports failure (-1) and stores nothing. */
    @Test
    public void wrongPasswordFails() throws Exception {
        serverHolds("m1", System.currentTimeMillis(), false);
        QDMailEntity account = addAccount("not-bobs");
        // A failed login answers -1 and leaves the inbox rows empty.
        assertEquals(-1, read(account, -1).what);
        assertEquals(0, titles(0).size());
    }

    /** The background check reports unread mail newer than the last check. */
    @Test
    public void backgroundCheckReportsNewUnreadMail() throws Exception {
        QDMailEntity account = addAccount("bobmail");
        // A first read so the background check has a last-seen point to compare with.
        read(account, -1);
        serverHolds("new one", System.currentTimeMillis() + 5_000, false);
        results.clear();
        // Unlike read(), this takes the plain password, not the stored encrypted one.
        QDMailUtils.getInstance().autoReadMail(BOB, "bobmail", "127.0.0.1", imap.getPort() + "", false, true, handler);
        waitFor(() -> !results.isEmpty());
        assertEquals(1, results.get(0).what);
        // arg1 is the count of new unread mails; obj is the newest of them.
        assertEquals(1, results.get(0).arg1);
        assertEquals("new one", ((QDMail) results.get(0).obj).getTitle());
    }

    private final List<String> events = new ArrayList<>();

    /**
     * EventBus delivers posted Strings here; the test registers only around the send.
     */
    @Subscribe
    public void onEvent(String name) {
        events.add(name);
    }

    /** An HTML mail with an attachment goes out by SMTP, arrives in the recipient's box, and the stored row becomes type 1. */
    @Test
    public void sendMailWithAttachment() throws Exception {
        QDMailEntity account = addAccount("bobmail");
        File file = File.createTempFile("report", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("attached text".getBytes("UTF-8"));
        }
        QDMail mail = new QDMail();
        mail.setId("send-1");
        mail.setEmail(BOB);
        // The send's last argument names this row; the test later expects to find it as type 1.
        mail.setType(4);
        QDMailDao.getInstance().insertMail(mail);
        MimeMultipart body = MailParseTool.createContentPart("<p>Hello <b>dave</b></p>", new ArrayList<MimeBodyPart>(),
                Arrays.asList(file.getPath()));
        // Unregistered in finally so a failed wait does not leave the test object on the default
        // bus.
        EventBus.getDefault().register(this);
        try {
            QDMailUtils.sendEmail(new InternetAddress(BOB, "Bob"), "bobmail",
                    new InternetAddress[]{new InternetAddress("dave@mail.example")}, new InternetAddress[0], "Report",
                    body, account.getSendServer(), account.getSendPort(), false, "send-1");
            waitFor(() -> !events.isEmpty());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("sendMailSuccess", events.get(0));
        MimeMessage got = receivedMail(greenMail, "dave@mail.example", "Report", "<b>dave</b>");
        assertAttached(got, "dave@mail.example", file);
        assertEquals(Arrays.asList("send-1"), idsOfType(1));
    }

    /** The one mail the server received for this address, checked for its subject and a piece of its HTML body. */
    static MimeMessage receivedMail(GreenMail greenMail, String to, String subject, String html) throws Exception {
        // Waits up to 5 s for one message; index 0 below relies on exactly this one.
        assertTrue(greenMail.waitForIncomingEmail(5_000, 1));
        MimeMessage got = greenMail.getReceivedMessagesForDomain(to)[0];
        assertEquals(subject, got.getSubject());
        StringBuilder content = new StringBuilder();
        MailParseTool.getContent(got, content);
        assertTrue(content.toString().contains(html));
        return got;
    }

    /** Checks the mail carries the file as its first attachment. */
    static void assertAttached(MimeMessage got, String to, File file) throws Exception {
        // MailParseTool keeps its results in static fields, so they are reset before each parse or
        // an earlier mail's attachments would show up here.
        MailParseTool.attachCount = 0;
        MailParseTool.attachInfo = new StringBuilder();
        MailParseTool.picInfo = new StringBuilder();
        assertTrue(MailParseTool.isHaveAttachment(got, to, 0));
        assertEquals(file.getName(), MailParseTool.firstFileName);
    }

    /** Idles the main looper with its clock moving (the pull-down refresh runs as an animation). */
    static void waitMoving(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            // Advancing the clock 100 ms per poll lets delayed posts and animations run; a plain
            // idle would leave them pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The list screen loads the accounts from the web API and shows the inbox the server holds. */
    @Test
    public void listScreenShowsInbox() throws Exception {
        long now = System.currentTimeMillis();
        // "older" is seen and "newest" unread, so the unread count shown is 1 and "newest" sorts
        // first.
        serverHolds("older", now - 60_000, true);
        serverHolds("newest", now, false);
        addAccount("bobmail");
        QDMailListActivity screen = Robolectric.buildActivity(QDMailListActivity.class).setup().get();
        waitMoving(() -> screen.adapter.getCount() == 2);
        assertEquals(1, screen.accountAdapter.getCount());
        assertEquals(BOB, screen.accountAdapter.getItem(0).getEmail());
        assertEquals("newest", screen.adapter.getItem(0).getTitle());
        assertEquals(screen.getString(com.qd.teamwork.R.string.mail_unread_count, "1"), screen.tvUnreadCount.getText().toString());
    }

    /** The send screen sends the typed mail from the chosen account; the server receives it. */
    @Test
    public void sendScreenSends() throws Exception {
        QDMailEntity account = addAccount("bobmail");
        // The send screen finds its account in this list by the "email" extra.
        QDMailUtils.getInstance().setMailList(new ArrayList<>(Arrays.asList(account)));
        // not made visible: Robolectric's ShadowAbsSpinner calls onItemSelected inside setSelection, which
        // the screen's listener calls again, without end (on a device the same position fires nothing)
        QDMailSendActivity screen = Robolectric.buildActivity(QDMailSendActivity.class,
                new Intent().putExtra("email", BOB)).create().start().postCreate(null).resume().get();
        screen.etReceiver.setText("dave@mail.example");
        screen.etSubject.setText("From the screen");
        screen.etContent.setHtml("<p>Hi <b>dave</b></p>");
        // Lets the click debounce pass so the send click is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        screen.tvTitleRight.performClick();
        receivedMail(greenMail, "dave@mail.example", "From the screen", "<b>dave</b>");
        // The server receives the mail before the local row turns type 1, hence a second wait.
        waitMoving(() -> idsOfType(1).size() == 1);
        assertTrue(screen.isFinishing());
    }


    private static List<String> idsOfType(int type) {
        List<String> ids = new ArrayList<>();
        for (QDMail m : QDMailDao.getInstance().getMailListWithEmailAndType(BOB, type)) ids.add(m.getId());
        return ids;
    }
}
