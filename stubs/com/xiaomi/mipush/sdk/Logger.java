// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.Logger (vendor download, served by no
// registry): holds the app's LoggerInterface; the stand-in SDK writes its log lines to it.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
