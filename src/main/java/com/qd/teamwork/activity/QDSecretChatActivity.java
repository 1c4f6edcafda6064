/*
 * Chat screen for secret messages with one contact, built on QDChatActivity with the attachment,
 * function and reply controls hidden. onCreate first deletes timed-out messages, then loads the
 * contact's stored secret messages and marks them read. Sending, loading older pages and live
 * receiving all go through one adapter set to secret mode. The screen registers itself with the
 * message callback manager in onCreate and removes itself in onDestroy. Incoming messages count
 * only if they have ctype 4 and come from this contact.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDMessageCallBack;
import com.eldanix.base.callback.QDMessageCallBackManager;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.qd.teamwork.adapter.QDChatAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import unnamed.MultiClickListener;

/**
 * 阅后即焚聊天页面: a one-to-one chat of ctype 4 messages in the session "secret_" + chatId,
 * shown by the chat adapter in secret mode (each read message counts down and expires).
 */
public class QDSecretChatActivity extends QDChatActivity implements QDMessageCallBack {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session id is set after super.onCreate, so the base class's value is replaced before
        // any read or session update below uses it.
        sessionId = "secret_" + chatId;
        tvTitleName.setText(chatName);
        tvTitleName.setVisibility(View.VISIBLE);
        ivTitleRight.setVisibility(View.GONE);
        // only text (and emoji in it) is sent as a secret message here
        switchIcon.setVisibility(View.GONE);
        funcIcon.setVisibility(View.GONE);
        replyIcon.setVisibility(View.GONE);

        // A new adapter replaces the base chat adapter so that secret mode and this contact's name
        // and avatar apply.
        chatAdapter = new QDChatAdapter(context);
        chatAdapter.setSecretMode(true);
        chatAdapter.onSessionChanged(chatName);
        chatAdapter.setDefaultIcon(chatAvatar);
        chatList.setAdapter(chatAdapter);

        // Timed-out messages are deleted before the query, so expired messages are never shown.
        QDMessageDao.getInstance().deleteMessageTimeOut();
        List<QDMessage> msgList = QDMessageDao.getInstance().getSecretMessagesByAccount(chatId);
        chatAdapter.resetMessages(msgList);
        markMessagesRead(msgList);

        sendButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Input is trimmed; an empty result sends nothing.
                String text = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) return;
                // The text goes through filterBadWords before the message is built.
                QDMessage message = QDClient.getInstance().createSecretTextMessage(chatId, chatName, filterBadWords(text));
                QDClient.getInstance().sendSecretMessage(message, new QDChatSendMessageCallback(QDSecretChatActivity.this, message));
                inputEdit.setText("");
                // The message is appended and the input cleared right away, without waiting for
                // the send callback.
                chatAdapter.appendMessage(message);
                scrollToBottom();
            }
        });
        QDMessageCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the addCallBack in onCreate, so a closed screen gets no more message
        // callbacks.
        QDMessageCallBackManager.getInstance().removeCallBack(this);
    }

    @Subscribe
    public void onEvent(String str) {
        // A "clearHistory" string event, in any letter case, empties the list; other strings are
        // ignored.
        if (str.equalsIgnoreCase("clearHistory")) {
            chatAdapter.clearMessages();
        }
    }

    /**
     * Scans from the newest end and calls setMsgRead only for the latest unread message. For
     * example, if rows 0 and 2 are unread, only row 2 is sent. All of the contact's secret
     * messages are then marked read in storage, and the session badge is reset to 0.
     */
    public final void markMessagesRead(List<QDMessage> messages) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getIsRead() == 0) {
                QDClient.getInstance().setMsgRead(messages.get(i));
                break;
            }
        }
        QDMessageDao.getInstance().setSecretMessageReadByAccount(chatId);
        QDSessionDao.getInstance().updateSessionPoint(sessionId, 0);
    }

    @Override
    public void loadOlderMessages() {
        // Paging needs an oldest item whose create time serves as the cutoff, so an empty list
        // loads nothing.
        if (chatAdapter == null || chatAdapter.getCount() == 0) return;
        List<QDMessage> older = QDMessageDao.getInstance().loadMoreSecretMessageWithAccountBeforeTime(chatId, chatAdapter.getItem(0).getCreateTime());
        if (older.isEmpty()) return;
        // The batch is reversed before it is prepended. Then setSelection(older.size()) keeps the
        // previously first row in the same place on screen.
        Collections.reverse(older);
        chatAdapter.prependMessages(older);
        chatList.setSelection(older.size());
    }

    @Override
    public void onReceiveMsg(List<QDMessage> list, String account) {
        List<QDMessage> mine = new ArrayList<>();
        for (QDMessage msg : list) {
            // The sender is compared with chatId ignoring case; non-secret messages and other
            // senders are dropped.
            if (msg.getCtype() == 4 && chatId.equalsIgnoreCase(msg.getSenderAccount())) {
                mine.add(msg);
            }
        }
        if (mine.isEmpty()) return;
        // Messages are marked read because the chat is open, and are then added to the list as
        // already read.
        markMessagesRead(mine);
        chatAdapter.appendAsRead(mine);
        scrollToBottom();
    }

    @Override
    public void onSecretMessageRead(String itemId, long sessionId) {
        // Only redraws, so each row picks up the latest read state and countdown.
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * The callbacks from here through onMessageSetTopOrUnTop are left empty except onMessageClear;
     * this screen ignores them.
     */
    @Override
    public void onCmdMessageRead(String cmdType, String cmdData) {
    }

    @Override
    public void onDeleteMessage(String account, String itemId) {
    }

    @Override
    public void onMessageCanceled(String account, String itemId) {
    }

    @Override
    public void onMessageClear() {
        // A global clear empties this chat's list, the same as the clearHistory event.
        chatAdapter.clearMessages();
    }

    @Override
    public void onMessageConfirmed(String itemId) {
    }

    @Override
    public void onMessageRead(String itemId, long sessionId) {
    }

    @Override
    public void onMessageSetTopOrUnTop(String account) {
    }
}
