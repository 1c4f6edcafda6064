/*
 * Hooks into Honor push: incoming data messages go only to the base handler, and new tokens are
 * ignored.
 */
package com.qd.teamwork;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class QDHonorMsgService extends HonorMessageService {

    //honor push收消息处理
    @Override
    public void onMessageReceived(HonorPushDataMsg msg) {
       super.onMessageReceived(msg);
    }

    @Override
    public void onNewToken(String s) {

    }
}
