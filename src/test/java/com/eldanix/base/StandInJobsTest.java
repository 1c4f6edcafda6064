/*
 * Robolectric tests that drive the SDK through QDClient against an in-process server that
 * StandInHarness starts before each test and stops after it. Each test logs the SDK in as one user
 * and uses Peer socket clients as the other users. Every wait goes through waitFor, which idles
 * the main looper so the SDK's callbacks can run. Checks cover both sides: the SDK's local
 * database (QDDbHelper, QDMessageDao) and the server's own state (online users, pending messages,
 * revoked flags, tokens, sockets).
 */
package com.eldanix.base;

import static com.eldanix.base.StandInHarness.login;
import static com.eldanix.base.StandInHarness.loginAndSync;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldanix.base.StandInHarness.Login;
import com.eldanix.base.StandInHarness.Peer;
import com.eldanix.base.StandInHarness.Result;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDLoginOutCallBack;
import com.eldanix.base.callback.QDLoginOutCallBackManager;
import com.eldanix.base.database.QDDbHelper;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.model.QDLoginInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ImCommands;
import standin.server.StandInServer;

/**
 * SDK jobs through QDClient against the stand-in. The SDK is one user; the other party is a
 * StandInHarness.Peer (a raw socket client), since the SDK singleton holds one login per process.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInJobsTest {
    /**
     * Kept so the tests can inspect the server side directly through isOnline, getState and
     * getSockets.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets cleared SDK singletons and a new server on free ports, so no login or
        // message carries over from the previous test.
        server = StandInHarness.start();
    }

    @After
    public void tearDown() {
        // Closes the link and the server, then runs the SDK's leftover web calls and callbacks,
        // failing this test if any callback threw.
        StandInHarness.stop();
    }

    /**
     * Returns null until the SDK has saved the message, so it serves as the condition of most
     * waits below.
     */
    private static QDMessage stored(String msgId) {
        return QDMessageDao.getInstance().getMessageByMsgId(msgId);
    }

    @Test
    public void loginSyncsFriendsGroupsAndConversations() throws Exception {
        // Sent before the SDK logs in, so the person conversation checked at the end can only come
        // from the login sync.
        new Peer("bob", "bob123").sendText("alice", "before login");
        loginAndSync("alice", "alice123");
        assertTrue(QDLoginInfo.getInstance().isLogin());
        assertEquals("alice", QDLoginInfo.getInstance().getUserId());
        // Online is checked on both ends: the client's own flag and the server's record of the
        // user.
        assertTrue(QDClient.getInstance().isOnline() && server.isOnline("alice"));
        // containsAll, so extra friends on the server do not fail the test.
        assertTrue(QDDbHelper.getInstance().getAllFriendIds().containsAll(java.util.Arrays.asList("bob", "carol")));
        assertEquals("Project Team", QDDbHelper.getInstance().getGroupById("g1").getName());
        // The group conversation is looked up with type 1 and the person one below with type 0.
        assertNotNull(QDDbHelper.getInstance().getConversationByIdAndType("g1", 1));
        assertNotNull(QDDbHelper.getInstance().getConversationByIdAndType("bob", 0));
    }

    @Test
    public void wrongPasswordIsRefusedWithItsCode() {
        // Plain login rather than loginAndSync, since loginAndSync throws as soon as the login
        // fails.
        Login login = login("alice", "wrong");
        waitFor(() -> login.failedCode != null);
        // The callback's numeric code must equal the server's ERR_LOGIN string parsed as an
        // integer.
        assertEquals(Integer.parseInt(ImCommands.ERR_LOGIN), (int) login.failedCode);
        // A refused login must leave no trace: no success callback, no local login flag, no online
        // entry on the server.
        assertFalse(login.success || QDLoginInfo.getInstance().isLogin() || server.isOnline("alice"));
    }

    @Test
    public void textBetweenTwoOnlineUsers() throws Exception {
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        QDMessage msg = QDClient.getInstance().createTextMessage("bob", "Bob Li", "hello bob");
        Result<Object> sent = new Result<>();
        QDClient.getInstance().sendMessage(msg, sent);
        // Blocks until the peer gets push 800 and fetches the batch with 602; the waits inside
        // idle the main looper, so the SDK's send also progresses meanwhile.
        JsonArray got = bob.receivePerson();
        assertEquals("hello bob", got.get(0).getAsJsonObject().get("text").getAsString());
        // The send callback is awaited only after delivery, and the stored copy must then be
        // marked MSG_STATUS_SEND_OK.
        waitFor(sent::done);
        assertEquals(QDMessage.MSG_STATUS_SEND_OK, stored(msg.getMsgId()).getStatus());
        // and back: the SDK receives bob's answer (push 800 -> RCM 602) into its database
        String answer = bob.sendText("alice", "hi alice").get("msgid").getAsString();
        // The msgid comes from the server's reply to the peer's 601, so it names the exact message
        // the SDK must store.
        waitFor(() -> stored(answer) != null);
        assertEquals("hi alice", stored(answer).getText());
    }

    @Test
    public void offlineMessageIsFetchedAtLogin() throws Exception {
        // A Peer logged in as the sender sends while the recipient has no connection, so the
        // server queues the message, as the next line checks.
        String id = new Peer("alice", "alice123").sendText("bob", "while you were out").get("msgid").getAsString();
        assertEquals(1, server.getState().pending("bob").size());
        loginAndSync("bob", "bob123");
        // Offline messages are pulled by an explicit call after the login sync, not by the sync
        // itself.
        QDClient.getInstance().fetchOfflineMessage();
        waitFor(() -> stored(id) != null);
        assertEquals("while you were out", stored(id).getText());
        // The server drops the pending entry only after delivery, which can come after the local
        // save, hence a wait rather than an assert.
        waitFor(() -> server.getState().pending("bob").isEmpty());
    }

    @Test
    public void groupMessageReachesEveryOtherMember() throws Exception {
        loginAndSync("alice", "alice123");
        Peer bob = new Peer("bob", "bob123");
        Peer carol = new Peer("carol", "carol123");
        QDMessage msg = QDClient.getInstance().createGTextMessage("g1", "Project Team", "hello team");
        Result<Object> sent = new Result<>();
        QDClient.getInstance().sendGMessage(msg, sent);
        // Both other members get push 804 and fetch with 420, and each batch's first item must
        // carry the SDK's msgid, proving the same message reached both.
        for (Peer p : new Peer[]{bob, carol}) {
            JsonObject item = p.receiveGroup().get(0).getAsJsonObject();
            assertEquals(msg.getMsgId(), item.get("msgid").getAsString());
            assertEquals("hello team", item.get("text").getAsString());
        }
        waitFor(sent::done);
        assertEquals(QDMessage.MSG_STATUS_SEND_OK, stored(msg.getMsgId()).getStatus());
    }

    @Test
    public void revokedMessageIsRevokedOnTheReceiver() throws Exception {
        loginAndSync("bob", "bob123");
        Peer alice = new Peer("alice", "alice123");
        // The reply's cid, msgid and msgnum are exactly the fields the revoke frame 617 below
        // needs.
        JsonObject sent = alice.sendText("bob", "oops");
        String id = sent.get("msgid").getAsString();
        // The revoke waits until the SDK has stored the message, so there is something local to
        // mark.
        waitFor(() -> stored(id) != null);
        alice.request(617, String.format("{\"cid\":\"%s\",\"msginfo\":{\"msgid\":\"%s\",\"msgnum\":\"%s\",\"sender\":\"alice\"}}",
                sent.get("cid").getAsString(), id, sent.get("msgnum").getAsString()));
        // The revoked message stays in the database with its type changed to MSG_TYPE_CANCEL, so
        // stored(id) stays non-null here.
        waitFor(() -> QDMessage.MSG_TYPE_CANCEL.equals(stored(id).getType()));
        assertTrue(server.getState().message(id).revoked);
        // and the SDK user takes back his own: alice gets the user_cancelmsg notice
        QDMessage mine = QDClient.getInstance().createTextMessage("alice", "Alice Chen", "mine");
        Result<Object> sentMine = new Result<>();
        QDClient.getInstance().sendMessage(mine, sentMine);
        waitFor(sentMine::done);
        // Takes the push for the message just sent off the peer's inbox, so the next receivePerson
        // returns the batch carrying the revoke notice.
        alice.receivePerson();
        Result<Object> revoked = new Result<>();
        QDClient.getInstance().revokeMessage(stored(mine.getMsgId()), revoked);
        JsonArray got = alice.receivePerson();
        // The notice is the batch's last item; its content object holds optype and the revoked
        // msgid, joined with a space for a single comparison.
        JsonObject notice = got.get(got.size() - 1).getAsJsonObject().getAsJsonObject("content");
        assertEquals("user_cancelmsg " + mine.getMsgId(), notice.get("optype").getAsString() + " " + notice.get("msgid").getAsString());
        waitFor(revoked::done);
        // The revoke result is the Boolean TRUE, not just any non-null value.
        assertEquals(Boolean.TRUE, revoked.value);
        assertEquals(QDMessage.MSG_TYPE_CANCEL, stored(mine.getMsgId()).getType());
    }

    @Test
    public void logoutEndsTheLink() {
        loginAndSync("alice", "alice123");
        boolean[] out = new boolean[1];
        // Registered before loginOut so the onLoginOut call cannot be missed.
        QDLoginOutCallBackManager.getInstance().setCallBack(new QDLoginOutCallBack() {
            @Override public void onKickOut(int errCode) { }
            @Override public void onLoginOut() { out[0] = true; }
        });
        QDClient.getInstance().loginOut();
        // Waits for the callback and for the server to have no connections left, so the checks
        // below see the finished logout.
        waitFor(() -> out[0] && server.getSockets().connections().isEmpty());
        assertFalse(QDLoginInfo.getInstance().isLogin() || QDClient.getInstance().isOnline() || server.isOnline("alice"));
        // Logout must also clear the user's tokens on the server, not only close the socket.
        assertTrue(server.getState().tokensOf("alice").isEmpty());
    }
}
