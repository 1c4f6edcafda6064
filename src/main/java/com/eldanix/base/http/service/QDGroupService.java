/*
 * Declares Retrofit endpoints for group chats: creating, reading, searching and listing groups,
 * settings, members, managers, owner, blocklist, join requests, notices, pinned messages and
 * shared group files. Each call is a POST on a path relative to the Retrofit base URL, and returns
 * an RxJava Observable of QDBaseEntity that sends its request on subscription. Many setters share
 * api/groups/set.html and differ only in the one field they add beside group_id and user_id, such
 * as name, avatar or is_mute. updateGroupInfo instead sends account and a free map. A few paths
 * carry a {crop_name} segment filled per call.
 */
package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import retrofit2.http.POST;
import okhttp3.RequestBody;
import retrofit2.http.Path;
import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;

/**
 * @Description: 群相关接口类
 */
public interface QDGroupService {

    /**
     * 创建群聊
     */
    @FormUrlEncoded
    @POST("api/groups/create.html")
    Observable<QDBaseEntity> createGroup(@FieldMap Map<String, String> params);

    /**
     * 更新群信息
     */
    @FormUrlEncoded
    @POST("api/groups/set.html")
    Observable<QDBaseEntity> updateGroupInfo(@Field("group_id") String group_id, @Field("account") String account,
                                       @FieldMap Map<String, String> params);

    /**
     * 修改群名的接口请求
     *
     * @param group_id
     * @param user_id
     * @param name
     */
    @FormUrlEncoded
    @POST("api/groups/set.html")
    Observable<QDBaseEntity> updateGroupName(@Field("group_id") String group_id, @Field("user_id") String user_id,
                                       @Field("name") String name);


    /**
     * 设置群标记
     *
     * @param group_id
     * @param user_id
     * @param flag 0 不可以隐藏 1可以用户隐藏
     */
    @FormUrlEncoded
    @POST("api/groups/set.html")
    Observable<QDBaseEntity> setGroupFlag(@Field("group_id") String group_id, @Field("user_id") String user_id,
                                       @Field("flag") int flag);

    /**
     * 修改群头像的接口请求
     *
     * @param group_id
     * @param user_id
     * @param photo_url
     */
    @FormUrlEncoded
    @POST("api/groups/set.html")
    Observable<QDBaseEntity> updateGroupIcon(@Field("group_id") String group_id, @Field("user_id") String user_id,
                                       @Field("avatar") String photo_url);

    /**
     * 修改群描述的接口请求
     *
     * @param group_id
     * @param user_id
     * @param description
     */
    @FormUrlEncoded
    @POST("api/groups/set.html")
    Observable<QDBaseEntity> updateGroupDesc(@Field("group_id") String group_id, @Field("user_id") String user_id,
                                       @Field("description") String description);

    /**
     * 查询超级群的信息
     *
     * @param account
     * @param version
     */
    @FormUrlEncoded
    @POST("api/groups/get.html")
    Observable<QDBaseEntity> getGroupInfo(@Field("group_id") String account,
                                    @Field("user_ver") String version);

    /**
     * 搜索超级群
     * @param account
     * @param page
     */
    @FormUrlEncoded
    @POST("api/groups/search.html")
    Observable<QDBaseEntity> searchGroup(@Field("key") String account,
                                    @Field("page") int page);

    /**
     * Searches with the same key field as searchGroup, but on the search_inner path, and sends an
     * int top field where searchGroup sends page. The account parameter only carries the search
     * key. The int is form-encoded as decimal text; for example, top 20 gives the field top=20
     * beside the key.
     */
    @FormUrlEncoded
    @POST("api/groups/search_inner.html")
    Observable<QDBaseEntity> searchGroupInner(@Field("key") String account,
                                   @Field("top") int top);

