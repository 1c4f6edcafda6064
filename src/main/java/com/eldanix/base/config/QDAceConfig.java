/*
 * Holds int bit-mask constants for permission and feature control in five groups: user level,
 * message features, profile viewing, profile editing and other switches. Inside each group every
 * constant is a distinct single bit, so several can be OR-combined into one int and each tested
 * with a bitwise AND. Values repeat across groups, for example 0x01 is LEVEL_BAN_CHAT,
 * MSG_ACE_BAN_FILE, PROFILE_VIEW_MOBILE, PROFILE_EDIT_BAN_MOBILE and C_FLAG_BAN_MODIFY_PWD, so a
 * constant only means something against a mask of its own group.
 */
package com.eldanix.base.config;

/**
 * For example, a mask of 0x8010 gives (mask & C_FLAG_OPEN_BAD_WORD) = 0x8000 and (mask &
 * C_FLAG_BAN_AUDIO) = 0x10, so both are set, while (mask & C_FLAG_BAN_VIDEO) = 0. The highest
 * constant, C_FLAG_REMOTE_PREVIEW at 0x4000000, is bit 26, so all values fit in a signed int. Some
 * bits have no constant, such as 0x08 and 0x20 among message features and 0x1000 among other
 * switches, and constants are not declared in bit order, so a new value must be checked against
 * every existing one in its group.
 */
public class QDAceConfig {

    /**
     * 用户等级控制
     */

    /**
     * 禁止聊天
     */
    public static final int LEVEL_BAN_CHAT = 0x01;

    /**
     * 禁止查看信息
     */
    public static final int LEVEL_BAN_SEE_INFO = 0x02;


    /**
     * 消息附加功能
     */
    /**
     * 禁止收发文件
     */
    public static final int MSG_ACE_BAN_FILE = 0x01;
    /**
     * 禁止收发语音
     */
    public static final int MSG_ACE_BAN_AUDIO = 0x02;
    /**
     * 禁止收发视频
     */
    public static final int MSG_ACE_BAN_VIDEO = 0x04;
    /**
     * 禁止手机端下载文件
     */
    public static final int MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE = 0x10;
    /**
     * 消息禁止转发至微信
     */
    public static final int MSG_ACE_BAN_SHARE_TO_WECHAT = 0x80;
    /**
     * 禁止用户发送语音消息
     */
    public static final int MSG_ACE_BAN_SEND_VOICE = 0x100;

    /**
     * 禁止创建群
     */
    public static final int MSG_ACE_BAN_CREATE_GROUP = 0x40;
    /**
     * 禁止使用群会议
     */
    public static final int MSG_ACE_BAN_GROUP_MEETING = 0x200;
    /**
     * 禁止用户和群成员聊天
     */
    public static final int MSG_ACE_BAN_MEMBER_CHAT = 0x400;

    /**
     * 用户个人信息查看和编辑权限
     */

    /**
     * 联系方式信息可见
     */
    public static final int PROFILE_VIEW_MOBILE = 0x01;

    /**
     * 座机信息可见
     */
    public static final int PROFILE_VIEW_OPHONE = 0x02;

    /**
     * 邮箱信息可见
     */
    public static final int PROFILE_VIEW_EMAIL = 0x04;

    /**
     * 职位信息可见;
     */
    public static final int PROFILE_VIEW_JOB = 0x08;

    /**
     * 禁止修改联系方式
     */
    public static final int PROFILE_EDIT_BAN_MOBILE = 0x01;

    /**
     * 禁止修改座机信息
     */
    public static final int PROFILE_EDIT_BAN_OPHONE = 0x02;

    /**
     * 禁止修改邮箱信息
     */
    public static final int PROFILE_EDIT_BAN_EMAIL = 0x04;

    /**
     * 禁止修改头像
     */
    public static final int PROFILE_EDIT_BAN_ICON = 0x08;

    /**
     * 禁止修改职位信息
     */
    public static final int PROFILE_EDIT_BAN_JOB = 0x10;

    /**
     * 其他控制
     */

    /**
     * 是否禁止修改密码
     */
    public static final int C_FLAG_BAN_MODIFY_PWD = 0x01;

    /**
     * 是否开启群投票
     */
    public static final int C_FLAG_OPEN_GROUP_VOTE = 0x02;

    /**
     * 是否开启群日程
     */
    public static final int C_FLAG_OPEN_GROUP_SCHEDULE = 0x04;

    /**
     * 是否禁止群文件上传
     */
    public static final int C_FLAG_BAN_GROUP_FILE = 0x08;

    /**
     * 是否禁止语音通话
     */
    public static final int C_FLAG_BAN_AUDIO = 0x10;

    /**
     * 是否禁止视频通话
     */
    public static final int C_FLAG_BAN_VIDEO = 0x20;

    /**
     * 是否开启语音转换为文字
     */
    public static final int C_FLAG_OPEN_VOICE_TO_WORD = 0x40;

    /**
     * 是否开启图片水印
     */
    public static final int C_FLAG_OPEN_WATERMARK = 0x80;

    /**
     * 是否开启好友邀请
     */
    public static final int C_FLAG_OPEN_FRIEND_INVITE = 0x100;
    /**
     * 是否开启用户等级
     */
    public static final int C_FLAG_OPEN_LEVEL = 0x200;

    /**
     * 是否开启创业圈
     */
    public static final int C_FLAG_OPEN_CIRCLE = 0x800;

    /**
     * 是否隐藏通讯录
     */
    public static final int C_FLAG_HIDE_CONTACT = 0x400;

    /**
     * 是否允许密信
     */
    public static final int C_FLAG_OPEN_SECRET_CHAT = 0x4000;

    /**
     * 是否开启群主移除成员
     */
    public static final int C_FLAG_OPEN_GROUP_OWNER_DROP = 0x2000;

    /**
     * 是否开启敏感词
     */
    public static final int C_FLAG_OPEN_BAD_WORD = 0x8000;
    /**
     * 是否显示在线
     */
    public static final int C_FLAG_SHOW_ONLINE = 0x10000;

    /**
     * 是否开启群主转让
     */
    public static final int C_FLAG_OPEN_GROUP_SUCCESSION = 0x20000;

    /**
     * 修改工作台路由中的网页
     */
    public static final int C_FLAG_WORK_PAGE = 0x40000;

    /**
     *设置是否保存截图到相册
     */
    public static final int C_FLAG_DISABLE_SCREENSHOT = 0x80000;

    /**
     * 是否开启消息同步文件到服务器
     */
    public static final int C_FLAG_OPEN_MSG_FILE_TO_CLOUD = 0x200000;

    /**
     * 是否支持在线编辑文档
     */
    public static final int C_FLAG_OPEN_ONLINE_EDIT = 0x100000;
    /**
     * 是否开启取消消息非存储到云端也返回
     */
    public static final int C_FLAG_CANCEL_NOT_STORAGE = 0x2000000;
    /**
     * 是否开启网络电话
     */
    public static final int C_FLAG_USE_SIP = 0x800000;
    /**
     * 是否开启远程预览
     */
    public static final int C_FLAG_REMOTE_PREVIEW = 0x4000000;

}
