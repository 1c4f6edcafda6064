/*
 * Reacts to connectivity broadcasts by scheduling a client reload one second later on the main
 * thread, except when the device moves from mobile data to Wi-Fi. Two flags record the last
 * network type this receiver instance saw, and the Wi-Fi branch checks isMobileConnect to decide
 * whether to skip the reload.
 */
package com.eldanix.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eldanix.base.QDClient;
import com.eldanix.base.util.QDLog;

/**
 * 网络状态监听
 */
@SuppressWarnings("deprecation")
public class QDNetWorkChangeReceiver extends BroadcastReceiver
{

    public static final String TAG = "QDNetWorkChangeReceiver";

    public boolean isMobileConnect;
    
    public boolean isWifiConnect;

    /**
     * Bound to the main looper, so the posted reload runs on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    
    public Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            QDClient.getInstance().reload();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 监听网络状态变化,若从3G切换到wifi则不执行重连
        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
        {
            return;
        }
        if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null)
            {
                QDLog.e(TAG, "ConnectivityManager is null");
                return;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (null != info && info.isAvailable())
            {
                // Network types other than mobile and Wi-Fi match no case and change nothing.
                switch (info.getType())
                {
                    case ConnectivityManager.TYPE_MOBILE:
                        QDLog.d(TAG, "正在使用2G/3G/4G网络");
                        isMobileConnect = true;
                        isWifiConnect = false;
                        handler.postDelayed(runnable, 1000);
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        // A Wi-Fi broadcast right after a mobile one only clears the mobile flag.
                        // For example, a mobile broadcast followed by a Wi-Fi one gives a single
                        // reload from the mobile branch and none here, and a later Wi-Fi broadcast
                        // then sets isWifiConnect and schedules a reload.
                        if (isMobileConnect)
                        {
                            isMobileConnect = false;
                        }
                        else
                        {
                            isWifiConnect = true;
                            QDLog.d(TAG, "正在使用wifi网络");
                            handler.postDelayed(runnable, 1000);
                        }
                        break;
                }
            }
            else
            {
                // When no network is active or available, both flags are cleared and nothing is
                // scheduled, so the next Wi-Fi broadcast will trigger a reload.
                isMobileConnect = false;
                isWifiConnect = false;
                QDLog.e(TAG, "当前无网络连接");
            }
        }
        else
        {
            QDLog.d(TAG, "打开手机屏幕");
        }
    }
}
