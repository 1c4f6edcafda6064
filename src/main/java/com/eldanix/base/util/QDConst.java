/*
 * Holds the integer and string codes shared across the client: license edition and prompt kinds,
 * device platforms, password encodings, event flags, command names, login flags, protocol field
 * lengths, socket states, update platforms and push providers. The platform codes are each built
 * from the previous one, so they run 0 to 9 in declaration order (Windows 1, Android 5, Android
 * pad 9), and inserting one in the middle shifts every later value. The two token password types
 * are negative (-1, -2), which keeps them apart from the hash kinds 0 to 3. The class has no
 * methods or state; every member is a static final constant.
 */
package com.eldanix.base.util;

public class QDConst {

    /** LOG TAG */
    public static final String TAG = "QDConst";
    // 版本类型
    /** 标准版 */
    public static final int LICENSE_VERSION_TYPE_STANDARD = 1;
    /** 专业版 */
    public static final int LICENSE_VERSION_TYPE_PROFESSIONAL = 2;
    /** 定制版 */
    public static final int LICENSE_VERSION_TYPE_LOCALIZATION = 3;

    // license提示框类型
    /** 试用期提示：倒计时 */
    public static final int LICENSE_PROMPT_PROBATION_PERIOD_LEFT = 1;
    /** 注册期提示：倒计时 */
    public static final int LICENSE_PROMPT_REGISTRATION_LEFT = 2;
    /** 试用期提示：已到期 */
    public static final int LICENSE_PROMPT_PROBATION_PERIOD_END = 3;
    /** 注册期提示：已到期 */
    public static final int LICENSE_PROMPT_REGISTRATION_END = 4;

    /** 设备 未知 */
    public static final int PLATFORM_UNKNOWN = 0;
    /** 设备 windwos */
    public static final int PLATFORM_WINDOWS = 1;
    /** 设备 PLATFORM_MAC */
    public static final int PLATFORM_MAC = PLATFORM_WINDOWS + 1;
    /** 设备	PLATFORM_QT */
    public static final int PLATFORM_QT = PLATFORM_MAC + 1;
    /** 设备	PLATFORM_IOS */
    public static final int PLATFORM_IOS = PLATFORM_QT + 1;
    /** 设备	PLATFORM_ANDROID */
    public static final int PLATFORM_ANDROID = PLATFORM_IOS + 1;
    /** 设备	PLATFORM_WEB */
    public static final int PLATFORM_WEB = PLATFORM_ANDROID + 1;
    /** 设备	PLATFORM_LIVECHAT */
    public static final int PLATFORM_LIVECHAT = PLATFORM_WEB + 1;
    /** pad 设备	PLATFORM_PAD_IOS */
    public static final int PLATFORM_PAD_IOS = PLATFORM_LIVECHAT + 1;
    /** pad 设备	PLATFORM_PAD_ANDROID */
    public static final int PLATFORM_PAD_ANDROID = PLATFORM_PAD_IOS + 1;

    /** 密码类型都不加密 */
    public static final int PWD_TYPE_NONE = 0;
    /** 密码类型md5加密 */
    public static final int PWD_TYPE_MD5 = 1;
    /** 密码类型atenLib密码 */
    public static final int PWD_TYPE_ATEN = 2;
    /** 密码类型sha256加密 */
    public static final int PWD_TYPE_SHA256 = 3;
    /** 密码类型token */
    public static final int PWD_TYPE_TOKEN = -1;
    /** 密码类型Web client发起的Token登录 */
    public static final int PWD_TYPE_WEB_TOKEN = -2;

    // 事件通知flag
    /** 事件通知标识 丢失链接 */
    public static final int EVENT_LOST_CONNECTION = 0;
    /** 事件通知标识 发送成功 */
    public static final int EVENT_CMD_SEND_OK = 1;
    /** 事件通知标识 发送失败 */
    public static final int EVENT_CMD_SEND_FAILED = 3;
    /** 事件通知标识 收到应答 */
    public static final int EVENT_CMD_RESPONSE = 4;

    // 接口名称
    /** 接口名称 抖一抖 */
    public static final String CMD_SHAKE = "shake";
    /** 接口名称 正在输入 */
    public static final String CMD_WRITING = "writing";
    /** 接口名称 图标未读红点更新 */
    public static final String CMD_INBOX_UPDATE = "inbox_update";

    /**
     * Login flags are literal values 0 to 4, so moving a line leaves the codes unchanged, unlike
     * the chained platform codes above.
     */
    public static final int LOGIN_FLAG_PWD = 0;
    public static final int LOGIN_FLAG_TOKEN = 1;
    public static final int LOGIN_FLAG_LOGIN_TOKEN = 2;
    public static final int LOGIN_FLAG_CODE = 3;
    public static final int LOGIN_FLAG_NONE = 4;

    /** 类型长度 byte */
    public static final int LENGTH_BYTE = 1;
    /** 类型长度 short */
    public static final int LENGTH_SHORT = 2;
    /** 类型长度 int */
    public static final int LENGTH_INT = 4;
    /** 协议头长度 */
    public static final int CMD_HEAD_LENGTH = 16;
    /** 校验串 */
    public static final int CMD_HEAD_PROVER = 1;

    // socket状态
    /** 未连接 */
    public static final int SOCKET_UNCONNECTED = 0;
    /** 已连接 */
    public static final int SOCKET_CONNECTED = 1;
    /** 连接中 */
    public static final int SOCKET_CONNECTING = 2;

    // 升级平台类型
    public static final int UPDATE_PLATFORM_UNKNOWN = PLATFORM_UNKNOWN;
    public static final int UPDATE_PLATFORM_WIN = PLATFORM_WINDOWS;
    /**
     * Only UPDATE_PLATFORM_UNKNOWN and UPDATE_PLATFORM_WIN reuse platform codes; from here on the
     * numbering is separate, e.g. UPDATE_PLATFORM_QT_WIN is 2, the same number as PLATFORM_MAC,
     * and UPDATE_PLATFORM_ANDROID is 11 while PLATFORM_ANDROID is 5, so the two sets must not be
     * mixed.
     */
    public static final int UPDATE_PLATFORM_QT_WIN = 2;
    public static final int UPDATE_PLATFORM_QT_MIPS = 3;
    public static final int UPDATE_PLATFORM_QT_MAC = 4;
    public static final int UPDATE_PLATFORM_QT_LINUX = 5;
    public static final int UPDATE_PLATFORM_QT_ARM = 6;
    public static final int UPDATE_PLATFORM_IOS = 10;
    public static final int UPDATE_PLATFORM_ANDROID = 11;
    public static final int UPDATE_PLATFORM_WEB = 15;

    /**
     * Push provider codes run 1 to 8, one per push service; 0 is not assigned to any provider.
     */
    public static final int PUSH_TYPE_HUAWEI = 1;
    public static final int PUSH_TYPE_XIAOMI = 2;
    public static final int PUSH_TYPE_MEIZU = 3;
    public static final int PUSH_TYPE_GETUI = 4;
    public static final int PUSH_TYPE_VIVO = 5;
    public static final int PUSH_TYPE_OPPO = 6;
    public static final int PUSH_TYPE_HONOR = 7;
    public static final int PUSH_TYPE_FCM = 8;



}
