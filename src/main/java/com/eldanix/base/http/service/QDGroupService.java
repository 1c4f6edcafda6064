package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import unnamed.a63;
import unnamed.cx2;
import unnamed.e63;
import unnamed.ht2;
import unnamed.n53;
import unnamed.p53;
import unnamed.q53;
import unnamed.r53;

/**
 * @Description: 群相关接口类
 */
public interface QDGroupService {

    /**
     * 创建群聊
     */
    @r53
    @a63("api/groups/create.html")
    ht2<QDBaseEntity> createGroup(@q53 Map<String, String> params);

    /**
     * 更新群信息
     */
    @r53
    @a63("api/groups/set.html")
    ht2<QDBaseEntity> updateGroupInfo(@e63("crop_name") String crop_name,
                                       @p53("group_id") String group_id, @p53("account") String account,
                                       @q53 Map<String, String> params);

    /**
     * 修改群名的接口请求
     *
     * @param group_id
     * @param user_id
     * @param name
     */
    @r53
    @a63("api/groups/set.html")
    ht2<QDBaseEntity> updateGroupName(@p53("group_id") String group_id, @p53("user_id") String user_id,
                                       @p53("name") String name);


    /**
     * 设置群标记
     *
     * @param group_id
     * @param user_id
     * @param flag 0 不可以隐藏 1可以用户隐藏
     */
    @r53
    @a63("api/groups/set.html")
    ht2<QDBaseEntity> setGroupFlag(@p53("group_id") String group_id, @p53("user_id") String user_id,
                                       @p53("flag") int flag);

    /**
     * 修改群头像的接口请求
     *
     * @param group_id
     * @param user_id
     * @param photo_url
     */
    @r53
    @a63("api/groups/set.html")
    ht2<QDBaseEntity> updateGroupIcon(@p53("group_id") String group_id, @p53("user_id") String user_id,
                                       @p53("avatar") String photo_url);

    /**
     * 修改群描述的接口请求
     *
     * @param group_id
     * @param user_id
     * @param description
     */
    @r53
    @a63("api/groups/set.html")
    ht2<QDBaseEntity> updateGroupDesc(@p53("group_id") String group_id, @p53("user_id") String user_id,
                                       @p53("description") String description);

    /**
     * 查询超级群的信息
     *
     * @param account
     * @param version
     */
    @r53
    @a63("api/groups/get.html")
    ht2<QDBaseEntity> getGroupInfo(@p53("group_id") String account,
                                    @p53("user_ver") String version);

    /**
     * 搜索超级群
     * @param account
     * @param page
     */
    @r53
    @a63("api/groups/search.html")
    ht2<QDBaseEntity> searchGroup(@p53("key") String account,
                                    @p53("page") int page);

    /**
     * Inner group search. Unlike searchGroup, the second value is sent as "top" rather than
     * "page", so it is not a page index and the two methods cannot be swapped by passing the same
     * numbers. The first argument is named account but goes out as the search key, just as in
     * searchGroup.
     */
    @r53
    @a63("api/groups/search_inner.html")
    ht2<QDBaseEntity> searchGroupInner(@p53("key") String account,
                                   @p53("top") int top);

    /**
     * Member update whose path has a crop_name segment, filled from the first argument. The
     * nickname and mute updates below post to set_member without that segment, so this method
     * reaches a different URL even though it changes the same kind of data. If crop_name is null
     * or empty, the path built from it no longer matches the form used by the other corp-scoped
     * calls in this interface. The params map carries the changed member fields. group_id and
     * account are always sent next to it, so the map should not repeat those keys.
     */
    @r53
    @a63("api/{crop_name}/groups/set_member.html")
    ht2<QDBaseEntity> updateMemberInfo(@e63("crop_name") String crop_name,
        @p53("group_id") String group_id, @p53("account") String account,
        @q53 Map<String, String> params);

    /**
     * 修改群成员昵称
     *
     * @param groupId
     * @param userId
     */
    @r53
    @a63("api/groups/set_member.html")
    ht2<QDBaseEntity> updateMemberNickname(@p53("group_id") String groupId, @p53("user_id") String userId,
                                            @p53("nickname") String Nickname);

    /**
     * Mute update for one member. It posts to the same set_member path as updateMemberNickname,
     * and only the field differs: mute_expire, sent as an int. Nothing here sets its unit or
     * range, or which value lifts a mute, so the caller and the server have to agree on it.
     * Because the value is an int rather than a long, a large value such as a millisecond
     * timestamp would overflow before it is sent.
     */
    @r53
    @a63("api/groups/set_member.html")
    ht2<QDBaseEntity> updateMemberMute(@p53("group_id") String groupId, @p53("user_id") String userId,
                                            @p53("mute_expire") int muteExpire);


