package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import retrofit2.http.POST;
import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;

/**
 * @Description: URL管理类
 */
public interface QDAccService {

    /**
     * 获取用户关注的组织号
     */
    @FormUrlEncoded
    @POST("addon_acc/api/index.html")
    Observable<QDBaseEntity> getAccList(@Field("all") int all);

    /**
     * 获取组织号详情
     *
     * @param accId 指定当前选择的组织号ID
     */
    @FormUrlEncoded
    @POST("addon_acc/api/read.html")
    Observable<QDBaseEntity> getAccDetail(
            @Field("acc_id") String accId);


    /**
     * 取得组织号的历史消息列表
     *
     * @param accId  组织号ID
     * @param page 当前页数
     * @param pageSize 每页数
     */
    @FormUrlEncoded
    @POST("addon_acc/api/article_index.html")
    Observable<QDBaseEntity> getAccHistory(@Field("acc_id") String accId, @Field("page") int page, @Field("page_size") int pageSize);

    /**
     * 取得组织号菜单列表
     */
    @FormUrlEncoded
    @POST("addon_acc/api/menu_index.html")
    Observable<QDBaseEntity> getAccMenus(@Field("acc_id") String accId);



    /**
     * 取消关注组织号
     */
    @FormUrlEncoded
    @POST("addon_acc/api/follow_delete.html")
    Observable<QDBaseEntity> cancelFollowAcc(@Field("acc_id") String accId);

    /**
     * 关注组织号
     */
    @FormUrlEncoded
    @POST("addon_acc/api/follow_save.html")
    Observable<QDBaseEntity> followAcc(@Field("acc_id") String accId);


    /**
     * 发送自定义消息
     */
    @FormUrlEncoded
    @POST("api/im/custom.html")
    Observable<QDBaseEntity> sendCustomMsg(@FieldMap Map<String, String> params);
}
