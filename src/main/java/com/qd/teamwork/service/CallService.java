/*
 * Runs as a foreground service that watches call state through a PhoneStateListener and drives the
 * same CallHandler display: ringing and off-hook with a non-empty number show caller info, and
 * idle hides it. onCreate registers the listener, onStartCommand promotes the service to the
 * foreground with a notification, and onDestroy unregisters the listener. The telephony manager
 * and listener are kept as fields so the same listener instance can be unregistered later.
 */
package com.qd.teamwork.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.eldanix.base.util.QDLog;
import com.qd.teamwork.R;

import unnamed.CallHandler;

public class CallService extends Service {

    public TelephonyManager telephonyManager;
    public PhoneStateListener phoneStateListener;

    public final void startForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Android 8.0+ requires a NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0+ a notification only shows if its channel exists, and creating a
            // channel whose id already exists does not change that channel's importance.
            NotificationChannel channel = new NotificationChannel(
                    "call_monitor_channel",
                    "Call Monitor",
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = new NotificationCompat.Builder(this, "call_monitor_channel")
                .setContentTitle("\u6765\u7535\u663e\u793a\u670d\u52a1")
                .setContentText("\u6b63\u5728\u8fd0\u884c...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();

        // The id passed to startForeground must be non-zero, and the service runs in the
        // foreground until it stops.
        startForeground(1, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        QDLog.e("22222", "++++++++++++++++");
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The listener uses the application context rather than the service itself when handing a
        // context to CallHandler.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // Any state value other than these three falls through the switch and is ignored.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        QDLog.d("CallMonitor", "CALL_STATE_IDLE");
                        CallHandler.getInstance().hideCallInfo();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        QDLog.d("CallMonitor", "\u6765\u7535\u53f7\u7801: " + phoneNumber);
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            CallHandler.getInstance().showCallInfo(getApplicationContext(), phoneNumber);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        QDLog.d("CallMonitor", "CALL_STATE_OFFHOOK");
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            CallHandler.getInstance().showCallInfo(getApplicationContext(), phoneNumber);
                        }
                        break;
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDLog.e("22222", "------------------");
        // Passing LISTEN_NONE with the same listener instance stops its callbacks, so it does not
        // outlive the service.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        // The superclass's return value decides how the system restarts the service if it kills
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
