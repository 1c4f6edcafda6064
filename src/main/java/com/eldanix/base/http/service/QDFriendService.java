/*
 * Declares Retrofit endpoints for contacts: friend requests and their handling, the full friend
 * list, removing and editing a friend, the user blocklist, user search, and contact tags. Each
 * method posts a form-encoded body and returns an RxJava Observable of QDBaseEntity, so the
 * request goes out only when that Observable is subscribed. Many calls name the acting user
 * through an explicit user_id field. Calls on an existing tag send tag_id, and calls on one
 * contact's tags send linkman_user_id. Member lists and tag lists each travel as a single string
 * field.
 */
package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import retrofit2.http.POST;
import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;

/**
 * @Description: 好友相关接口类
 */
public interface QDFriendService {

    /**
     * 申请添加好友
     */
    @FormUrlEncoded
    @POST("api/linkmans/request.html")
    Observable<QDBaseEntity> inviteFriend(@Field("user_id") String user_id, @Field("linkman_user_id") String linkman_user_id,
                                    @Field("request_reason") String request_reason, @Field("request_remark") String request_remark);

    /**
     * 处理邀请
     */
    @FormUrlEncoded
    @POST("api/linkmans/deal_request.html")
    Observable<QDBaseEntity> dealInvite(@Field("user_id") String user_id, @Field("linkman_user_id") String linkman_user_id,
                                  @Field("deal_status") int dealStatus, @Field("deal_reason") String deal_reason);

    /**
     * 全量拉取好友
     */
    @FormUrlEncoded
    @POST("api/linkmans/list.html")
    Observable<QDBaseEntity> loadAllFriend(@Field("user_id") String user_id);

    /**
     * 删除好友关系
     */
    @FormUrlEncoded
    @POST("api/linkmans/delete.html")
    Observable<QDBaseEntity> deleteFriend(@Field("user_id") String user_id, @Field("linkman_user_id") String linkman_user_id);

    /**
     * Edits a friend entry: user_id and linkman_user_id are fixed fields, and each params entry is
     * appended as one more form field, so the caller chooses which attributes change. Retrofit
     * rejects a null map, key or value with an IllegalArgumentException when the request is built.
     * A params key equal to user_id or linkman_user_id is not merged with the fixed field; it is
     * sent as a second field of that name. For example, params {user_id=7} puts two user_id pairs
     * in the body.
     */
    @FormUrlEncoded
    @POST("api/linkmans/set.html")
    Observable<QDBaseEntity> updateFriendInfo(@Field("user_id") String user_id, @Field("linkman_user_id") String linkman_user_id,
                                        @FieldMap Map<String, String> params);
    /**
     * 拉取好友黑名单列表
     */
    @FormUrlEncoded
    @POST("api/users/get_block.html")
    Observable<QDBaseEntity> getBlack(@Field("user_id") String user_id);


    /**
     * 加入黑名单
     */
    @FormUrlEncoded
    @POST("api/users/set_block.html")
    Observable<QDBaseEntity> setBlack(@Field("user_id") String user_id, @Field("block_user_id") String block_user_id,
                                @Field("blocks_type") int blocksType);

    /**
     * 移出黑名单
     */
    @FormUrlEncoded
    @POST("api/users/remove_block.html")
    Observable<QDBaseEntity> removeBlock(@Field("user_id") String user_id, @Field("block_user_id") String block_user_id);

    /**
     * 查找用户
     */
    @FormUrlEncoded
    @POST("api/users/search.html")
    Observable<QDBaseEntity> searchUser(@Field("key") String key, @Field("org_id") String org_id, @Field("page") int page);


    /**
     * 查找内部用户
     */
    @FormUrlEncoded
    @POST("api/users/search_inner.html")
    Observable<QDBaseEntity> searchInnerUser(@Field("key") String key, @Field("page") int page);

    /**
     * 创建标签
     */
    @FormUrlEncoded
    @POST("api/linkmans/tag_add.html")
    Observable<QDBaseEntity> addLabel(@Field("user_id") String user_id, @Field("title") String title, @Field("members") String members);

    /**
     * 拉取标签列表
     */
    @FormUrlEncoded
    @POST("api/linkmans/tag_list.html")
    Observable<QDBaseEntity> getLabelList(@Field("user_id") String user_id);

    /**
     * 获取标签内容
     */
    @FormUrlEncoded
    @POST("api/linkmans/tag.html")
    Observable<QDBaseEntity> getLabelDetail(@Field("tag_id") String tag_id);


    /**
     * 设置标签名称
     */
    @FormUrlEncoded
    @POST("api/linkmans/tag_set.html")
    Observable<QDBaseEntity> setLabelName(@Field("tag_id") String tag_id, @Field("title") String title);

    /**
     * 删除标签
     */
    @FormUrlEncoded
    @POST("api/linkmans/tag_delete.html")
    Observable<QDBaseEntity> delLabel(@Field("tag_id") String tag_id);


    /**
     * 添加标签成员
     */
    @FormUrlEncoded
    @POST("api/linkmans/tag_user_add.html")
    Observable<QDBaseEntity> addLabelMember(@Field("tag_id") String tag_id, @Field("members") String members);

    /**
     * 移出标签成员
     */
    @FormUrlEncoded
    @POST("api/linkmans/tag_user_delete.html")
    Observable<QDBaseEntity> removeLabelMember(@Field("tag_id") String tag_id, @Field("members") String members);

    /**
     * 取得联系人标签
     */
    @FormUrlEncoded
    @POST("api/linkmans/user_tag.html")
    Observable<QDBaseEntity> getFriendLabels(@Field("linkman_user_id") String linkman_user_id);

    /**
     * 标签设置 通过增加或减少
     */
    @FormUrlEncoded
    @POST("api/linkmans/user_tag_set.html")
    Observable<QDBaseEntity> setFriendLabels(@Field("linkman_user_id") String linkman_user_id, @Field("tags") String tags);
}
