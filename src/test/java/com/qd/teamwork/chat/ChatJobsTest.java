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
 * Chat jobs (issue 6) from the real chat screens against the stand-in: alice is logged in on the
 * SDK, bob is a Peer (a raw socket client); g1 is the seed group of alice, bob and carol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ChatJobsTest {

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    static <T extends QDChatActivity> T open(Class<T> screen, String chatId, String chatName) {
        Intent intent = new Intent().putExtra("chatId", chatId).putExtra("chatName", chatName).putExtra("chatAvatar", "");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static boolean shows(QDChatActivity screen, String text, int status) {
        for (QDMessage m : screen.chatAdapter.getMessages()) {
            if (text.equals(m.getText()) && (status < 0 || m.getStatus() == status)) return true;
        }
        return false;
    }

    static void type(QDChatActivity screen, String text) {
        screen.inputEdit.setText(text);
        screen.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the send button ignores clicks within 500 ms
    }

    /** J1/J2: alice opens the chat with bob and sends a text; it is marked sent and reaches bob. */
    @Test
    public void personChatSendsText() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        int before = screen.chatAdapter.getCount();
        type(screen, "   ");
        assertEquals("an empty text is not sent", before, screen.chatAdapter.getCount());
        type(screen, "hello from the chat screen");
        waitFor(() -> shows(screen, "hello from the chat screen", 1));
        assertEquals("", screen.inputEdit.getText().toString());
        JsonArray got = bob.receivePerson();
        assertTrue(got.toString().contains("hello from the chat screen"));
        bob.close();
    }

    /** Whether the row of the message with this text draws the text (the adapter's own view). */
    private static boolean rowDraws(QDChatActivity screen, String text) {
        for (int i = 0; i < screen.chatAdapter.getCount(); i++) {
            if (text.equals(screen.chatAdapter.getItem(i).getText())) {
                return drawsText(screen.chatAdapter.getView(i, null, screen.chatList), text);
            }
        }
        return false;
    }

    private static boolean drawsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (drawsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** J1: a text bob sends while the chat is open shows up in it, drawn in its row. */
    @Test
    public void personChatReceivesText() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        bob.sendText("alice", "hi alice");
        waitFor(() -> shows(screen, "hi alice", -1));
        assertTrue(rowDraws(screen, "hi alice"));
        bob.close();
    }

    /** A text sent to alice while she is offline is in the chat when she logs in and opens it. */
    @Test
    public void offlineTextShowsAfterLogin() throws Exception {
        StandInHarness.start();
        Peer bob = new Peer("bob", "bob123");
        bob.sendText("alice", "while you were out");
        loginAndSync("alice", "alice123");
        QDClient.getInstance().fetchOfflineMessage(); // as the main screen does after login
        waitFor(() -> QDMessageDao.getInstance().getMessagesByAccount("bob").size() > 0);
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        assertTrue(shows(screen, "while you were out", -1));
        bob.close();
    }

    /** J12/J13: alice revokes a sent text (the row turns "cancel", bob is told), then deletes it locally. */
    @Test
    public void revokeThenDeleteMessage() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        type(screen, "oops");
        waitFor(() -> shows(screen, "oops", 1));
        bob.receivePerson();
        QDMessage sent = screen.chatAdapter.getItem(screen.chatAdapter.getCount() - 1);
        screen.revokeMessage2(sent);
        waitFor(() -> "cancel".equals(screen.chatAdapter.getItem(screen.chatAdapter.getCount() - 1).getType()));
        screen.deleteMessage(sent.getMsgId());
        assertTrue(screen.chatAdapter.findMessageIndex(sent.getMsgId()) < 0);
        assertNull(QDMessageDao.getInstance().getMessageByMsgId(sent.getMsgId()));
        bob.close();
    }

    /** J3: alice sends a text in group g1; bob receives it from the group. */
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

    /** J11: two texts merged into one message open in the merge screen, one row each. */
    @Test
    public void mergedMessageOpensWithItsRows() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        java.util.List<QDMessage> picked = java.util.Arrays.asList(
                QDClient.getInstance().createTextMessage("bob", "Bob Li", "first"),
                QDClient.getInstance().createTextMessage("bob", "Bob Li", "second"));
        QDMessage merged = QDClient.getInstance().createMergeMessage(picked, false);
        Intent intent = new Intent().putExtra("message", merged).putExtra("searchTitle", "Chat history");
        QDMergeMessageActivity screen = Robolectric.buildActivity(QDMergeMessageActivity.class, intent).setup().get();
        assertEquals(2, screen.adapter.getCount());
        assertTrue(drawsText(screen.adapter.getView(1, null, screen.listView), "second"));
    }

    /** J17: the secret list shows the burn-after-reading session and opens its chat by the bare peer id. */
    @Test
    public void secretListOpensTheSecretChat() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        QDClient.getInstance().createSecretTextMessage("bob", "Bob Li", "self-destructing");
        QDSecretActivity list = Robolectric.buildActivity(QDSecretActivity.class).setup().get();
        assertEquals(1, list.sessionAdapter.getCount());
        assertEquals("secret_bob", list.sessionAdapter.getItem(0).getId());
        shadowOf(list.listView).performItemClick(0);
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(QDSecretChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("chatId"));
        QDSecretChatActivity screen = Robolectric.buildActivity(QDSecretChatActivity.class, chat).setup().get();
        assertEquals("secret_bob", screen.sessionId);
        assertTrue(shows(screen, "self-destructing", -1));
    }

    /** J17: a text sent on the secret chat screen is marked sent and reaches bob as a secret (ctype 4) message. */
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
        assertEquals(4, item.get("ctype").getAsInt());
        assertTrue(item.get("cid").getAsString().startsWith("secuser_"));
        bob.close();
    }

    /** J21: the background row of the chat settings opens the background screen; the picture picked is uploaded and stored as the chat's bgimg. */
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
        MediaPicker.selectedPhotos.clear();
        MediaPicker.selectedPhotos.add(new Photo("1", "bg.png", "image/png", 3, 0, picture.getPath(), null, 0, 0, 0));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        waitFor(screen::isFinishing);
        String bgimg = StandInHarness.server.getState().setting("alice", 0, "bob").bgimg;
        assertTrue(bgimg.startsWith("/upload/"));
        assertEquals(bgimg, QDConversationDao.getInstance().getConversationByIdAndType("bob", 0).getBackground());
    }

    /** J27: an empty comment is refused; a written one reaches the stand-in and comes back as the result. */
    @Test
    public void commentIsSent() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Intent intent = new Intent().putExtra("info", "[]").putExtra("mode", 1).putExtra("modeId", "s1");
        QDCommentSendActivity screen = Robolectric.buildActivity(QDCommentSendActivity.class, intent).setup().get();
        screen.tvTitleRight.performClick();
        assertEquals(screen.getString(R.string.warn_content_empty), ShadowToast.getTextOfLatestToast());
        screen.inputEditText.setText("Looks good");
        screen.tvTitleRight.performClick();
        waitFor(screen::isFinishing);
        JsonObject c = SelfApi.comments(StandInHarness.server.getState()).get(0);
        assertEquals("Looks good", c.get("intro").getAsString());
        assertEquals("s1", c.get("m_id").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** J16: the read-status list of alice's group text: bob, who read it, in the read list; carol in the unread one. */
    @Test
    public void readStatusListsWhoReadAGroupText() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        QDGroupChatActivity chat = open(QDGroupChatActivity.class, "g1", "Project Team");
        type(chat, "please read");
        waitFor(() -> shows(chat, "please read", 1));
        QDMessage sent = null;
        for (QDMessage m : chat.chatAdapter.getMessages()) if ("please read".equals(m.getText())) sent = m;
        bob.request(448, "{\"groupid\":\"g1\",\"msgnum\":" + sent.getMsgNum() + "}");
        QDReadStatusActivity screen = Robolectric.buildActivity(QDReadStatusActivity.class, new Intent().putExtra("message", sent)).setup().get();
        waitFor(() -> screen.readMembers.size() + screen.unreadMembers.size() == 2);
        assertEquals("bob", screen.readMembers.get(0).getAccount());
        assertEquals("carol", screen.unreadMembers.get(0).getAccount());
        bob.close();
    }
}
