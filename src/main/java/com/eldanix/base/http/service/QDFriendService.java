package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import unnamed.a63;
import unnamed.ht2;
import unnamed.p53;
import unnamed.q53;
import unnamed.r53;

/**
 * @Description: 好友相关接口类
 */
public interface QDFriendService {

    /**
     * 申请添加好友
     */
    @r53
    @a63("api/linkmans/request.html")
    ht2<QDBaseEntity> inviteFriend(@p53("user_id") String user_id, @p53("linkman_user_id") String linkman_user_id,
                                    @p53("request_reason") String request_reason, @p53("request_remark") String request_remark);

    /**
     * 处理邀请
     */
    @r53
    @a63("api/linkmans/deal_request.html")
    ht2<QDBaseEntity> dealInvite(@p53("user_id") String user_id, @p53("linkman_user_id") String linkman_user_id,
                                  @p53("deal_status") int dealStatus, @p53("deal_reason") String deal_reason);

    /**
     * 全量拉取好友
     */
    @r53
    @a63("api/linkmans/list.html")
    ht2<QDBaseEntity> loadAllFriend(@p53("user_id") String user_id);

    /**
     * 删除好友关系
     */
    @r53
    @a63("api/linkmans/delete.html")
    ht2<QDBaseEntity> deleteFriend(@p53("user_id") String user_id, @p53("linkman_user_id") String linkman_user_id);

    /**
     * Updates a contact's settings. Unlike the other methods here, it does not fix the changed
     * fields. user_id and linkman_user_id are always sent, and everything else comes from the
     * params map, so the caller decides which fields change. If the map also holds a user_id or
     * linkman_user_id key, that name is sent twice in one request.
     */
    @r53
    @a63("api/linkmans/set.html")
    ht2<QDBaseEntity> updateFriendInfo(@p53("user_id") String user_id, @p53("linkman_user_id") String linkman_user_id,
                                        @q53 Map<String, String> params);
    /**
     * 拉取好友黑名单列表
     */
    @r53
    @a63("api/users/get_block.html")
    ht2<QDBaseEntity> getBlack(@p53("user_id") String user_id);


    /**
     * 加入黑名单
     */
    @r53
    @a63("api/users/set_block.html")
    ht2<QDBaseEntity> setBlack(@p53("user_id") String user_id, @p53("block_user_id") String block_user_id,
                                @p53("blocks_type") int blocksType);

    /**
     * 移出黑名单
     */
    @r53
    @a63("api/users/remove_block.html")
    ht2<QDBaseEntity> removeBlock(@p53("user_id") String user_id, @p53("block_user_id") String block_user_id);

    /**
     * 查找用户
     */
    @r53
    @a63("api/users/search.html")
    ht2<QDBaseEntity> searchUser(@p53("key") String key, @p53("org_id") String org_id, @p53("page") int page);


    /**
     * 查找内部用户
     */
    @r53
    @a63("api/users/search_inner.html")
    ht2<QDBaseEntity> searchInnerUser(@p53("key") String key, @p53("page") int page);

    /**
     * 创建标签
     */
    @r53
    @a63("api/linkmans/tag_add.html")
    ht2<QDBaseEntity> addLabel(@p53("user_id") String user_id, @p53("title") String title, @p53("members") String members);

    /**
     * 拉取标签列表
     */
    @r53
    @a63("api/linkmans/tag_list.html")
    ht2<QDBaseEntity> getLabelList(@p53("user_id") String user_id);

    /**
     * 获取标签内容
     */
    @r53
    @a63("api/linkmans/tag.html")
    ht2<QDBaseEntity> getLabelDetail(@p53("tag_id") String tag_id);


    /**
     * 设置标签名称
     */
    @r53
    @a63("api/linkmans/tag_set.html")
    ht2<QDBaseEntity> setLabelName(@p53("tag_id") String tag_id, @p53("title") String title);

    /**
     * 删除标签
     */
    @r53
    @a63("api/linkmans/tag_delete.html")
    ht2<QDBaseEntity> delLabel(@p53("tag_id") String tag_id);


    /**
     * 添加标签成员
     */
    @r53
    @a63("api/linkmans/tag_user_add.html")
    ht2<QDBaseEntity> addLabelMember(@p53("tag_id") String tag_id, @p53("members") String members);

    /**
     * 移出标签成员
     */
    @r53
    @a63("api/linkmans/tag_user_delete.html")
    ht2<QDBaseEntity> removeLabelMember(@p53("tag_id") String tag_id, @p53("members") String members);

    /**
     * 取得联系人标签
     */
    @r53
    @a63("api/linkmans/user_tag.html")
    ht2<QDBaseEntity> getFriendLabels(@p53("linkman_user_id") String linkman_user_id);

    /**
     * 标签设置 通过增加或减少
     */
    @r53
    @a63("api/linkmans/user_tag_set.html")
    ht2<QDBaseEntity> setFriendLabels(@p53("linkman_user_id") String linkman_user_id, @p53("tags") String tags);
}
