/*
 * Runs after a successful delete and removes the message from the chat adapter. If it was the
 * session's latest message, it also clears that session's stored message id and subject, so the
 * session no longer points at it.
 */
package com.qd.teamwork.activity;

import com.eldanix.base.bean.QDSession;
import com.eldanix.base.database.QDSessionDao;

public class QDChatDeleteMessageSuccessRunnable implements Runnable {

    public final QDChatDeleteMessageCallback callback;

    public QDChatDeleteMessageSuccessRunnable(QDChatDeleteMessageCallback deleteCallback) {
        callback = deleteCallback;
    }

    @Override
    public void run() {
        callback.activity.chatAdapter.removeMessage(callback.message.getMsgId());
        QDSession sessionById = QDSessionDao.getInstance().getSessionById(callback.activity.sessionId);
        // Ids are compared ignoring case, and only a match writes to the database. Deleting an
        // older message leaves the session row unchanged.
        if (sessionById.getMsgId().equalsIgnoreCase(callback.message.getMsgId())) {
            sessionById.setMsgId("");
            sessionById.setSubject("");
            QDSessionDao.getInstance().updateSession(sessionById);
        }
    }
}
