/*
 * Creates the high-importance "message" notification channel, with its name taken from a string
 * resource. On versions before Android 8.0 it does nothing.
 */
package com.qd.teamwork.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.qd.teamwork.R;

/**
 * 创建消息通知渠道（Android 8.0 起通知须归属渠道），应用启动时建立一次。
 */
public class NotificationHelper {

    /**
     * Notifications have to be built with this same id to be posted into this channel.
     */
    public static final String CHANNEL_MESSAGE = "message";

    public NotificationHelper(Context context) {
        // Channels exist only from API 26 (O), and NotificationChannel cannot be used below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_MESSAGE,
                    context.getString(R.string.notification_channel_message), NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }
}