    /**
     * 申请加群
     * @param account
     */
    @r53
    @a63("api/groups/request.html")
    ht2<QDBaseEntity> applyJoinGroup(@p53("group_id") String account, @p53("user_id") String userId,
                                      @p53("request_reason") String reason);

    /**
     * 处理群邀请
     * @param flag 0不同意  1同意
     */
    @r53
    @a63("api/groups/deal_request.html")
    ht2<QDBaseEntity> dealInvite(@p53("user_id") String user_id, @p53("group_id") String group_id, @p53("deal_status") int flag,
                                  @p53("deal_reason") String reason, @p53("deal_user_id") String myOldGroupId);

    /**
     * 全量更新群
     * @param userId 必传
     * @param versions 必传
     */
    @r53
    @a63("api/groups/list.html")
    ht2<QDBaseEntity> loadAllGroup(@p53("user_id") String userId, @p53("versions") String versions);

    /**
     * 全量更新群
     *
     * @param userId 必传
     */
    @r53
    @a63("api/groups/list.html")
    ht2<QDBaseEntity> loadAllGroup(@p53("user_id") String userId);



    /**
     * 获取目标群
     */
    @a63("api/groups/get_targetgroup.html")
    ht2<QDBaseEntity> getTargetGroup(@n53 cx2 body);

    /**
     * 获取网盘文件列表
     * @param user_id
     * @param key 不为空就是搜索
     */
    @r53
    @a63("api/groups/file_list.html")
    ht2<QDBaseEntity> getGroupFiles(@p53("key")String key, @p53("group_id")String user_id, @p53("pid")String pid);

    /**
     * 群组新增文件夹
     * @param user_id
     */
    @r53
    @a63("api/groups/file_save.html")
    ht2<QDBaseEntity> createFolder(@p53("group_id")String user_id, @p53("pid")String pid, @p53("name")String folderName);

    /**
     * 删除文件或文件夹
     * @param group_id
     * @param file_id
     */
    @r53
    @a63("api/groups/file_delete.html")
    ht2<QDBaseEntity> deleteGroupFile(@p53("group_id")String group_id, @p53("file_id")String file_id);

    /**
     * 修改文件名
     * @param id
     * @param name
     */
    @r53
    @a63("api/groups/file_rename.html")
    ht2<QDBaseEntity> renameFileOrFolder(@p53("id")String id, @p53("name")String name);

    /**
     * 移动文件或文件夹
     * @param fileId
     * @param targetFolderId
     */
    @r53
    @a63("api/groups/file_remove.html")
    ht2<QDBaseEntity> moveFileOrFolder(@p53("id")String fileId, @p53("target_folder_id")String targetFolderId, @p53("source_folder_id")String sourceFolderId);

    /**
     * 修改群设置
     * @param group_id
     * @param user_id
     * @param invite_type
     */
    @r53
    @a63("api/groups/set.html")
    ht2<QDBaseEntity> setGroupInviteType(@p53("group_id")String group_id, @p53("user_id")String user_id, @p53("invite_type")int invite_type);

    /**
     * 修改群设置
     * @param group_id
     * @param user_id
     * @param is_enable
     */
    @r53
    @a63("api/groups/set.html")
    ht2<QDBaseEntity> setGroupIsMute(@p53("group_id")String group_id, @p53("user_id")String user_id, @p53("is_mute")int is_enable);

    /**
     * 修改群设置
     * @param group_id
     * @param user_id
     * @param is_enable
     */
    @r53
    @a63("api/groups/set.html")
    ht2<QDBaseEntity> setGroupIsPublic(@p53("group_id")String group_id, @p53("user_id")String user_id, @p53("is_public")int is_enable);

    /**
     * 修改群设置
     * @param group_id
     * @param user_id
     * @param is_enable
     */
    @r53
    @a63("api/groups/set.html")
    ht2<QDBaseEntity> setGroupIsRequest(@p53("group_id")String group_id, @p53("user_id")String user_id, @p53("is_request")int is_enable);

    /**
     * 修改群设置
     * @param group_id
     * @param user_id
     * @param is_enable
     */
    @r53
    @a63("api/groups/set.html")
    ht2<QDBaseEntity> setGroupIsRobot(@p53("group_id")String group_id, @p53("user_id")String user_id, @p53("enable_imrobot")int is_enable);

    /**
     * 获取群禁言信息
     */
    @r53
    @a63("api/groups/group_mute_info.html")
    ht2<QDBaseEntity> getMuteInfo(@p53("ids") String group_id);

    /**
     * 获取群禁言状态
     */
    @r53
    @a63("api/groups/get_mute.html")
    ht2<QDBaseEntity> getMute(@p53("group_id") String groupId);

