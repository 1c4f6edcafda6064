/*
 * Wraps android.util.Log so that debug, info and verbose output appear only while LOG_DEBUG is
 * true, while error output is always written. init sets LOG_DEBUG from the app's debuggable flag;
 * until init runs it stays true. Every method also passes its arguments to writeLogToFile, whose
 * body is empty, whatever LOG_DEBUG holds.
 */
package com.eldanix.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class QDLog {

    /**
     * 开关：是否打印日志，默认开启
     */
    public static boolean LOG_DEBUG = true;
    // LOG 写入文件
    public final static boolean LOG_WRITE = false;

    /** LOG TAG */
    public static final String TAG = "QDLog";

    public static void d(String tag, String msg) {
        if (LOG_DEBUG) {
            Log.d(tag, msg);
        }
        writeLogToFile(tag, msg, null);
    }

    /**
     * Error logs ignore LOG_DEBUG, so they still appear in a build that is not debuggable.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        writeLogToFile(tag, msg, null);
    }

    public static void i(String tag, String msg) {
        if (LOG_DEBUG) {
            Log.i(tag, msg);
        }
        writeLogToFile(tag, msg, null);
    }

    /**
     * @param context
     *            根据应用是否可调试设置日志开关
     */
    public static void init(Context context) {
        LOG_DEBUG = isApkDebugable(context);
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info; any exception, such as one from a null
     * context, yields false, which turns debug logging off in init.
     */
    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void v(String tag, String msg) {
        if (LOG_DEBUG) {
            Log.v(tag, msg);
        }
        writeLogToFile(tag, msg, null);
    }

    /**
     * 空函数，预留将log写入文件
     */
    public static void writeLogToFile(String tag, String msg, Throwable tr) {
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        writeLogToFile(tag, msg, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (LOG_DEBUG) {
            Log.d(tag, msg, tr);
        }
        writeLogToFile(tag, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (LOG_DEBUG) {
            Log.i(tag, msg, tr);
        }
        writeLogToFile(tag, msg, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (LOG_DEBUG) {
            Log.v(tag, msg, tr);
        }
        writeLogToFile(tag, msg, tr);
    }

}
