/*
 * Shows one app account's message thread, chosen by the "chatId" extra, with the input bar hidden.
 * onCreate loads the stored messages and marks them read both through the client and in the local
 * message and session stores. New messages then arrive through the message callback manager, and a
 * "clearHistory" string on the event bus empties the list. Both registrations are made at the end
 * of onCreate and undone in onDestroy. Pulling down pages in older messages by timestamp, and the
 * title-bar button opens the app's settings screen.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDMessageCallBack;
import com.eldanix.base.callback.QDMessageCallBackManager;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDAppChatAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import unnamed.MultiClickListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import org.greenrobot.eventbus.Subscribe;

public class QDAppChatActivity extends QDBaseActivity implements QDMessageCallBack {

    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private QDAppChatAdapter adapter;

    private String chatId;
    /**
     * Set once a live message for this chat is shown, so onPause re-marks the chat read and resets
     * its session count for messages that arrived while the screen was open.
     */
    private boolean hasNewMessages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        initTitleView();

        tvTitleBack.setText(getIntent().getStringExtra("chatName"));
        // The input bar is hidden; this screen only displays messages.
        findViewById(R.id.ll_bottom_layout).setVisibility(View.GONE);
        listView = findViewById(R.id.lv_list);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        adapter = new QDAppChatAdapter(context);
        listView.setAdapter(adapter);

        chatId = getIntent().getStringExtra("chatId");
        final List<QDMessage> messages = QDMessageDao.getInstance().getMessageByAppCode(chatId);
        // When no "chatName" extra gave a title, the first stored message's sender name is used
        // instead.
        if (TextUtils.isEmpty(tvTitleBack.getText().toString()) && messages.size() > 0) {
            tvTitleBack.setText(messages.get(0).getSenderName());
        }
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.mipmap.ic_title_more);
        adapter.replaceMessages(messages);
        // 20 is treated as a full page here and in onRefresh, so a shorter first load is taken as
        // all stored history and pull-down paging is turned off.
        if (messages.size() < 20) {
            refreshLayout.setEnableRefresh(false);
        }
        // Older history comes from pulling down, so the bottom load-more gesture stays off.
        refreshLayout.setEnableLoadMore(false);

        // Only the newest unread message is reported to the client as read; then every stored
        // message for the chat is marked read locally and its session count is reset to 0.
        QDMessage lastUnreadMessage = QDMessageDao.getInstance().getLastUnreadMessageByAppCode(chatId);
        if (lastUnreadMessage != null) {
            QDClient.getInstance().setMsgRead(lastUnreadMessage);
        }
        QDMessageDao.getInstance().setMessageReadByAppCode(chatId);
        QDSessionDao.getInstance().updateSessionPoint(chatId, 0);
        // Scrolls to the newest message, which is the last adapter position.
        listView.setSelection(adapter.getCount() - 1);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // With nothing shown there is no timestamp to page back from, so the refresh just
                // ends.
                if (adapter.getCount() == 0) {
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(false);
                } else {
                    // Load older messages before the first one shown
                    long time = adapter.getItem(0).getCreateTime();
                    // Fetches messages older than the first shown one's createTime; a result
                    // shorter than 20 means the start of history was reached.
                    List<QDMessage> tempData = QDMessageDao.getInstance().loadMoreMessageWithAppCodeBeforeTime(chatId, time);
                    if (tempData.size() < 20) {
                        refreshLayout.finishLoadMore(false);
                    }
                    adapter.prependMessages(tempData);
                    // After n items are prepended, selecting position n keeps the previous first
                    // message in view; for example, 20 loaded puts old item 0 at position 20.
                    listView.setSelection(tempData.size());
                    refreshLayout.finishRefresh(true);
                }
            }

        });

        ivTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDAppSettingActivity.class);
                intent.putExtra("chatId", chatId);
                startActivity(intent);
            }
        });
        // These registrations must be undone in onDestroy, or the finished activity would keep
        // receiving messages and events.
        QDMessageCallBackManager.getInstance().addCallBack(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        QDMessageCallBackManager.getInstance().removeCallBack(this);
    }

    @Subscribe
    public void onEvent(String eventKey) {
        // Matching is case-insensitive; any other event string is ignored.
        if (eventKey.equalsIgnoreCase("clearHistory")) {
            adapter.clearMessages();
        }
    }

    @Override
    public void onReceiveMsg(List<QDMessage> messageList, String id) {
        // Only batches for this chat are handled, and the first message's ctype decides for the
        // whole batch: a batch starting with ctype 4 is not shown.
        if (id.equalsIgnoreCase(chatId) && messageList.size() != 0) {
            if (messageList.get(0).getCtype() != 4) {
                hasNewMessages = true;
                adapter.addMessages(messageList);
                if (TextUtils.isEmpty(tvTitleBack.getText().toString()) && messageList.size() > 0) {
                    tvTitleBack.setText(messageList.get(0).getSenderName());
                }
                // Reports the batch's last message as read to the client; the local stores are
                // updated later in onPause.
                QDClient.getInstance().setMsgRead(messageList.get(messageList.size() - 1));
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasNewMessages) {
            QDMessageDao.getInstance().setMessageReadByAppCode(chatId);
            QDSessionDao.getInstance().updateSessionPoint(chatId, 0);
        }
    }

    @Override
    public void onCmdMessageRead(String messageId, String senderId) {

    }

    @Override
    public void onSecretMessageRead(String sessionId, long time) {

    }

    @Override
    public void onMessageRead(String to, long time) {

    }

    @Override
    public void onDeleteMessage(String sessionId, String messageId) {

    }

    @Override
    public void onMessageCanceled(String msgId, String sessionId) {

    }

    @Override
    public void onMessageSetTopOrUnTop(String sessionId) {

    }

    @Override
    public void onMessageClear() {
        // Empties the list by swapping in a new empty list, unlike the bus event, which calls
        // clearMessages.
        adapter.replaceMessages(new ArrayList<QDMessage>());
    }

    @Override
    public void onMessageConfirmed(String toId) {

    }

    public void reportVisit() {
        // Reports a visit keyed by chatId and the "chatName" extra, which may differ from the
        // title shown when that extra was empty.
        QDClient.getInstance().getSelfManager().reportAppVisit(chatId, getIntent().getStringExtra("chatName"));
    }
}
