/*
 * Handles the result of a send whose response is QDResponseGMSG. On success the shared message
 * object gets the response's create date and message number plus status 1; on error it gets status
 * 2. The matching runnable then refreshes that same object in the adapter on the UI thread.
 */
package com.qd.teamwork.activity;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.command.response.QDResponseGMSG;

public class QDChatSendGroupMessageCallback implements QDResultCallBack<QDResponseGMSG> {

    public final QDChatActivity activity;
    public final QDMessage message;

    public QDChatSendGroupMessageCallback(QDChatActivity chatActivity, QDMessage sentMessage) {
        activity = chatActivity;
        message = sentMessage;
    }

    @Override
    public void onSuccess(QDResponseGMSG response) {
        message.setCreateTime(response.getCreateDate());
        message.setMsgNum(response.getMsgNum());
        message.setStatus(1);
        activity.runOnUiThread(new QDChatSendGroupSuccessRunnable(this));
    }

    @Override
    public void onError(String error) {
        message.setStatus(2);
        activity.runOnUiThread(new QDChatSendGroupErrorRunnable(this, error));
    }
}
