// Stand-in for the Xiaomi push SDK's com.xiaomi.channel.commonutils.logger.LoggerInterface
// (vendor download, served by no registry): the log sink an app hands to Logger.setLogger.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content);

    void log(String content, Throwable t);
}
