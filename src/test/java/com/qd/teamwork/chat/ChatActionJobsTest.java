/*
 * Drives the real chat screens under Robolectric against the harness server. Each test logs alice
 * in, either directly or through aliceAndBob, then opens a chat activity and acts on its views or
 * its message menu. It then checks the adapter, the local message database, the server state and
 * what the peer accounts receive. The private helpers chain together: send types a text and waits
 * for the adapter to hold it with status 1, rowOf builds that message's row, and menu long-presses
 * the row and taps a labelled popup item. Screens that a tap starts are built from the intent
 * Robolectric recorded, and their results are fed back with receiveResult.
 */
package com.qd.teamwork.chat;

import static com.qd.teamwork.chat.ChatMessageKindsJobsTest.aliceAndBob;
import static com.qd.teamwork.chat.ChatJobsTest.type;
import static com.qd.teamwork.chat.ChatJobsTest.open;
import static com.qd.teamwork.ScreenProbe.longPress;
import static com.qd.teamwork.ScreenProbe.findText;
import static com.qd.teamwork.ScreenProbe.idle;
import static com.eldanix.base.StandInHarness.loginAndSync;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.appcompat.widget.SwitchCompat;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Peer;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.util.QDUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDChatActivity;
import com.qd.teamwork.activity.QDGroupChatActivity;
import com.qd.teamwork.activity.QDGroupMemberListActivity;
import com.qd.teamwork.activity.QDGroupSearchActivity;
import com.qd.teamwork.activity.QDMsgReceiverActivity;
import com.qd.teamwork.activity.QDNewNoticeActivity;
import com.qd.teamwork.activity.QDPersonChatActivity;
import com.qd.teamwork.activity.QDPersonSettingActivity;
import com.qd.teamwork.activity.QDReadStatusActivity;
import com.qd.teamwork.activity.QDSettingActivity;
import com.qd.teamwork.activity.QDTaskCreateActivity;
import com.qd.teamwork.activity.QDTextActivity;
import com.qd.teamwork.activity.QDTopMessageListActivity;
import com.qd.teamwork.activity.QDUserDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.ChatActionsApi;
import standin.server.CollectionCommands;
import unnamed.SettingItemHolder;
import standin.server.StandInState;

