/*
 * Names the string codes for operation types as public constants: group management, friends,
 * notices, calls, shared files, conversations and message recall. Callers compare incoming type
 * strings against these values; nothing here parses or dispatches them.
 */
package com.eldanix.base.model;

public class QDOpType {

	/**
	 * Codes must be compared whole: group_apply is a prefix of group_apply_reject and
	 * group_apply_join, so prefix matching would mix them up.
	 */
	public static final String OT_GROUP_INVITE = "group_apply"; // 发送群申请
	/**
	 * group_removeuser here and group_removeduser below differ by one letter and name separate
	 * constants, as do group_joinuser and group_joineduser.
	 */
	public static final String OT_GROUP_REMOVE_USER = "group_removeuser"; // 移除群成员

	/**
	 * Its value does not start with group_ like its neighbours, so it must be matched by the exact
	 * constant.
	 */
	public static final String OT_GROUP_SUCCESSION = "jielong_post"; // 接龙
	public static final String OT_GROUP_CANCEL_MSG = "group_cancelmsg"; // 群里成员撤回消息和删除消息
	public static final String OT_GROUP_ROBOT_SET = "group_imrobot_set"; // 群管理员设置机器人功能的打开和关闭
	public static final String OT_GROUP_MODIFY_MUTE = "group_modifymute"; // 修改群禁言状态
	public static final String OT_GROUP_CHANGE_OWNER = "group_changeowner"; // 转让群主
	public static final String OT_GROUP_SET_MANAGER = "group_setmanager"; // 设置群管理员
	public static final String OT_GROUP_CREATE = "group_create"; // 创建群
	public static final String OT_GROUP_DELETE = "group_delete"; // 删除群
	public static final String OT_GROUP_SET_WHITE = "group_set_white"; // 设置或取消例外群成员

	public static final String OT_WPS_CHANGE = "wps_changeshowtip"; // WPS
	public static final String OT_FRIEND_REMOVED = "friend_removed"; // 解除好友关系

	public static final String OT_GROUP_DELETE_NOTICE = "group_deletenotice"; // 删除群公告
	public static final String OT_GROUP_CREATE_NOTICE = "group_createnotice"; // 创建群公告
	public static final String OT_GROUP_UPDATE_NOTICE = "group_updatenotice"; // 修改群公告
	public static final String OT_GROUP_JOIN_USER = "group_joinuser"; // 有人加群
	public static final String OT_GROUP_USER_LEAVE = "group_userleave"; // 退群

	public static final String OT_GROUP_SET_NICKNAME = "group_setnickname"; // 修改群成员名片
	public static final String OT_GROUP_RENAME = "group_rename"; // 修改群名
	public static final String OT_GROUP_APPLY_REJECT = "group_apply_reject"; // 群拒绝加入
	public static final String OT_CHAT_UPDATE_TAG = "chat_update_tag"; // 标签变更
	public static final String OT_GROUP_APPLY_JOIN = "group_apply_join"; // 加入群申请
	public static final String OT_FRIEND_INVITE = "friend_invite"; // 请求成为好友
	public static final String OT_FRIEND_REPLY = "friend_reply"; // 回复请求成为好友
	public static final String OT_FRIEND_NICK = "friend_nick"; // 好友备注名变化
	public static final String OT_AV_SEND = "av_send"; // 发送语音视频邀请（一对一）
	public static final String OT_AV_MEET_SEND = "avmeet_send"; // 发送多人语音邀请

	public static final String OT_PLACE_NOTIFY = "placenotify"; // 定位提醒
	public static final String OT_GROUP_SHARE_FILE = "group_sharefile"; // 群共享文件

	public static final String OT_GROUP_SET_MESSAGE_TOP = "group_set_msg_top"; // 群消息置顶
	/**
	 * 会话管理
	 */
	public static final String OT_CONVERSATION_MODIFY = "conversion_modify"; // 会话信息更新
	public static final String OT_CONVERSATION_DELETE = "conversion_delete"; // 会话删除
	public static final String OT_GROUP_REMOVED_USER = "group_removeduser"; // 群成员被移除
	public static final String OT_GROUP_JOINED_USER = "group_joineduser"; // 加入群
	/**
	 * Named without the OT_ prefix the other constants use, so a search for OT_ names will not
	 * find it.
	 */
	public static final String GROUP_DESTROY_MSG = "group_destorymsg"; // 群销毁
	/**
	 * 撤回
	 */
	public static final String OT_USER_CANCEL_MSG = "user_cancelmsg"; // 用户撤回消息
}