    /**
     * Sets fields on one group member under a path whose {crop_name} segment is filled from the
     * first argument. Retrofit URL-encodes that value, so a slash in it becomes %2F rather than a
     * new path level. The member is named by account here, not by user_id as in
     * updateMemberNickname and updateMemberMute, which post to the plain set_member path. Each
     * params entry becomes an extra form field. A null map, key or value makes Retrofit throw
     * IllegalArgumentException while building the request.
     */
    @FormUrlEncoded
    @POST("api/{crop_name}/groups/set_member.html")
    Observable<QDBaseEntity> updateMemberInfo(@Path("crop_name") String crop_name,
        @Field("group_id") String group_id, @Field("account") String account,
        @FieldMap Map<String, String> params);

    /**
     * 修改群成员昵称
     *
     * @param groupId
     * @param userId
     */
    @FormUrlEncoded
    @POST("api/groups/set_member.html")
    Observable<QDBaseEntity> updateMemberNickname(@Field("group_id") String groupId, @Field("user_id") String userId,
                                            @Field("nickname") String Nickname);

    /**
     * Uses the same set_member path as updateMemberNickname but sends mute_expire in place of
     * nickname, so one call changes just that member attribute. The value is written as decimal
     * text: groupId g1, userId u2 and muteExpire 600 give the body
     * group_id=g1&user_id=u2&mute_expire=600. Because the parameter is a primitive int, the field
     * cannot be left out, and every call sends a value.
     */
    @FormUrlEncoded
    @POST("api/groups/set_member.html")
    Observable<QDBaseEntity> updateMemberMute(@Field("group_id") String groupId, @Field("user_id") String userId,
                                            @Field("mute_expire") int muteExpire);


    /**
     * 申请加群
     * @param account
     */
    @FormUrlEncoded
    @POST("api/groups/request.html")
    Observable<QDBaseEntity> applyJoinGroup(@Field("group_id") String account, @Field("user_id") String userId,
                                      @Field("request_reason") String reason);

    /**
     * 处理群邀请
     * @param flag 0不同意  1同意
     */
    @FormUrlEncoded
    @POST("api/groups/deal_request.html")
    Observable<QDBaseEntity> dealInvite(@Field("user_id") String user_id, @Field("group_id") String group_id, @Field("deal_status") int flag,
                                  @Field("deal_reason") String reason, @Field("deal_user_id") String myOldGroupId);

    /**
     * 全量更新群
     * @param userId 必传
     * @param versions 必传
     */
    @FormUrlEncoded
    @POST("api/groups/list.html")
    Observable<QDBaseEntity> loadAllGroup(@Field("user_id") String userId, @Field("versions") String versions);

    /**
     * 全量更新群
     *
     * @param userId 必传
     */
    @FormUrlEncoded
    @POST("api/groups/list.html")
    Observable<QDBaseEntity> loadAllGroup(@Field("user_id") String userId);



    /**
     * 获取目标群
     */
    @POST("api/groups/get_targetgroup.html")
    Observable<QDBaseEntity> getTargetGroup(@Body RequestBody body);

    /**
     * 获取网盘文件列表
     * @param user_id
     * @param key 不为空就是搜索
     */
    @FormUrlEncoded
    @POST("api/groups/file_list.html")
    Observable<QDBaseEntity> getGroupFiles(@Field("key")String key, @Field("group_id")String user_id, @Field("pid")String pid);

    /**
     * 群组新增文件夹
     * @param user_id
     */
    @FormUrlEncoded
    @POST("api/groups/file_save.html")
    Observable<QDBaseEntity> createFolder(@Field("group_id")String user_id, @Field("pid")String pid, @Field("name")String folderName);

    /**
     * 删除文件或文件夹
     * @param group_id
     * @param file_id
     */
    @FormUrlEncoded
    @POST("api/groups/file_delete.html")
    Observable<QDBaseEntity> deleteGroupFile(@Field("group_id")String group_id, @Field("file_id")String file_id);

