package com.qd.teamwork.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.linphone.core.Core;
import org.linphone.core.Factory;

/**
 * Holds the Linphone Core for the SIP call screens. It is ready once started; the call screens
 * start it and wait for isReady before they take the core.
 */
public class LinphoneService extends Service {

    /**
     * volatile so that a call screen polling isReady on another thread sees the value written
     * here.
     */
    public static volatile LinphoneService instance;
    public Core core;

    public static boolean isReady() {
        return instance != null;
    }

    /**
     * null until onStartCommand has run, and again after onDestroy.
     */
    public static Core getCore() {
        return instance == null ? null : instance.core;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        core = Factory.instance().createCore(null, null, this);
        core.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set here, after onCreate has started the core, so isReady implies a started core. A bind
        // alone never sets it.
        instance = this;
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared before stopping, so getCore no longer hands out a core that is shutting down.
        instance = null;
        core.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
