/*
 * Receives the result of forwarding one message and reports it on the UI thread of the given
 * activity. Either outcome shows a toast. On success, the forwarded copy is first updated from the
 * server's reply and then posted on EventBus. When finishOnSuccess is set, the activity is then
 * finished with RESULT_OK.
 */
package com.qd.teamwork.activity;

import android.app.Activity;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.command.response.QDResponseGMSG;
import com.eldanix.base.command.response.QDResponseMSG;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import org.greenrobot.eventbus.EventBus;

public class ForwardResultCallBack implements QDResultCallBack {
    private final QDBaseActivity activity;
    private final QDMessage message;
    private final boolean finishOnSuccess;

    public ForwardResultCallBack(QDBaseActivity activity, QDMessage message, boolean finishOnSuccess) {
        this.activity = activity;
        this.message = message;
        this.finishOnSuccess = finishOnSuccess;
    }

    @Override
    public void onError(String msg) {
        // The toast is posted to the activity's UI thread, because the thread that delivers the
        // callback is not assumed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QDUtil.showToast(activity.context, R.string.forward_failed);
            }
        });
    }

    @Override
    public void onSuccess(final Object response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QDUtil.showToast(activity.context, R.string.forward_success);
                // Group replies carry createDate. One-to-one replies carry sendDate and a cid. Any
                // other response only sets status 1 on the copy.
                if (response instanceof QDResponseGMSG) {
                    QDResponseGMSG msg = (QDResponseGMSG) response;
                    message.setCreateTime(msg.getCreateDate());
                    message.setMsgNum(msg.getMsgNum());
                    message.setStatus(1);
                } else if (response instanceof QDResponseMSG) {
                    QDResponseMSG msg = (QDResponseMSG) response;
                    message.setCid(msg.getCid());
                    message.setCreateTime(msg.getSendDate());
                    message.setMsgNum(msg.getMsgNum());
                    message.setStatus(1);
                } else {
                    message.setStatus(1);
                }
                // Listeners receive the updated copy before the activity can finish.
                EventBus.getDefault().post(message);
                if (finishOnSuccess) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
    }
}
