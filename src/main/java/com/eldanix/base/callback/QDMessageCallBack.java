/*
 * Listener for message events, each keyed by the ids needed to locate the message or conversation:
 * receipt, deletion, cancellation, clearing, confirmation, read and secret-read receipts, pinning
 * and command reads.
 */
package com.eldanix.base.callback;

import com.eldanix.base.bean.QDMessage;

import java.util.List;

public interface QDMessageCallBack {
    void onCmdMessageRead(String cmdType, String cmdData);

    void onDeleteMessage(String account, String itemId);

    void onMessageCanceled(String account, String itemId);

    void onMessageClear();

    void onMessageConfirmed(String itemId);

    void onMessageRead(String itemId, long sessionId);

    void onMessageSetTopOrUnTop(String account);

    void onReceiveMsg(List<QDMessage> msgList, String account);

    void onSecretMessageRead(String itemId, long sessionId);
}
