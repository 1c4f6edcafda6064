package com.qd.teamwork.chat;

import static com.eldanix.base.StandInHarness.loginAndSync;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.io.File;
import java.nio.file.Files;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Peer;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDConversationDao;
import com.eldanix.base.util.QDUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDChatActivity;
import com.qd.teamwork.activity.QDCommentSendActivity;
import com.qd.teamwork.activity.QDGroupChatActivity;
import com.qd.teamwork.activity.QDMergeMessageActivity;
import com.qd.teamwork.activity.QDPersonChatActivity;
import com.qd.teamwork.activity.QDPersonSettingActivity;
import com.qd.teamwork.activity.QDReadStatusActivity;
import com.qd.teamwork.activity.QDSecretActivity;
import com.qd.teamwork.activity.QDSecretChatActivity;
import com.qd.teamwork.activity.QDSetChatBackgroundActivity;
import com.qd.teamwork.entity.Photo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.SelfApi;

import unnamed.MediaPicker;

/**
 * Chat jobs from the real chat screens against the stand-in: alice is logged in on the
 * SDK, bob is a Peer (a raw socket client); g1 is the seed group of alice, bob and carol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ChatJobsTest {

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    /**
     * Builds a chat screen through its full start-up (setup runs create, start and resume) with
     * the chat id and name as extras and an empty avatar.
     */
    static <T extends QDChatActivity> T open(Class<T> screen, String chatId, String chatName) {
        Intent intent = new Intent().putExtra("chatId", chatId).putExtra("chatName", chatName).putExtra("chatAvatar", "");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * A negative status matches a message with this text in any status. Otherwise the status must
     * equal the one given; the tests pass 1 for a sent message.
     */
    private static boolean shows(QDChatActivity screen, String text, int status) {
        for (QDMessage m : screen.chatAdapter.getMessages()) {
            if (text.equals(m.getText()) && (status < 0 || m.getStatus() == status)) return true;
        }
        return false;
    }

    /**
     * Advancing the main looper's clock after the tap lets a second type() right after this one
     * get past the send button's guard.
     */
    static void type(QDChatActivity screen, String text) {
        screen.inputEdit.setText(text);
        screen.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the send button ignores clicks within 500 ms
    }

    /** Alice opens the chat with bob and sends a text; it is marked sent and reaches bob. */
    @Test
    public void personChatSendsText() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        // Counted before the blank send so the next check can prove nothing was added.
        int before = screen.chatAdapter.getCount();
        // Spaces only must be refused just like an empty text.
        type(screen, "   ");
        assertEquals("an empty text is not sent", before, screen.chatAdapter.getCount());
        type(screen, "hello from the chat screen");
        waitFor(() -> shows(screen, "hello from the chat screen", 1));
        assertEquals("", screen.inputEdit.getText().toString());
        // A substring check on the whole batch, so other items in it do not matter.
        JsonArray got = bob.receivePerson();
        assertTrue(got.toString().contains("hello from the chat screen"));
        bob.close();
    }

    /** Whether the row of the message with this text draws the text (the adapter's own view). */
    private static boolean rowDraws(QDChatActivity screen, String text) {
        // A null convertView makes the adapter inflate a new row, so this checks what the adapter
        // itself draws, not a recycled view.
        for (int i = 0; i < screen.chatAdapter.getCount(); i++) {
            if (text.equals(screen.chatAdapter.getItem(i).getText())) {
                return drawsText(screen.chatAdapter.getView(i, null, screen.chatList), text);
            }
        }
        return false;
    }

    /**
     * Depth-first over the view tree. It uses contains, so a TextView showing more around the text
     * still counts.
     */
    private static boolean drawsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (drawsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A text bob sends while the chat is open shows up in it, drawn in its row. */
    @Test
    public void personChatReceivesText() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        bob.sendText("alice", "hi alice");
        // Any status: only the arrival of the received text is checked here.
        waitFor(() -> shows(screen, "hi alice", -1));
        assertTrue(rowDraws(screen, "hi alice"));
        bob.close();
    }

    /** Typing: alice's keystroke reaches bob as a writing notice; bob's shows in her chat's title, which knows him online. */
    @Test
    public void typingHintReachesTheOtherSide() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        // The title only shows bob's hint once the SDK reports his status as 1, so this waits for
        // that before anyone types.
        waitFor(() -> QDClient.getInstance().getUserStatus("bob") == 1);
        // Setting the text is enough, with no send, to make the screen emit the writing notice.
        screen.inputEdit.setText("h");
        // Bob skips frames until one with code 805. Its content text is JSON with the sender under
        // "from" and the operation under "content".
        JsonObject note = com.google.gson.JsonParser.parseString(bob.take(f -> f.code == 805).contentText()).getAsJsonObject();
        assertEquals("alice", note.getAsJsonObject("from").get("id").getAsString());
        assertEquals("writing", note.getAsJsonObject("content").get("optype").getAsString());
        // The content is a JSON string inside JSON. Its quotes are escaped once for JSON and once
        // more for Java.
        bob.request(128, "{\"to\":[{\"id\":\"alice\",\"name\":\"\"}],\"flag\":0,\"content\":\"{\\\"optype\\\":\\\"writing\\\"}\"}");
        waitFor(() -> screen.getString(R.string.im_writing).equals(screen.tvTitleName.getText().toString()));
        bob.close();
    }

    /** A long text alice sent wraps in its row: the bubble starts on the screen, her avatar ends on it. */
    @Test
    public void longSentTextWrapsInItsRow() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        // 80 copies of "wrap" joined by single spaces give 80 × 4 + 79 = 399 characters, enough to
        // need several lines.
        String text = String.join(" ", java.util.Collections.nCopies(80, "wrap"));
        type(screen, text);
        waitFor(() -> shows(screen, text, 1));
        View row = screen.chatAdapter.getView(screen.chatAdapter.getCount() - 1, null, screen.chatList);
        int width = screen.chatList.getWidth();
        // The width is exact and the height unbounded, as a list measures a row. A long text then
        // has to wrap instead of widening the row.
        row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout assigns the children their positions, which left() reads.
        row.layout(0, 0, width, row.getMeasuredHeight());
        View avatar = row.findViewById(R.id.iv_avatar);
        // A negative left would mean the bubble was pushed off the left edge by the text.
        assertTrue(left(row, row.findViewById(R.id.fl_content)) >= 0);
        assertTrue(left(row, avatar) + avatar.getWidth() <= width);
    }

    /**
     * Sums getLeft() up the parent chain to the row. The view must be the row or inside it.
     * Example: a bubble at 12 inside a frame at 48 gives 60.
     */
    private static int left(View row, View view) {
        return view == row ? 0 : view.getLeft() + left(row, (View) view.getParent());
    }

    /** The new-message sound loads from the app's assets when the SDK starts (it was a FileNotFoundException). */
    @Test
    public void newMessageSoundLoads() throws Exception {
        // The SDK's failure to load the sound shows up on System.err. This stream collects it, and
        // autoflush makes each println land at once.
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(log, true));
        // finally puts the real stderr back even if start() throws, so later tests still print.
        try {
            StandInHarness.start(); // the SDK's message manager loads its sound
        } finally {
            System.setErr(err);
        }
        assertTrue(com.eldanix.base.client.QDIMClient.instance.msgManager.soundHelper != null);
        // The captured log is the assertion message, so a failure shows what was printed.
        assertTrue(log.toString(), !log.toString().contains("NewMsg.mp3"));
    }

    /** A text sent to alice while she is offline is in the chat when she logs in and opens it. */
    @Test
    public void offlineTextShowsAfterLogin() throws Exception {
        StandInHarness.start();
        // Bob sends before alice logs in, so the text has to wait for her as an offline message.
        Peer bob = new Peer("bob", "bob123");
        bob.sendText("alice", "while you were out");
        loginAndSync("alice", "alice123");
        QDClient.getInstance().fetchOfflineMessage(); // as the main screen does after login
        // The screen opened next loads from the store, so this waits for the message to be stored
        // first.
        waitFor(() -> QDMessageDao.getInstance().getMessagesByAccount("bob").size() > 0);
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        // Checked once, not polled: the message was stored before the screen was opened.
        assertTrue(shows(screen, "while you were out", -1));
        bob.close();
    }

    /** Alice revokes a sent text (the row turns "cancel", bob is told), then deletes it locally. */
    @Test
    public void revokeThenDeleteMessage() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        type(screen, "oops");
        waitFor(() -> shows(screen, "oops", 1));
        // Bob takes alice's text before she revokes it.
        bob.receivePerson();
        QDMessage sent = screen.chatAdapter.getItem(screen.chatAdapter.getCount() - 1);
        screen.revokeMessage(sent);
        // The revoked row stays in the list with its type changed to "cancel", not removed.
        waitFor(() -> "cancel".equals(screen.chatAdapter.getItem(screen.chatAdapter.getCount() - 1).getType()));
        // Deleting by msg id removes the row from the adapter and the message from the message
        // store.
        screen.deleteMessage(sent.getMsgId());
        assertTrue(screen.chatAdapter.findMessageIndex(sent.getMsgId()) < 0);
        assertNull(QDMessageDao.getInstance().getMessageByMsgId(sent.getMsgId()));
        // bob takes his own text back: alice's row says who did
        JsonObject his = bob.sendText("alice", "wrong chat");
        waitFor(() -> shows(screen, "wrong chat", -1));
        String msgid = his.get("msgid").getAsString();
        // msgnum goes in as the raw JSON element, a number. The other fields go in as quoted
        // strings.
        bob.request(617, "{\"cid\":\"" + his.get("cid").getAsString() + "\",\"msginfo\":{\"msgid\":\"" + msgid
                + "\",\"msgnum\":" + his.get("msgnum") + ",\"sender\":\"bob\"}}");
        waitFor(() -> "cancel".equals(screen.chatAdapter.getItem(screen.chatAdapter.findMessageIndex(msgid)).getType()));
        View row = screen.chatAdapter.getView(screen.chatAdapter.findMessageIndex(msgid), null, screen.chatList);
        // The notice row names the sender by bob's display name, followed by the notice text.
        assertTrue(drawsText(row, "Bob Li撤回了一条消息"));
        bob.close();
    }

    /** Alice sends a text in group g1; bob receives it from the group. */
    @Test
    public void groupChatSendsText() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        QDGroupChatActivity screen = open(QDGroupChatActivity.class, "g1", "Project Team");
        type(screen, "hello team");
        waitFor(() -> shows(screen, "hello team", 1));
        JsonArray got = bob.receiveGroup();
        assertTrue(got.toString().contains("hello team"));
        bob.close();
    }

    /** A merged message bob forwards shows as a row in alice's chat; a tap opens it in the merge screen, one row each. */
    @Test
    public void mergedMessageOpensWithItsRows() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        // Made only to be merged; these two texts are never sent to carol.
        java.util.List<QDMessage> picked = java.util.Arrays.asList(
                QDClient.getInstance().createTextMessage("carol", "Carol Wang", "first"),
                QDClient.getInstance().createTextMessage("carol", "Carol Wang", "second"));
        QDMessage merged = QDClient.getInstance().createMergeMessage(picked, false); // as the select bar makes it
        QDPersonChatActivity chat = open(QDPersonChatActivity.class, "bob", "Bob Li");
        // The text goes in as a JsonPrimitive so its quotes are escaped. extdata is encoded with
        // QDUtil.encoderString. The fixed msgid "merge-1" lets the test find the row.
        bob.request(601, "{\"msgid\":\"merge-1\",\"to\":[{\"id\":\"alice\",\"name\":\"\"}],\"type\":\"mergeforward\",\"subject\":\"[Chat history]\""
                + ",\"text\":" + new com.google.gson.JsonPrimitive(merged.getText()) + ",\"flag\":0,\"content\":\"\",\"extdata\":\"" + QDUtil.encoderString(merged.getExtData()) + "\"}");
        waitFor(() -> chat.chatAdapter.findMessageIndex("merge-1") >= 0);
        View row = chat.chatAdapter.getView(chat.chatAdapter.findMessageIndex("merge-1"), null, chat.chatList);
        View title = row.findViewById(R.id.tv_title);
        while (!title.hasOnClickListeners()) title = (View) title.getParent();
        title.performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(QDMergeMessageActivity.class.getName(), next.getComponent().getClassName());
        QDMergeMessageActivity screen = Robolectric.buildActivity(QDMergeMessageActivity.class, next).setup().get();
        // One row per picked message: two.
        assertEquals(2, screen.adapter.getCount());
        // Row 1 holds "second", so the picked order is kept.
        assertTrue(drawsText(screen.adapter.getView(1, null, screen.listView), "second"));
        bob.close();
    }

    /** The secret list shows the burn-after-reading session and opens its chat by the bare peer id. */
    @Test
    public void secretListOpensTheSecretChat() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        // Creating a secret text stores a session under "secret_" plus the peer id, which the list
        // then shows.
        QDClient.getInstance().createSecretTextMessage("bob", "Bob Li", "self-destructing");
        QDSecretActivity list = Robolectric.buildActivity(QDSecretActivity.class).setup().get();
        assertEquals(1, list.sessionAdapter.getCount());
        assertEquals("secret_bob", list.sessionAdapter.getItem(0).getId());
        TextView time = list.sessionAdapter.getView(0, null, list.listView).findViewById(R.id.tv_time);
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d:\\d\\d")); // today: the hour only
        shadowOf(list.listView).performItemClick(0);
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(QDSecretChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the bare id "bob". The chat screen itself derives the
        // "secret_bob" session checked next.
        assertEquals("bob", chat.getStringExtra("chatId"));
        QDSecretChatActivity screen = Robolectric.buildActivity(QDSecretChatActivity.class, chat).setup().get();
        assertEquals("secret_bob", screen.sessionId);
        assertTrue(shows(screen, "self-destructing", -1));
    }

    /** A text sent on the secret chat screen is marked sent and reaches bob as a secret (ctype 4) message. */
    @Test
    public void secretChatSendsText() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        QDSecretChatActivity screen = open(QDSecretChatActivity.class, "bob", "Bob Li");
        type(screen, "burn after reading");
        waitFor(() -> shows(screen, "burn after reading", 1));
        JsonArray got = bob.receivePerson();
        JsonObject item = got.get(got.size() - 1).getAsJsonObject();
        assertEquals("burn after reading", item.get("text").getAsString());
        // ctype 4 and a cid starting "secuser_" tell a secret message apart from a plain one.
        assertEquals(4, item.get("ctype").getAsInt());
        assertTrue(item.get("cid").getAsString().startsWith("secuser_"));
        bob.close();
    }

    /** The background row of the chat settings opens the background screen; the picture picked is uploaded and stored as the chat's bgimg. */
    @Test
    public void chatBackgroundIsStored() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent().putExtra("chatId", "bob").putExtra("chatName", "Bob Li");
        QDPersonSettingActivity settings = Robolectric.buildActivity(QDPersonSettingActivity.class, intent).setup().get();
        settings.findViewById(R.id.view_background).performClick();
        QDSetChatBackgroundActivity screen = Robolectric.buildActivity(QDSetChatBackgroundActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.tv_album).performClick();
        // The album screen is never built. The test plays its part by filling the shared
        // selection, cleared first so no earlier pick remains.
        MediaPicker.selectedPhotos.clear();
        // The size, 3, matches the three bytes written above.
        MediaPicker.selectedPhotos.add(new Photo("1", "bg.png", "image/png", 3, 0, picture.getPath(), null, 0, 0, 0));
        // The returned intent is empty; the screen reads the pick from MediaPicker.selectedPhotos.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The screen finishes only after the upload and the setting are done, so later checks see
        // the stored value.
        waitFor(screen::isFinishing);
        // Type 0 is the person chat, as in the local lookup below; the server and the local store
        // must agree.
        String bgimg = StandInHarness.server.getState().setting("alice", 0, "bob").bgimg;
        assertTrue(bgimg.startsWith("/upload/"));
        assertEquals(bgimg, QDConversationDao.getInstance().getConversationByIdAndType("bob", 0).getBackground());
    }

    /** An empty comment is refused; a written one reaches the stand-in and comes back as the result. */
    @Test
    public void commentIsSent() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Intent intent = new Intent().putExtra("info", "[]").putExtra("mode", 1).putExtra("modeId", "s1");
        QDCommentSendActivity screen = Robolectric.buildActivity(QDCommentSendActivity.class, intent).setup().get();
        // Tapping before anything is typed must only raise the empty-content toast, not send.
        screen.tvTitleRight.performClick();
        assertEquals(screen.getString(R.string.warn_content_empty), ShadowToast.getTextOfLatestToast());
        screen.inputEditText.setText("Looks good");
        screen.tvTitleRight.performClick();
        waitFor(screen::isFinishing);
        // modeId travels to the server as m_id and the text as intro.
        JsonObject c = SelfApi.comments(StandInHarness.server.getState()).get(0);
        assertEquals("Looks good", c.get("intro").getAsString());
        assertEquals("s1", c.get("m_id").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The read-status list of alice's group text: bob, who read it, in the read list; carol in the unread one. */
    @Test
    public void readStatusListsWhoReadAGroupText() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        QDGroupChatActivity chat = open(QDGroupChatActivity.class, "g1", "Project Team");
        type(chat, "please read");
        waitFor(() -> shows(chat, "please read", 1));
        QDMessage sent = null;
        // The last match wins; only one row has this text.
        for (QDMessage m : chat.chatAdapter.getMessages()) if ("please read".equals(m.getText())) sent = m;
        // Bob reports the message read, naming it by group and msgnum.
        bob.request(448, "{\"groupid\":\"g1\",\"msgnum\":" + sent.getMsgNum() + "}");
        QDReadStatusActivity screen = Robolectric.buildActivity(QDReadStatusActivity.class, new Intent().putExtra("message", sent)).setup().get();
        // g1 holds alice, bob and carol. Everyone but the sender, two people, ends up in one list
        // or the other.
        waitFor(() -> screen.readMembers.size() + screen.unreadMembers.size() == 2);
        assertEquals("bob", screen.readMembers.get(0).getAccount());
        assertEquals("carol", screen.unreadMembers.get(0).getAccount());
        bob.close();
    }
}
