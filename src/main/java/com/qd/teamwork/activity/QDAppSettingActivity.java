/*
 * Offers a single clear-history action for an app-message chat. A confirmation dialog with a
 * cancel button guards it. On confirm, the app's stored messages are deleted, the session preview
 * is blanked, and the string event is posted so that listeners can refresh.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;

import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.qd.teamwork.R;
import com.qd.teamwork.view.QDWarnDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * The settings of an app-message chat (extra "chatId" = the app code, from QDAppChatActivity):
 * one "clear history" row, which deletes the app's local messages and posts "clearHistory".
 */
public class QDAppSettingActivity extends QDBaseActivity {
    public String chatId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        initTitleView();
        // For this chat, chatId is the app code, which is why it keys both the message delete and
        // the session update.
        chatId = getIntent().getStringExtra("chatId");
        findViewById(R.id.tv_clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWarnDialog().setContent(R.string.clear_history_warn);
                getWarnDialog().setShowCancel(true);
                getWarnDialog().setSureListener(new QDWarnDialog.SureListener() {
                    @Override
                    public void onSure() {
                        // The rows are deleted by app code first, then the session subject is
                        // emptied so the session list no longer previews a deleted message.
                        QDMessageDao.getInstance().deleteMessageByAppCode(chatId);
                        QDSessionDao.getInstance().updateSessionSubject(chatId, "");
                        // This plain string event is what subscribers match on to reload the chat.
                        EventBus.getDefault().post("clearHistory");
                    }
                });
                getWarnDialog().showDialog();
            }
        });
    }
}
