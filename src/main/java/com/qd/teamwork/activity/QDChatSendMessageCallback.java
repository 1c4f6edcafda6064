/*
 * Handles the result of a send whose response is QDResponseMSG. On success the message gets the
 * response's cid, send date and message number plus status 1; on error it gets status 2. The same
 * message object is then handed to a runnable that refreshes the adapter on the UI thread.
 */
package com.qd.teamwork.activity;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.command.response.QDResponseMSG;

public class QDChatSendMessageCallback implements QDResultCallBack<QDResponseMSG> {

    public final QDChatActivity activity;
    public final QDMessage message;

    public QDChatSendMessageCallback(QDChatActivity chatActivity, QDMessage sentMessage) {
        activity = chatActivity;
        message = sentMessage;
    }

    @Override
    public void onSuccess(QDResponseMSG response) {
        message.setCid(response.getCid());
        message.setCreateTime(response.getSendDate());
        message.setMsgNum(response.getMsgNum());
        message.setStatus(1);
        activity.runOnUiThread(new QDChatSendSuccessRunnable(this));
    }

    @Override
    public void onError(String error) {
        message.setStatus(2);
        activity.runOnUiThread(new QDChatSendErrorRunnable(this, error));
    }
}
