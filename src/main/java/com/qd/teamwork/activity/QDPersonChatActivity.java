/*
 * Runs a one-to-one chat screen on top of QDChatActivity. onCreate works out the peer's name and
 * avatar from the friend and user tables and picks one of four layouts: the system account, the
 * self chat, an unknown user or a normal contact. It then loads the history, marks it read, and
 * registers the broadcast receiver and the three callback listeners that onDestroy removes. New
 * messages reach the shared chatAdapter through onReceiveMsg and through messageReceiver. The
 * status, user-info and typing callbacks all write to tvTitleName and tvTitleStatus, so a typing
 * notice replaces the name until writingStatusResetTask restores it.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDMessageCallBack;
import com.eldanix.base.callback.QDMessageCallBackManager;
import com.eldanix.base.callback.QDUserInfoCallBack;
import com.eldanix.base.callback.QDUserInfoCallBackManager;
import com.eldanix.base.callback.QDWpsFileCallBack;
import com.eldanix.base.callback.QDWpsFileCallBackManager;
import com.eldanix.base.database.QDFriendDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDLog;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDChatAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.FilePaths;
import unnamed.MultiClickListener;
import com.google.gson.JsonObject;
import org.greenrobot.eventbus.Subscribe;

public class QDPersonChatActivity extends QDChatActivity implements
                QDMessageCallBack, QDUserInfoCallBack, QDWpsFileCallBack {

    /**
     * Profile of the peer from QDUserDao or onGetUserInfo; while it is null the settings icon and
     * input bar stay hidden.
     */
    public QDUser user;
    /**
     * Read only in onCreate, where a non-empty nickname replaces chatName.
     */
    public QDFriend friend;
    /**
     * Set once in onCreate from chatId; when true, no handler is created and the typing, status
     * and reset logic return early.
     */
    public boolean isSystemChat;
    /**
     * Keeps registerReceiver and unregisterReceiver to one call each, since unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    public boolean receiverRegistered;
    /**
     * Created only for non-system chats; onCmdMessageRead returns for the system chat before it
     * touches the handler.
     */
    public Handler handler ;

    /**
     * Posted 5000 ms after the latest "writing" command, it undoes the typing notice: the status
     * line comes back and the title shows either the fixed self-chat string or chatName with the
     * current status icon.
     */
    public Runnable writingStatusResetTask = new Runnable() {
        @Override
        public void run() {
            if(isSystemChat) return;
            tvTitleStatus.setVisibility(View.VISIBLE);
            if (isSelfChat) {
                tvTitleName.setText(R.string.self_pc);
            }else{
                tvTitleName.setText(chatName);
                showUserStatus(QDClient.getInstance().getUserStatus(chatId));
            }
        }
    };

    /**
     * Reverses the caller's list in place so the newest message comes first, then sends only the
     * newest unread one to setMsgRead. For [m1 read, m2 unread, m3 unread] that is m3. Afterwards
     * every stored message of chatId is marked read and the session's unread point is set to 0,
     * even when nothing was unread.
     */
    public final void markMessagesRead(List<QDMessage> messages) {
        QDMessage lastUnreadMsg = null;
        // newest first, so the first unread one is the latest unread message
        Collections.reverse(messages);
        for (QDMessage msg : messages) {
            if (msg.getIsRead() == 0) {
                lastUnreadMsg = msg;
                break;
            }
        }
        if (lastUnreadMsg != null) {
            QDClient.getInstance().setMsgRead(lastUnreadMsg);
        }

        QDMessageDao.getInstance().setMessageReadByAccount(chatId);
        QDSessionDao.getInstance().updateSessionPoint(chatId, 0);
    }

    /**
     * Android 13 and later take the three-argument form with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps do not reach messageReceiver.
     */
    public final void registerMessageReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.qd.eldanix.avend");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(messageReceiver, filter);
            }
            receiverRegistered = true;
        }
    }

    public final void unregisterMessageReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(messageReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * An empty or whitespace-only input sends nothing. Otherwise the trimmed text goes through
     * filterBadWords, gets any quote attached, is sent, and is appended to the list locally after
     * the input is cleared.
     */
    private void setListeners() {
        sendButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                String text = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) return;
                QDMessage message = QDClient.getInstance().createTextMessage(chatId, chatName, filterBadWords(text));
                attachQuote(message);
                sendPersonMessage(message);
                inputEdit.setText("");
                chatAdapter.appendMessage(message);
            }
        });

        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputPanels();
                // The settings screen receives the chat's current id, name and avatar as extras.
                Intent intent = new Intent(context, QDPersonSettingActivity.class);
                intent.putExtra("chatId", chatId);
                intent.putExtra("chatName", chatName);
                intent.putExtra("chatAvatar", chatAvatar);
                startActivity(intent);
            }
        });
   }

    /**
     * Codes 1, 2, 3 and 5 each pick an icon, while 0 and 6 pick the offline icon and grey the name
     * with #DBDBDB. Any other code leaves drawabableId at 0, which removes the end icon. The
     * colour is reset first so an earlier offline grey does not stick: status 6 then status 1
     * gives a normal-coloured name with the online icon.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void showUserStatus(int status) {
        if (isSelfChat || isSystemChat) return;
        tvTitleName.setTextColor(this.getColor(R.color.colorTextNormal));
        int drabableId = 0;
        switch (status) {
            case 1:
                drabableId = R.mipmap.ic_status_online;
                break;
            case 2:
                drabableId = R.mipmap.ic_status_leave;
                break;
            case 3:
                drabableId = R.mipmap.ic_status_busy;
                break;
            case 0:
            case 6:
                drabableId = R.mipmap.ic_status_offline;
                tvTitleName.setTextColor(Color.parseColor("#DBDBDB"));
                break;
            case 5:
                drabableId = R.mipmap.ic_status_no_disturb;
                break;
            default:
                break;
        }
        tvTitleName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drabableId, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // chatId must already be set by super.onCreate, because it is dereferenced here without a
        // check.
        isSystemChat = chatId.equalsIgnoreCase("viradmin_sys");
        friend = QDFriendDao.getInstance().getFriendByAccount(chatId);
        // The nickname is compared ignoring case; a nickname taken here is overwritten further
        // down when a user row exists and its name differs.
        if(friend != null&& !friend.getNickName().isEmpty() && !friend.getNickName().equalsIgnoreCase(chatName)){
            chatName = friend.getNickName();
            tvTitleName.setText(chatName);
        }
        if (!isSystemChat) {//viradmin_sys
            handler = new Handler();
            user = QDUserDao.getInstance().getUserById(chatId);
            // A cached user updates the avatar and name on screen and in the session row, so the
            // session list matches. Without one, the profile is requested and the answer arrives
            // in onGetUserInfo.
            if (user != null) {
                if (!TextUtils.equals(chatAvatar, user.getAvatar())) {
                    chatAvatar = user.getAvatar();
                    QDSessionDao.getInstance().updateSessionIcon(chatId, chatAvatar);
                }

                if (!TextUtils.equals(chatName, user.getName())) {
                    chatName = user.getName();
                    tvTitleName.setText(chatName);
                    QDSessionDao.getInstance().updateSessionNameById(chatId, chatName);
                }
            } else
                QDClient.getInstance().getUserInfo(chatId);
        }

        tvTitleStatus.setTextColor(Color.parseColor("#DBDBDB"));
        tvTitleName.setText(chatName);
        tvTitleName.setVisibility(View.VISIBLE);

        // The adapter is built after the name and avatar are settled, so its defaults are the
        // final values.
        chatAdapter = new QDChatAdapter(context);
        chatAdapter.onSessionChanged(chatName);
        chatAdapter.setDefaultIcon(chatAvatar);

        chatList.setAdapter(chatAdapter);

        // System chat hides the status line, settings icon and input bar. Self chat keeps input
        // but hides status, settings and reply and shows a fixed title. An unknown user hides
        // input until onGetUserInfo supplies a profile.
        if (isSystemChat) {
            tvTitleStatus.setVisibility(View.GONE);
            ivTitleRight.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else if (isSelfChat) {
            tvTitleStatus.setVisibility(View.GONE);
            ivTitleRight.setVisibility(View.GONE);
            replyIcon.setVisibility(View.GONE);
            tvTitleName.setText(R.string.self_pc);
            tvTitleName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        } else if(user == null){
            tvTitleStatus.setVisibility(View.GONE);
            ivTitleRight.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }else {
            // The intro is shown only when it is not blank after trimming; otherwise the status
            // line keeps its earlier visibility.
            if (!TextUtils.isEmpty(user.getIntro().trim())) {
                tvTitleStatus.setVisibility(View.VISIBLE);
                tvTitleStatus.setText(user.getIntro());
            }
            showUserStatus(QDClient.getInstance().getUserStatus(chatId));
            ivTitleRight.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }

        List<QDMessage> msgList;
        if (isSelfChat) {
            msgList = QDMessageDao.getInstance().getMessageBySelfPc();
        } else if (messageTime != -1) {
            msgList = new ArrayList<>();
            List<QDMessage> msgAfterList = QDMessageDao.getInstance().loadMoreMessageWithAccountAfterTime(chatId, messageTime, -1);
            // load earlier messages to fill up to 20 in total, but at least 5
            int count = msgAfterList.size();
            if (count < 20)
                count = 20 - count;
            else
                count = 0;
            if (count < 5) count = 5;
            List<QDMessage> msgBeforeList = QDMessageDao.getInstance().loadMoreMessageWithAccountBeforeTime(chatId, messageTime, count);
            // The earlier batch is reversed before it goes ahead of the later batch.
            Collections.reverse(msgBeforeList);
            msgList.addAll(msgBeforeList);
            msgList.addAll(msgAfterList);
            // The index equals the number of earlier messages, so it points at the first message
            // of msgAfterList.
            pendingScrollIndex = msgBeforeList.size();
            chatList.setSelection(pendingScrollIndex);
        } else {
            msgList = QDMessageDao.getInstance().getMessagesByAccount(chatId);
        }

        // The adapter receives the list before markMessagesRead reverses that same list in place.
        chatAdapter.resetMessages(msgList);
        markMessagesRead(msgList);

        setListeners();
        // Receiver and callbacks are registered last, after chatAdapter exists, because their
        // handlers write to it.
        registerMessageReceiver();
        QDMessageCallBackManager.getInstance().addCallBack(this);

        QDUserInfoCallBackManager.getInstance().addCallBack(this);

        QDWpsFileCallBackManager.getInstance().addCallBack(this);
        // Status updates for the peer arrive later through onUserStatusChange.
        QDClient.getInstance().subscribeStatus(chatId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMessageReceiver();
        QDMessageCallBackManager.getInstance().removeCallBack(this);
        QDUserInfoCallBackManager.getInstance().removeCallBack(this);
        QDWpsFileCallBackManager.getInstance().removeCallBack(this);
    }

    /**
     * Only the string "clearHistory" acts: it empties the list and stops stacking items from the
     * bottom.
     */
    @Subscribe
    public void onEvent(String str) {
        if (str.equalsIgnoreCase("clearHistory")) {
            chatList.setStackFromBottom(false);
            chatAdapter.clearMessages();
        }
    }

    /**
     * A profile for another account is ignored, but the layout below is still re-applied using the
     * current user. A new avatar is saved to the session and redrawn in the adapter.
     */
    @Override
    public void onGetUserInfo(QDUser u) {
        if (u != null && u.getId().equalsIgnoreCase(chatId)) {
            user = u;
            if (!TextUtils.equals(chatAvatar, user.getAvatar())) {
                chatAvatar = user.getAvatar();
                QDSessionDao.getInstance().updateSessionIcon(chatId, chatAvatar);
                chatAdapter.setDefaultIcon(chatAvatar);
                chatAdapter.notifyDataSetChanged();
            }
        }
        if(user == null){
            tvTitleStatus.setVisibility(View.GONE);
            ivTitleRight.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }else if (!isSelfChat && !isSystemChat ) {
            // The title and chatName can differ, for example while a typing notice is shown; the
            // name from the profile is then written back to the title and the session.
            if (!TextUtils.equals(tvTitleName.getText().toString(), chatName)) {
                tvTitleName.setText(user.getName());
                chatName = user.getName();
                QDSessionDao.getInstance().updateSessionNameById(chatId, chatName);
            }
            if (!TextUtils.isEmpty(user.getIntro())) {
                tvTitleStatus.setVisibility(View.VISIBLE);
                tvTitleStatus.setText(user.getIntro());
            } else
                tvTitleStatus.setVisibility(View.GONE);
            showUserStatus(QDClient.getInstance().getUserStatus(chatId));
            ivTitleRight.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignores other accounts, empty lists and batches whose first message has ctype 4. The last
     * message of the batch is passed to setMsgRead, and the view scrolls to the bottom.
     */
    @Override
    public void onReceiveMsg(List<QDMessage> messageList, String account) {
        if (account.equalsIgnoreCase(chatId)) {
            if (messageList.size() == 0) return;
            if (messageList.get(0).getCtype() == 4) {
                return;
            }
            QDLog.e("11111", "+++++++++++++++++");
            isSending = true;
            chatAdapter.appendMessages(messageList);
            QDClient.getInstance().setMsgRead(messageList.get(messageList.size()-1));

            scrollToBottom();
        }
    }

    @Override
    public void onMessageConfirmed(String id) {
        chatAdapter.markConfirmed(id);
    }

    @Override
    public void onDeleteMessage(String from, String messageID) {

    }

    /**
     * Only cancellations sent by the peer are applied.
     */
    @Override
    public void onMessageCanceled(String from, String id) {
        if (from.equalsIgnoreCase(this.chatId))
            chatAdapter.applyCancel(id, false);
    }

    @Override
    public void onMessageClear() {
        chatAdapter.clearMessages();
    }

    /**
     * Every message with direction 0, status 1 and msgNum at or below the reported number moves to
     * status 3. For msgNum 40, messages 38 and 40 change and 41 does not. The list is rebuilt and
     * reset so the adapter redraws.
     */
    @Override
    public void onMessageRead(String account, long msgNum) {
        if (chatId.equalsIgnoreCase(account)) {
            List<QDMessage> messages = new ArrayList<>();
            for (QDMessage msg : chatAdapter.getMessages()) {
                if (msg.getDirection() == 0 && msg.getMsgNum() <= msgNum && msg.getStatus() == 1) {
                    msg.setStatus(3);
                }
                messages.add(msg);
            }
            chatAdapter.resetMessages(messages);
        }
    }

    /**
     * Each "writing" command for this chat restarts the 5000 ms reset timer, so repeated commands
     * keep the notice up. The title loses its status icon and status line meanwhile.
     */
    @Override
    public void onCmdMessageRead(String cmd, String limit) {
        if (cmd.equalsIgnoreCase("writing") && limit.equalsIgnoreCase(chatId)) {
            if(isSystemChat) return;
            handler.removeCallbacks(writingStatusResetTask);
            handler.postDelayed(writingStatusResetTask, 5000);
            tvTitleStatus.setVisibility(View.GONE);
            tvTitleName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            tvTitleName.setText(R.string.im_writing);
        }
    }

    @Override
    public void onUserInfoChange(String id) {
        // The profile is reloaded from the database. An empty intro hides the status line in every
        // chat type; a non-empty one is shown only for normal contacts.
        if (id.equalsIgnoreCase(chatId)) {
            user = QDUserDao.getInstance().getUserById(id);
            if (TextUtils.isEmpty(user.getIntro()))
                tvTitleStatus.setVisibility(View.GONE);
            else if (!isSelfChat && !isSystemChat ) {
                tvTitleStatus.setVisibility(View.VISIBLE);
                tvTitleStatus.setText(user.getIntro());
            }
        }
    }

    @Override
    public void onMessageSetTopOrUnTop(String myAccount) {
    }


    @Override
    public void onSecretMessageRead(String session, long msg_id) {

    }


    /*-----------Status Change ----------*/
    @Override
    public void onUserStatusChange(String account, int status) {
        // Status changes are dropped while the title reads the typing notice;
        // writingStatusResetTask shows the current status when it runs.
        if (account.equalsIgnoreCase(chatId) &&
                !tvTitleName.getText().toString().equalsIgnoreCase(getString(R.string.im_writing))) {
            showUserStatus(status);
        }
    }

    @Override
    public void onWpsFileChange(String fileKey, String filePath, boolean isEdit) {

        // Only events that are not edits and whose key equals chatId act. The path string is
        // parsed as JSON, and its "filename" is appended to FilePaths.fileDir.
        if (!isEdit && fileKey.equalsIgnoreCase(chatId)){
            // filePath holds JSON with the file name of the local copy
            JsonObject jsonObject = QDGson.getGson().fromJson(filePath, JsonObject.class);
            String fileName = jsonObject.get("filename").getAsString();
            fileName = FilePaths.fileDir + fileName;
            File file = new File(fileName);
            // The file is marked for deletion at VM exit only when its canonical path lies inside
            // that directory, so a name containing ".." that resolves elsewhere is left alone.
            if (isInsideDir(FilePaths.fileDir, file)) {
                file.deleteOnExit();
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. A trailing separator is added so base
     * "/a/files" does not match "/a/files2/x". An empty base means the current directory, and an
     * IOException gives false.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(TextUtils.isEmpty(baseDir) ? "." : baseDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) base = base + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /*----------- Receiver ----------*/
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message comes from the "message" parcelable extra; broadcasts without one are
            // ignored. It is appended when the peer is either the sender or the receiver.
            QDMessage msg = intent.getParcelableExtra("message");
            if (msg == null) return;
            if (msg.getSenderAccount().equalsIgnoreCase(chatId) || msg.getReceiverAccount().equalsIgnoreCase(chatId)) {
                chatAdapter.appendMessage(msg);
            }
        }
    };
}