    /**
     * 修改文件名
     * @param id
     * @param name
     */
    @FormUrlEncoded
    @POST("api/groups/file_rename.html")
    Observable<QDBaseEntity> renameFileOrFolder(@Field("id")String id, @Field("name")String name);

    /**
     * 移动文件或文件夹
     * @param fileId
     * @param targetFolderId
     */
    @FormUrlEncoded
    @POST("api/groups/file_remove.html")
    Observable<QDBaseEntity> moveFileOrFolder(@Field("id")String fileId, @Field("target_folder_id")String targetFolderId, @Field("source_folder_id")String sourceFolderId);

    /**
     * 修改群设置
     * @param group_id
     * @param user_id
     * @param invite_type
     */
    @FormUrlEncoded
    @POST("api/groups/set.html")
    Observable<QDBaseEntity> setGroupInviteType(@Field("group_id")String group_id, @Field("user_id")String user_id, @Field("invite_type")int invite_type);

    /**
     * 修改群设置
     * @param group_id
     * @param user_id
     * @param is_enable
     */
    @FormUrlEncoded
    @POST("api/groups/set.html")
    Observable<QDBaseEntity> setGroupIsMute(@Field("group_id")String group_id, @Field("user_id")String user_id, @Field("is_mute")int is_enable);

    /**
     * 修改群设置
     * @param group_id
     * @param user_id
     * @param is_enable
     */
    @FormUrlEncoded
    @POST("api/groups/set.html")
    Observable<QDBaseEntity> setGroupIsPublic(@Field("group_id")String group_id, @Field("user_id")String user_id, @Field("is_public")int is_enable);

    /**
     * 修改群设置
     * @param group_id
     * @param user_id
     * @param is_enable
     */
    @FormUrlEncoded
    @POST("api/groups/set.html")
    Observable<QDBaseEntity> setGroupIsRequest(@Field("group_id")String group_id, @Field("user_id")String user_id, @Field("is_request")int is_enable);

    /**
     * 修改群设置
     * @param group_id
     * @param user_id
     * @param is_enable
     */
    @FormUrlEncoded
    @POST("api/groups/set.html")
    Observable<QDBaseEntity> setGroupIsRobot(@Field("group_id")String group_id, @Field("user_id")String user_id, @Field("enable_imrobot")int is_enable);

    /**
     * 获取群禁言信息
     */
    @FormUrlEncoded
    @POST("api/groups/group_mute_info.html")
    Observable<QDBaseEntity> getMuteInfo(@Field("ids") String group_id);

    /**
     * 获取群禁言状态
     */
    @FormUrlEncoded
    @POST("api/groups/get_mute.html")
    Observable<QDBaseEntity> getMute(@Field("group_id") String groupId);

    /**
     * 获取群机器人信息
     */
    @FormUrlEncoded
    @POST("api/groups/group_imrobot_info.html")
    Observable<QDBaseEntity> getGroupRobotInfo(@Field("group_id") String groupId);

    /**
     * @param isEnable 0:关闭 1:开启
     */
    @FormUrlEncoded
    @POST("api/groups/group_imrobot_set.html")
    Observable<QDBaseEntity> setRobotEnable(@Field("group_id") String id,
        @Field("imrobot_id") String noHandleRobot, @Field("enable") int isEnable);

    /**
     * 添加群管理员
     */
    @FormUrlEncoded
    @POST("api/groups/set_manager.html")
    Observable<QDBaseEntity> changeManager(@Field("group_id") String groupId, @Field("role") int role,
        @Field("manager") String memberIds);

    /**
     * 修改群所有者
     */
    @FormUrlEncoded
    @POST("api/groups/set_owner.html")
    Observable<QDBaseEntity> setOwner(@Field("group_id") String groupId, @Field("owner") String ownerId);

    /**
     * 删除群
     */
    @FormUrlEncoded
    @POST("api/groups/delete.html")
    Observable<QDBaseEntity> deleteGroup(@Field("group_id") String groupId);

