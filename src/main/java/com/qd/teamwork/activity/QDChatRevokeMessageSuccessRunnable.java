/*
 * Runs after a successful revoke and marks the message as cancelled in the chat adapter. If the
 * revoked message was the owning session's latest one, it then rewrites that session's summary.
 * The new summary depends on a config flag and on isGroup: the subject and id of the adapter's
 * last item, blank values when the adapter is empty, or a fixed revoke string with the last item's
 * id.
 */
package com.qd.teamwork.activity;

import android.text.TextUtils;

import com.eldanix.base.bean.QDSession;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;

import unnamed.FileUtils;

public class QDChatRevokeMessageSuccessRunnable implements Runnable {

    public final QDChatRevokeMessageCallback callback;

    public QDChatRevokeMessageSuccessRunnable(QDChatRevokeMessageCallback revokeCallback) {
        callback = revokeCallback;
    }

    @Override
    public void run() {
        callback.activity.chatAdapter.applyCancel(callback.message.getMsgId(), callback.activity.isGroup);
        QDSession sessionById;
        // An empty group id means a one-to-one message. If the current user sent it, the session
        // is keyed by the receiver's account; otherwise it is keyed by the sender's.
        if (TextUtils.isEmpty(callback.message.getGroupId())) {
            if (callback.message.getSenderAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                sessionById = QDSessionDao.getInstance().getSessionById(callback.message.getReceiverAccount());
            } else {
                sessionById = QDSessionDao.getInstance().getSessionById(callback.message.getSenderAccount());
            }
        } else {
            sessionById = QDSessionDao.getInstance().getSessionById(callback.message.getGroupId());
        }
        // TextUtils.equals also treats two nulls as equal. Revoking any message other than the
        // session's latest one leaves the session untouched.
        if (TextUtils.equals(sessionById.getMsgId(), callback.message.getMsgId())) {
            if (FileUtils.hasFlag(QDAceConfig.C_FLAG_CANCEL_NOT_STORAGE) && !callback.activity.isGroup) {
                // With the flag set and a non-group chat, the summary falls back to the adapter's
                // new last item, or to empty subject and id when no items remain.
                if (callback.activity.chatAdapter.getCount() == 0) {
                    QDSessionDao.getInstance().updateSessionSubject(sessionById.getId(), "", "");
                    return;
                }
                String subject = callback.activity.chatAdapter.getItem(callback.activity.chatAdapter.getCount() - 1).getSubject();
                QDSessionDao instance = QDSessionDao.getInstance();
                String id = sessionById.getId();
                QDChatRevokeMessageCallback revokeCallback = callback;
                instance.updateSessionSubject(id, subject, revokeCallback.activity.chatAdapter.getItem(revokeCallback.activity.chatAdapter.getCount() - 1).getMsgId());
                return;
            }
            String subject = callback.activity.getResources().getString(R.string.self_revoke_msg);
            QDSessionDao instance2 = QDSessionDao.getInstance();
            String id2 = sessionById.getId();
            QDChatRevokeMessageCallback revokeCallback = callback;
            instance2.updateSessionSubject(id2, subject, revokeCallback.activity.chatAdapter.getItem(revokeCallback.activity.chatAdapter.getCount() - 1).getMsgId());
        }
    }
}