    /**
     * 获取群机器人信息
     */
    @r53
    @a63("api/groups/group_imrobot_info.html")
    ht2<QDBaseEntity> getGroupRobotInfo(@p53("group_id") String groupId);

    /**
     * @param isEnable 0:关闭 1:开启
     */
    @r53
    @a63("api/groups/group_imrobot_set.html")
    ht2<QDBaseEntity> setRobotEnable(@p53("group_id") String id,
        @p53("imrobot_id") String noHandleRobot, @p53("enable") int isEnable);

    /**
     * 添加群管理员
     */
    @r53
    @a63("api/groups/set_manager.html")
    ht2<QDBaseEntity> changeManager(@p53("group_id") String groupId, @p53("role") int role,
        @p53("manager") String memberIds);

    /**
     * 修改群所有者
     */
    @r53
    @a63("api/groups/set_owner.html")
    ht2<QDBaseEntity> setOwner(@p53("group_id") String groupId, @p53("owner") String ownerId);

    /**
     * 删除群
     */
    @r53
    @a63("api/groups/delete.html")
    ht2<QDBaseEntity> deleteGroup(@p53("group_id") String groupId);

    /**
     * 查找群黑名单
     */
    @r53
    @a63("api/{crop_name}/groups/get_block.html")
    ht2<QDBaseEntity> getBlock(@e63("crop_name") String cropName, @p53("group_id") String groupId);

    /**
     * 群加入黑名单
     */
    @r53
    @a63("api/{crop_name}/groups/set_block.html")
    ht2<QDBaseEntity> setBlock(@e63("crop_name") String cropName, @p53("group_id") String groupId,
        @p53("block_account") String accounts);

    /**
     * 群移出黑名单
     */
    @r53
    @a63("api/{crop_name}/groups/remove_block.html")
    ht2<QDBaseEntity> removeBlock(@e63("crop_name") String cropName, @p53("group_id") String groupId,
        @p53("block_account") String accounts);

    /**
     * 移出群成员
     */
    @r53
    @a63("api/groups/remove_member.html")
    ht2<QDBaseEntity> removeMember(@p53("group_id") String groupId,
        @p53("members") String members);

    /**
     * 群添加新成员
     */
    @r53
    @a63("api/groups/add_member.html")
    ht2<QDBaseEntity> addMember(@p53("group_id") String groupId, @p53("user_id") String userId,
        @p53("members") String members);


    /**
     * 查询最近使用时间
     */
    @r53
    @a63("api/groups/file_get.html")
    ht2<QDBaseEntity> getLastTime(@p53("id") String id);

    /**
     * 获取群公告
     */
    @r53
    @a63("api/groups/notice_list.html")
    ht2<QDBaseEntity> getNoticeList(@p53("group_id") String groupId);

    /**
     * 添加群公告
     */
    @r53
    @a63("api/groups/notice_add.html")
    ht2<QDBaseEntity> addNotice(@p53("group_id") String groupId, @p53("user_id") String userId,
                                 @p53("notice") String notice, @p53("is_top") int isTop);

    /**
     * 修改群公告
     */
    @r53
    @a63("api/groups/notice_update.html")
    ht2<QDBaseEntity> updateNotice(@p53("id") String groupId, @p53("notice") String notice,
        @p53("is_top") int isTop);

    /**
     * 删除群公告
     */
    @r53
    @a63("api/groups/notice_delete.html")
    ht2<QDBaseEntity> deleteNotice(@p53("group_id") String groupId, @p53("notice_id") String id);

    /**
     * 拉群消息置顶消息并且排序
     */
    @r53
    @a63("api/groups/msg_top_sort.html")
    ht2<QDBaseEntity> sortTopMessage(@p53("group_id") String groupId, @p53("msgs") String msgs);

    /**
     * 群置顶或取消消息
     */
    @r53
    @a63("api/groups/msg_set_top.html")
    ht2<QDBaseEntity> topOrUnTopMessage(@p53("group_id") String groupId, @p53("msg_id") String msgId,
        @p53("is_top") int isTop, @p53("msg_data") String json);

    /**
     * 退出群
     */
    @r53
    @a63("api/groups/leave.html")
    ht2<QDBaseEntity> exitGroup(@p53("group_id") String groupId, @p53("user_id") String userId);

    /**
     * 获取文件预览ID列表
     */
    @r53
    @a63("api/groups/fileview_list.html")
    ht2<QDBaseEntity> getFileViewList(@p53("group_id") String groupId, @p53("file_id") String fileId);

    /**
     * 保存文件预览ID
     */
    @r53
    @a63("api/groups/fileview_save.html")
    ht2<QDBaseEntity> saveFileViewId(@p53("group_id") String groupId, @p53("msgid") String msgId, @p53("file_id") String fileId);
}
