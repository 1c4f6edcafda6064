/*
 * Handles callbacks from the Xiaomi push SDK. A successful "register" command saves the first
 * command argument as the token in xiaomiToken. onCommandResult also broadcasts that token with
 * the action "com.qd.teamwork.xiaomitoken" so that other components can receive it. Other command
 * names are matched one by one, each with a result code check. The notification and pass-through
 * callbacks read the message content and then the first non-empty value among topic, alias and
 * user account.
 */
package com.qd.teamwork;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.eldanix.base.util.QDLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class QDXiaomiMessageReceiver extends PushMessageReceiver {
    /**
     * This is an instance field, so the token is held only by this receiver object; both register
     * callbacks write it, and only when the result code is 0.
     */
    public String xiaomiToken;

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The arguments list may be null or shorter than two, and these guards turn those cases
        // into null instead of an exception; a one-element list gives cmdArg1 that element and
        // cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Only a result code of 0 stores the token; any other code leaves the earlier value
            // unchanged.
            if (message.getResultCode() == 0) {
                xiaomiToken = cmdArg1;
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        QDLog.e("111", "the xiaomi result: " + "command----" + command + ", resultCode-----" + message.getResultCode() + ", reason-----" + message.getReason());
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                xiaomiToken = cmdArg1;
                QDLog.e("111", "xiaomi token is:" + xiaomiToken);
                // Unlike onReceiveRegisterResult, this path also broadcasts the token, under the
                // lower-case extra key "xiaomitoken", to any receiver registered for this action.
                Intent intent = new Intent("com.qd.teamwork.xiaomitoken");
                intent.putExtra("xiaomitoken", xiaomiToken);
                context.sendBroadcast(intent);
            }

        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {

            }

        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {

            }


        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {

            }

        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {

            }

        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {

            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String messageContent = message.getContent();
        // The checks run in the order topic, alias, then user account, so a message that carries
        // both a topic and an alias takes the topic branch.
        if (!TextUtils.isEmpty(message.getTopic())) {
            String topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            String alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            String account = message.getUserAccount();
        }

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        String messageContent = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            String topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            String alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            String account = message.getUserAccount();
        }


    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        String messageContent = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            String topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            String alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            String account = message.getUserAccount();
        }

    }

}
