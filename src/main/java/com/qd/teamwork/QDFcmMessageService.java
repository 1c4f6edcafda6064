/*
 * Receives each new Firebase Cloud Messaging registration token and passes it on. It logs the
 * token, broadcasts it inside the app with the extra "fcmToken", shows it in a toast and puts it
 * on the system clipboard as plain text.
 */
package com.qd.teamwork;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;

public class QDFcmMessageService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        QDLog.e("111","the fcm token: "+s);
        //Receive the fcm token
        Intent intent = new Intent("com.qd.teamwork.fcmtoken");
        // Setting the package makes this an explicit broadcast, so only receivers inside this app
        // get the token.
        intent.setPackage(getApplicationContext().getPackageName());
        intent.putExtra("fcmToken", s);
        getApplicationContext().sendBroadcast(intent);
        QDUtil.showToast(getApplicationContext(),"fcm token: "+s);
        //将fcm的token复制到剪切板中
        ClipboardManager cm = (ClipboardManager) getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("Label", s));
    }
}
