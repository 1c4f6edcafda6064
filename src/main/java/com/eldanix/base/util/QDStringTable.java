/*
 * Holds the string and character constants used to parse the text command protocol and to name
 * worker threads. Lines are separated by a newline, a property name from its value by a colon, and
 * parameters by a space; the CHARSET_* values are charset names for byte conversion.
 */
package com.eldanix.base.util;

public class QDStringTable {
    /** LOG TAG */
    public static final String TAG = "QDStringTable";

    public final static String CMD_PROP_CONTENT_LENGTH = "content-length";

    /**
     * UTF8 字符集
     */
    public final static String CHARSET_UTF8 = "UTF8";
    /**
     * GBK字符集
     */
    public final static String CHARSET_GBK = "GBK";
    /**
     * GB2312字符集
     */
    public static final String CHARSET_GB2312 = "GB2312";

    public static final char CMD_SPLIT_LINE = '\n';

    public static final String CMD_SPLIT_PROP = ":";
    public static final String CMD_SPLIT_PARAM = " ";
    public static final String CMD_SPLIT_LINE_EX = "\n";

    // 线程名称
    /** 线程名称 socket读线程 */
    public static final String THREAD_NAME_SOCKET_READ = "read";
    /** 线程名称 socket写线程 */
    public static final String THREAD_NAME_SOCKET_write = "write";
    /** 线程名称 事件分发线程 */
    public static final String THREAD_NAME_EVENT_DISPATCH = "dispatch";
    /** 线程名称 命令请求超时判断线程 */
    public static final String THREAD_NAME_CHECK_CMD = "checkCmd";
}