/**
 * Chat actions from the real chat screens against the
 * stand-in: alice is logged in on the SDK, bob and carol are Peers; g1 is the seed group of alice
 * (owner), bob (manager) and carol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ChatActionJobsTest {

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so the harness is stopped before the next test
        // starts it again.
        StandInHarness.stop();
    }

    /**
     * Walks the adapter's messages in order and returns the first whose text matches exactly; a
     * negative status accepts any status, otherwise the status must be equal. For example,
     * find(screen, "hi", -1) matches an incoming "hi" whatever its status. It returns null when
     * nothing matches, which is what the waitFor conditions test for.
     */
    private static QDMessage find(QDChatActivity screen, String text, int status) {
        for (QDMessage m : screen.chatAdapter.getMessages()) {
            // Calling equals on the argument means a message with null text simply fails the
            // match.
            if (text.equals(m.getText()) && (status < 0 || m.getStatus() == status)) return m;
        }
        return null;
    }

    /**
     * Types the text through the shared type helper, then polls until a message with that text
     * reaches status 1, which these tests treat as sent. With duplicate texts it returns the first
     * match, so each test sends distinct texts.
     */
    private static QDMessage send(QDChatActivity screen, String text) {
        type(screen, text);
        // waitFor only reports that the condition held, so the message is looked up again on the
        // next line to return it.
        waitFor(() -> find(screen, text, 1) != null);
        return find(screen, text, 1);
    }

    private static View rowOf(QDChatActivity screen, String msgId) {
        // Asks the adapter for a new row with no recycled view, so the row reflects the adapter's
        // current data rather than any view on screen.
        int i = screen.chatAdapter.findMessageIndex(msgId);
        return screen.chatAdapter.getView(i, null, screen.chatList);
    }

    /**
     * Depth-first pre-order search that tests the view itself before its children and returns the
     * first instance of the type; it returns null when the tree holds none.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Long-presses the row's views until the message menu shows, then taps its item with this label. */
    private static void menu(QDChatActivity screen, String msgId, int label) {
        // longPress yields the popup or null, and each missing step fails with its own message;
        // idle(100) afterwards lets the work posted by the click run before the caller checks its
        // effects.
        View row = rowOf(screen, msgId);
        PopupWindow popup = longPress(row);
        assertNotNull("the row offers a menu", popup);
        TextView item = findText(popup.getContentView(), screen.getString(label));
        assertNotNull("the menu offers " + screen.getString(label), item);
        item.performClick();
        idle(100);
    }

    /** Bob's next person message batch (push 800 + RCM). */
    private static JsonObject lastOf(JsonArray batch) {
        // Takes the last element of the batch; an empty batch makes get(-1) throw, so a peer that
        // received nothing fails the test here.
        return batch.get(batch.size() - 1).getAsJsonObject();
    }

    /** Carol ticked in the @ picker and confirmed there goes into the input as a mention; the text goes out as an "at" message that bob receives. */
    @Test
    public void groupAtMention() throws Exception {
        Peer bob = aliceAndBob(false);
        QDGroupChatActivity screen = open(QDGroupChatActivity.class, "g1", "Project Team");
        // The @ icon must be shown in a group chat before the picker can be reached.
        assertEquals(View.VISIBLE, screen.atIcon.getVisibility());
        screen.atIcon.performClick();
        // The picker is only recorded, not launched, so it is built by hand from the same intent
        // and its result is returned with receiveResult below.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(QDGroupMemberListActivity.class.getName(), picker.getComponent().getClassName());
        // Checks the select mode the chat asks of the member list.
        assertEquals(4, picker.getIntExtra("selectMode", 0));
        QDGroupMemberListActivity members = Robolectric.buildActivity(QDGroupMemberListActivity.class, picker).setup().get();
        for (int i = 0; i < members.memberAdapter.getCount(); i++) {
            // The list is clicked at position i + 1, one more than the adapter index, and carol's
            // row is the only one ticked.
            if ("carol".equals(members.memberAdapter.getItem(i).getAccount())) shadowOf(members.memberListView).performItemClick(i + 1);
        }
        members.atSureButton.performClick();
        assertTrue(members.isFinishing());
        // Hands the picker's result code and intent back to the chat as if the picker had returned
        // normally.
        shadowOf(screen).receiveResult(picker, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        screen.inputEdit.append("please review");
        String text = screen.inputEdit.getText().toString();
        // The mention is inserted before the appended text as the display name with a trailing
        // space: "@Carol Wang please review".
        assertTrue(text, text.startsWith("@Carol Wang "));
        screen.sendButton.performClick(); // the input as typed, with its mention span
        waitFor(() -> find(screen, text, 1) != null);
        QDMessage sent = find(screen, text, 1);
        assertEquals("", screen.inputEdit.getText().toString());
        // The stored content carries the mentioned account's user id alongside the visible name.
        assertTrue(sent.getContent().contains("\"userid\":\"carol\""));
        JsonObject got = lastOf(bob.receiveGroup());
        assertEquals(text, got.get("text").getAsString());
        com.google.gson.JsonElement content = got.get("content");
        // content can arrive as a JSON object or as a string holding JSON, so both forms are
        // parsed into the same body.
        JsonObject body = content.isJsonObject() ? content.getAsJsonObject() : com.google.gson.JsonParser.parseString(content.getAsString()).getAsJsonObject();
        JsonObject at = body.getAsJsonArray("at").get(0).getAsJsonObject();
        assertEquals("carol", at.get("userid").getAsString());
        // Worked example: the span starts at 0 and its length is "@Carol Wang".length() = 11, so
        // the trailing space is not part of the mention.
        assertEquals(0, at.get("start_position").getAsInt());
        assertEquals("@Carol Wang".length(), at.get("length").getAsInt());
        bob.close();
    }

    /** An emoji picked in the panel goes into the text (a blank cell after the emojis adds nothing); a saved sticker is sent as an "emots" message. */
    @Test
    public void emojiAndStickerSend() throws Exception {
        Peer bob = aliceAndBob(false);
        // The sticker is created and written to the emoji table before the chat opens, so the
        // custom sticker panel lists it.
        QDMessage sticker = QDClient.getInstance().createEmotsMessage("bob", "Bob Li", "http://127.0.0.1/emots/cat.gif", "cat");
        com.eldanix.base.database.QDEmojiDao.getInstance().insertEmoji(sticker);
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        screen.faceIcon.performClick();
        idle(100);
        assertEquals(View.VISIBLE, screen.panelLayout.getVisibility());
        GridView emojis = findView(screen.panelLayout, GridView.class);
        // Cell 0 must insert exactly the formatter's text for emoji 0, with nothing else in the
        // input.
        emojis.performItemClick(null, 0, 0);
        String emojiText = unnamed.EmojiTextFormatter.getInstance().getEmojiText(0).toString();
        assertEquals(emojiText, screen.inputEdit.getText().toString());
        idle(600);
        // The last grid cell is the blank one after the emojis, so the input must stay unchanged.
        emojis.performItemClick(null, emojis.getCount() - 1, 0);
        assertEquals(emojiText, screen.inputEdit.getText().toString());
        QDMessage sent = send(screen, emojiText + "hi");
        // Emoji text typed with words still goes out as an ordinary text message.
        assertEquals("text", sent.getType());
        assertTrue(bob.receivePerson().toString().contains(emojiText + "hi"));

        GridView custom = findView(screen.emojiPanel.customFragment.getView(), GridView.class);
        idle(600);
        // The test expects position 1 of the custom grid to be the saved sticker.
        custom.performItemClick(null, 1, 1);
        // A sticker has no text, so find cannot be used; the test instead waits for the adapter's
        // last item to be an "emots" message with status 1.
        waitFor(() -> {
            QDMessage last = screen.chatAdapter.getItem(screen.chatAdapter.getCount() - 1);
            return "emots".equals(last.getType()) && last.getStatus() == 1;
        });
        JsonObject got = lastOf(bob.receivePerson());
        assertEquals("emots", got.get("type").getAsString());
        // The received content must still name the sticker's file.
        assertTrue(got.get("content").toString().contains("cat.gif"));
        bob.close();
    }

    /** The group owner or a manager clears a group message for everyone: 465 removes it on the server and in the members' chats. */
    @Test
    public void dropGroupMessageForEveryone() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        QDGroupChatActivity screen = open(QDGroupChatActivity.class, "g1", "Project Team");
        QDMessage sent = send(screen, "wrong group");
        StandInState state = StandInHarness.server.getState();
        // The conversation id is read before the drop, because the check below lists that
        // conversation's messages on the server.
        String cid = state.message(sent.getMsgId()).cid;
        menu(screen, sent.getMsgId(), R.string.str_drop_msg);
        // A negative index means the message has left the open chat's adapter.
        waitFor(() -> screen.chatAdapter.findMessageIndex(sent.getMsgId()) < 0);
        assertNull(QDMessageDao.getInstance().getMessageByMsgId(sent.getMsgId()));
        for (StandInState.Message m : state.messages(cid)) assertFalse(sent.getMsgId().equals(m.msgid));
        // The command log shows that the drop went out as a 465 request from alice.
        assertTrue(state.commandLog().contains("465 alice"));
        // a manager (bob) clears one of alice's messages: her open chat and database lose it too
        QDMessage second = send(screen, "also wrong");
        Peer bob = new Peer("bob", "bob123");
        // Bob issues 465 himself with the group id and a one-entry msginfo list, so alice's chat
        // and database must react to the server's notice rather than to her own request.
        bob.request(465, "{\"groupid\":\"g1\",\"msginfo\":[{\"msgid\":\"" + second.getMsgId() + "\"}]}");
        waitFor(() -> screen.chatAdapter.findMessageIndex(second.getMsgId()) < 0);
        assertNull(QDMessageDao.getInstance().getMessageByMsgId(second.getMsgId()));
        bob.close();
    }

    /** From the read-status list alice reminds the unread member (carol) with 614; carol receives the grouppoptip card. */
    @Test
    public void remindUnreadMembers() throws Exception {
        Peer bob = aliceAndBob(false);
        Peer carol = new Peer("carol", "carol123");
        QDGroupChatActivity chat = open(QDGroupChatActivity.class, "g1", "Project Team");
        QDMessage sent = send(chat, "read this please");
        // Bob's 448 request names the group and the message's msgnum.
        bob.request(448, "{\"groupid\":\"g1\",\"msgnum\":" + sent.getMsgNum() + "}");
        // The message travels to the read-status screen as the "message" extra.
        QDReadStatusActivity status = Robolectric.buildActivity(QDReadStatusActivity.class, new Intent().putExtra("message", sent)).setup().get();
        // Waits until the server's answer has filled both lists with the two other members.
        waitFor(() -> status.readMembers.size() + status.unreadMembers.size() == 2);
        status.findViewById(R.id.btn_notice).performClick();
        Intent next = shadowOf(status).getNextStartedActivity();
        assertEquals(QDMsgReceiverActivity.class.getName(), next.getComponent().getClassName());
        QDMsgReceiverActivity receivers = Robolectric.buildActivity(QDMsgReceiverActivity.class, next).setup().get();
        // The remind screen lists only the one member who has not read.
        assertEquals(1, receivers.adapter.getCount());
        receivers.selectAllView.performClick();
        receivers.sendView.performClick();
        assertTrue(receivers.isFinishing());
        JsonObject got = lastOf(carol.receivePerson());
        assertEquals("custom", got.get("type").getAsString());
        // extdata arrives encoded, so it is decoded with QDUtil before checking that it names the
        // card type and the original message id.
        String ext = QDUtil.decodeString(got.get("extdata").getAsString());
        assertTrue(ext.contains("grouppoptip"));
        assertTrue(ext.contains(sent.getMsgId()));
        bob.close();
        carol.close();
    }

    /** The chat settings' history search finds an older text and opens the chat at it. */
    @Test
    public void searchAndJumpToMessage() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        QDMessage needle = QDClient.getInstance().createTextMessage("bob", "Bob Li", "the budget figures");
        for (int i = 0; i < 30; i++) {
            // Sleeping 2 ms between messages gives each filler a later creation time than the
            // needle, so the needle lies deep in the history.
            Thread.sleep(2);
            QDClient.getInstance().createTextMessage("bob", "Bob Li", "filler " + i);
        }
        Intent intent = new Intent().putExtra("chatId", "bob").putExtra("chatName", "Bob Li");
        QDPersonSettingActivity settings = Robolectric.buildActivity(QDPersonSettingActivity.class, intent).setup().get();
        settings.findViewById(R.id.view_search_history).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        QDGroupSearchActivity search = Robolectric.buildActivity(QDGroupSearchActivity.class, next).setup().get();
        // Setting the text runs the search; exactly one result is expected, because no filler
        // contains "budget".
        search.searchInput.setText("budget");
        assertEquals(1, search.adapter.getCount());
        shadowOf(search.resultList).performItemClick(0);
        Intent chatIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(QDPersonChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        QDPersonChatActivity chat = Robolectric.buildActivity(QDPersonChatActivity.class, chatIntent).setup().get();
        // The chat opened from the result must set its pending scroll position on the needle, not
        // on the newest message.
        assertEquals(needle.getMsgId(), chat.chatAdapter.getItem(chat.pendingScrollIndex).getMsgId());
    }

    /** A group text is pinned from its menu; the top bar opens the pinned list and picking it scrolls the chat to it. */
    @Test
    public void pinMessageAndOpenTopList() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        QDGroupChatActivity screen = open(QDGroupChatActivity.class, "g1", "Project Team");
        QDMessage sent = send(screen, "meeting at ten");
        // The message is not pinned yet, so the toggle item pins it.
        menu(screen, sent.getMsgId(), R.string.top_or_untop);
        waitFor(() -> screen.topMessageIds.contains(sent.getMsgId()));
        // The server's pinned list for g1 must hold exactly this one id.
        assertEquals(List.of(sent.getMsgId()), ChatActionsApi.topMessages(StandInHarness.server.getState(), "g1"));
        assertEquals(View.VISIBLE, screen.topMessageView.getVisibility());
        screen.topMessageView.performClick();
        Intent list = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(QDTopMessageListActivity.class.getName(), list.getComponent().getClassName());
        QDTopMessageListActivity top = Robolectric.buildActivity(QDTopMessageListActivity.class, list).setup().get();
        ListView rows = top.findViewById(R.id.lv_list);
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        assertTrue(top.isFinishing());
        shadowOf(screen).receiveResult(list, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        // After the pinned list returns its choice, the chat's selected position must be the
        // pinned message's adapter index.
        assertEquals(screen.chatAdapter.findMessageIndex(sent.getMsgId()), screen.chatList.getSelectedItemPosition());
    }

    /** "select text" of a text message opens it on its own screen (closing the menu without a choice does not); "task" starts a task named by it. */
    @Test
    public void selectTextOpensTextScreen() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        QDMessage sent = send(screen, "copy me later");
        // the menu closed without a choice (a tap outside it) opens nothing
        PopupWindow closed = longPress(rowOf(screen, sent.getMsgId()));
        assertNotNull("the row offers a menu", closed);
        closed.dismiss();
        idle(100);
        // getNextStartedActivity consumes the recorded intent, so null here means nothing was
        // started.
        assertNull("a dismissed menu opens nothing", shadowOf(screen).getNextStartedActivity());
        menu(screen, sent.getMsgId(), R.string.select_word);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(QDTextActivity.class.getName(), next.getComponent().getClassName());
        QDTextActivity text = Robolectric.buildActivity(QDTextActivity.class, next).setup().get();
        assertEquals("copy me later", ((TextView) text.findViewById(R.id.tv_content)).getText().toString());
        // The choice must start exactly one screen.
        assertNull("the menu's choice opens nothing more", shadowOf(screen).getNextStartedActivity());
        // "task" hands the text to the task create screen as its name (and only that)
        menu(screen, sent.getMsgId(), R.string.task_title);
        Intent task = shadowOf(screen).getNextStartedActivity();
        assertEquals(QDTaskCreateActivity.class.getName(), task.getComponent().getClassName());
        // The task choice likewise starts one screen and no more.
        assertNull(shadowOf(screen).getNextStartedActivity());
        QDTaskCreateActivity create = Robolectric.buildActivity(QDTaskCreateActivity.class, task).setup().get();
        // The task screen receives the message text as its content field.
        assertEquals("copy me later", ((TextView) create.findViewById(R.id.et_content)).getText().toString());
    }

    /** Bob's text to be signed shows "confirm"; alice signs it, bob gets the confirmation and the row reads signed. */
    @Test
    public void signAndConfirm() throws Exception {
        Peer bob = aliceAndBob(false);
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        // Bob's 601 request carries a text for alice with msgid sign-1 and flag 4, which the row
        // shows as awaiting her signature.
        bob.request(601, "{\"msgid\":\"sign-1\",\"to\":[{\"id\":\"alice\",\"name\":\"\"}],\"type\":\"text\","
                + "\"subject\":\"sign please\",\"text\":\"sign please\",\"flag\":4,\"content\":\"\",\"extdata\":\"\"}");
        // The message is incoming, so status -1 accepts it whatever status it has.
        waitFor(() -> find(screen, "sign please", -1) != null);
        View row = rowOf(screen, "sign-1");
        // The same row view is polled after the click, so the click itself must change this label.
        TextView state = row.findViewById(R.id.tv_sign_state);
        assertEquals(screen.getString(R.string.confirm_sign), state.getText().toString());
        state.performClick();
        waitFor(() -> screen.getString(R.string.already_signed).equals(state.getText().toString()));
        JsonObject got = lastOf(bob.receivePerson());
        assertEquals("confirmed", got.get("type").getAsString());
        assertTrue(QDUtil.decodeString(got.get("extdata").getAsString()).contains("sign-1"));
        // Locally, the signed message's type becomes "confirmed".
        assertEquals("confirmed", QDMessageDao.getInstance().getMessageByMsgId("sign-1").getType());
        bob.close();
    }

    /** Alice's own text to be signed turns "signed" when bob's confirmation arrives. */
    @Test
    public void senderSeesConfirmation() throws Exception {
        Peer bob = aliceAndBob(false);
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        QDMessage sign = QDClient.getInstance().createTextMessage("bob", "Bob Li", "sign my text");
        // The flag is set before the message is appended and sent, so the outgoing message carries
        // flag 4, as the assertion on bob's copy checks.
        sign.setFlag(4);
        screen.chatAdapter.appendMessage(sign);
        screen.sendPersonMessage(sign);
        waitFor(() -> find(screen, "sign my text", 1) != null);
        JsonObject got = lastOf(bob.receivePerson());
        assertEquals(4, got.get("flag").getAsInt());
        // The confirmation payload names alice's message id; it is encoded into the extdata of a
        // "confirmed" message from bob.
        String payload = "{\"type\":\"msg_confirmed\",\"style\":\"\",\"data\":{\"msgid\":\"" + sign.getMsgId() + "\",\"sendermsgnum\":1}}";
        bob.request(601, "{\"msgid\":\"conf-1\",\"to\":[{\"id\":\"alice\",\"name\":\"\"}],\"type\":\"confirmed\",\"subject\":\"\",\"text\":\"\","
                + "\"flag\":0,\"content\":\"\",\"extdata\":\"" + QDUtil.encoderString(payload) + "\"}");
        // Waits until alice's own copy of the message has turned into type "confirmed".
        waitFor(() -> "confirmed".equals(screen.chatAdapter.getItem(screen.chatAdapter.findMessageIndex(sign.getMsgId())).getType()));
        TextView state = rowOf(screen, sign.getMsgId()).findViewById(R.id.tv_sign_state);
        assertEquals(screen.getString(R.string.already_signed), state.getText().toString());
        bob.close();
    }

    /** A person card opens the user's profile; a link card opens its page. */
    @Test
    public void cardsOpenTheirTargets() throws Exception {
        Peer bob = aliceAndBob(false);
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        String person = "{\"type\":\"personcard\",\"data\":{\"userid\":\"carol\",\"title\":\"Carol Wang\",\"icon\":\"\",\"desc\":\"Engineer\"}}";
        String link = "{\"type\":\"link\",\"data\":{\"title\":\"Handbook\",\"desc\":\"Read it\",\"icon\":\"\",\"url_mobile\":\"http://127.0.0.1/handbook\",\"target_type\":1,\"foot_title\":\"\"}}";
        // Both cards arrive as custom messages built by the custom helper.
        bob.request(601, custom("card-1", "[Card]", person));
        bob.request(601, custom("card-2", "[Link]", link));
        waitFor(() -> screen.chatAdapter.findMessageIndex("card-2") >= 0 && screen.chatAdapter.findMessageIndex("card-1") >= 0);

        // Climbs from the title view to the nearest ancestor with a click listener, which is the
        // view that handles the card tap.
        View card = clickableParent(rowOf(screen, "card-1").findViewById(R.id.iv_chat_card_title));
        assertEquals("Carol Wang", ((TextView) card.findViewById(R.id.iv_chat_card_title)).getText().toString());
        card.performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(QDUserDetailActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the card's user id as "userId".
        assertEquals("carol", profile.getStringExtra("userId"));

        View linkCard = clickableParent(rowOf(screen, "card-2").findViewById(R.id.tv_title));
        idle(600);
        linkCard.performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        // The web screen is checked by class name only, since its class is not referenced here.
        assertEquals("com.qd.teamwork.activity.QDWebActivity", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webUrl").contains("handbook"));
        bob.close();
    }

    /**
     * Builds a 601 message body addressed to alice of type custom, with the card JSON encoded into
     * extdata. msgid and subject are pasted into the JSON unescaped, so they must not contain
     * quotes.
     */
    private static String custom(String msgid, String subject, String ext) {
        return "{\"msgid\":\"" + msgid + "\",\"to\":[{\"id\":\"alice\",\"name\":\"\"}],\"type\":\"custom\",\"subject\":\"" + subject + "\",\"text\":\"\","
                + "\"flag\":0,\"content\":\"\",\"extdata\":\"" + QDUtil.encoderString(ext) + "\"}";
    }

    /**
     * Walks up the parents until a view has a click listener; it returns null when no ancestor has
     * one.
     */
    private static View clickableParent(View view) {
        while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    /** The settings' notification row opens the notice screen; its switches write the SDK config. */
    @Test
    public void notificationSettings() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        QDSettingActivity settings = Robolectric.buildActivity(QDSettingActivity.class).setup().get();
        settings.findViewById(R.id.view_notice).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(QDNewNoticeActivity.class.getName(), next.getComponent().getClassName());
        QDNewNoticeActivity screen = Robolectric.buildActivity(QDNewNoticeActivity.class, next).setup().get();
        boolean notice = QDSDKConfig.getInstance().isHaveNotice();
        // The switch starts out matching the stored SDK setting.
        assertEquals(notice, screen.notifySwitch.isChecked());
        screen.notifySwitch.performClick();
        // One click flips the stored setting at once, with no save step.
        assertEquals(!notice, QDSDKConfig.getInstance().isHaveNotice());
        // SettingItemHolder wraps a settings row to reach its switch; each of the three rows is
        // then checked in the same way as the notify switch.
        SwitchCompat mute = new SettingItemHolder(screen.disturbView).switchView;
        boolean muted = QDSDKConfig.getInstance().isHaveMute();
        mute.performClick();
        assertEquals(!muted, QDSDKConfig.getInstance().isHaveMute());
        SwitchCompat vibrate = new SettingItemHolder(screen.vibrateView).switchView;
        boolean vibrating = QDSDKConfig.getInstance().isHaveVibrate();
        vibrate.performClick();
        assertEquals(!vibrating, QDSDKConfig.getInstance().isHaveVibrate());
        SwitchCompat voice = new SettingItemHolder(screen.voiceView).switchView;
        boolean sound = QDSDKConfig.getInstance().isHaveSound();
        voice.performClick();
        assertEquals(!sound, QDSDKConfig.getInstance().isHaveSound());
    }

    /** "collect" in a text's menu stores it among alice's collections on the server (610). */
    @Test
    public void collectFromMenu() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        QDPersonChatActivity screen = open(QDPersonChatActivity.class, "bob", "Bob Li");
        QDMessage sent = send(screen, "keep this one");
        menu(screen, sent.getMsgId(), R.string.str_collection);
        CollectionCommands collections = CollectionCommands.of(StandInHarness.server.getState());
        // Polls the server state until alice holds exactly one collection entry, then checks that
        // it is the sent message.
        waitFor(() -> collections.collections("alice").size() == 1);
        assertEquals(sent.getMsgId(), collections.collections("alice").get(0).get("msgid").getAsString());
    }

    /** The chat settings pin and mute the chat on the server; clearing the history empties the open chat. */
    @Test
    public void chatSettingsPinMuteAndClear() throws Exception {
        StandInHarness.start();
        loginAndSync("alice", "alice123");
        QDPersonChatActivity chat = open(QDPersonChatActivity.class, "bob", "Bob Li");
        send(chat, "old talk");
        Intent intent = new Intent().putExtra("chatId", "bob").putExtra("chatName", "Bob Li");
        QDPersonSettingActivity settings = Robolectric.buildActivity(QDPersonSettingActivity.class, intent).setup().get();
        // The setting object is taken once and its fields are polled, so the test relies on the
        // server updating this same instance.
        StandInState.ConvSetting setting = StandInHarness.server.getState().setting("alice", 0, "bob");
        new SettingItemHolder(settings.topView).switchView.performClick();
        waitFor(() -> setting.isTop == 1);
        new SettingItemHolder(settings.disturbView).switchView.performClick();
        waitFor(() -> setting.noDisturbingStyle == 1);
        settings.clearHistoryView.performClick();
        // Clearing asks for confirmation; only the dialog's confirm view empties the history.
        settings.getWarnDialog().sureView.performClick();
        idle(100);
        assertEquals(0, chat.chatAdapter.getCount());
        // The database holds no messages for bob either, not just the open adapter.
        assertTrue(QDMessageDao.getInstance().getMessagesByAccount("bob").isEmpty());
    }

}