    /**
     * 查找群黑名单
     */
    @FormUrlEncoded
    @POST("api/{crop_name}/groups/get_block.html")
    Observable<QDBaseEntity> getBlock(@Path("crop_name") String cropName, @Field("group_id") String groupId);

    /**
     * 群加入黑名单
     */
    @FormUrlEncoded
    @POST("api/{crop_name}/groups/set_block.html")
    Observable<QDBaseEntity> setBlock(@Path("crop_name") String cropName, @Field("group_id") String groupId,
        @Field("block_account") String accounts);

    /**
     * 群移出黑名单
     */
    @FormUrlEncoded
    @POST("api/{crop_name}/groups/remove_block.html")
    Observable<QDBaseEntity> removeBlock(@Path("crop_name") String cropName, @Field("group_id") String groupId,
        @Field("block_account") String accounts);

    /**
     * 移出群成员
     */
    @FormUrlEncoded
    @POST("api/groups/remove_member.html")
    Observable<QDBaseEntity> removeMember(@Field("group_id") String groupId,
        @Field("members") String members);

    /**
     * 群添加新成员
     */
    @FormUrlEncoded
    @POST("api/groups/add_member.html")
    Observable<QDBaseEntity> addMember(@Field("group_id") String groupId, @Field("user_id") String userId,
        @Field("members") String members);


    /**
     * 查询最近使用时间
     */
    @FormUrlEncoded
    @POST("api/groups/file_get.html")
    Observable<QDBaseEntity> getLastTime(@Field("id") String id);

    /**
     * 获取群公告
     */
    @FormUrlEncoded
    @POST("api/groups/notice_list.html")
    Observable<QDBaseEntity> getNoticeList(@Field("group_id") String groupId);

    /**
     * 添加群公告
     */
    @FormUrlEncoded
    @POST("api/groups/notice_add.html")
    Observable<QDBaseEntity> addNotice(@Field("group_id") String groupId, @Field("user_id") String userId,
                                 @Field("notice") String notice, @Field("is_top") int isTop);

    /**
     * 修改群公告
     */
    @FormUrlEncoded
    @POST("api/groups/notice_update.html")
    Observable<QDBaseEntity> updateNotice(@Field("id") String groupId, @Field("notice") String notice,
        @Field("is_top") int isTop);

    /**
     * 删除群公告
     */
    @FormUrlEncoded
    @POST("api/groups/notice_delete.html")
    Observable<QDBaseEntity> deleteNotice(@Field("group_id") String groupId, @Field("notice_id") String id);

    /**
     * 拉群消息置顶消息并且排序
     */
    @FormUrlEncoded
    @POST("api/groups/msg_top_sort.html")
    Observable<QDBaseEntity> sortTopMessage(@Field("group_id") String groupId, @Field("msgs") String msgs);

    /**
     * 群置顶或取消消息
     */
    @FormUrlEncoded
    @POST("api/groups/msg_set_top.html")
    Observable<QDBaseEntity> topOrUnTopMessage(@Field("group_id") String groupId, @Field("msg_id") String msgId,
        @Field("is_top") int isTop, @Field("msg_data") String json);

    /**
     * 退出群
     */
    @FormUrlEncoded
    @POST("api/groups/leave.html")
    Observable<QDBaseEntity> exitGroup(@Field("group_id") String groupId, @Field("user_id") String userId);

    /**
     * 获取文件预览ID列表
     */
    @FormUrlEncoded
    @POST("api/groups/fileview_list.html")
    Observable<QDBaseEntity> getFileViewList(@Field("group_id") String groupId, @Field("file_id") String fileId);

    /**
     * 保存文件预览ID
     */
    @FormUrlEncoded
    @POST("api/groups/fileview_save.html")
    Observable<QDBaseEntity> saveFileViewId(@Field("group_id") String groupId, @Field("msgid") String msgId, @Field("file_id") String fileId);
}
