package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import unnamed.a63;
import unnamed.ht2;
import unnamed.p53;
import unnamed.q53;
import unnamed.r53;

/**
 * @Description: URL管理类
 */
public interface QDAccService {

    /**
     * 获取用户关注的组织号
     */
    @r53
    @a63("addon_acc/api/index.html")
    ht2<QDBaseEntity> getAccList(@p53("all") int all);

    /**
     * 获取组织号详情
     *
     * @param accId 指定当前选择的组织号ID
     */
    @r53
    @a63("addon_acc/api/read.html")
    ht2<QDBaseEntity> getAccDetail(
            @p53("acc_id") String accId);


    /**
     * 取得组织号的历史消息列表
     *
     * @param accId  组织号ID
     * @param page 当前页数
     * @param pageSize 每页数
     */
    @r53
    @a63("addon_acc/api/article_index.html")
    ht2<QDBaseEntity> getAccHistory(@p53("acc_id") String accId, @p53("page") int page, @p53("page_size") int pageSize);

    /**
     * 取得组织号菜单列表
     */
    @r53
    @a63("addon_acc/api/menu_index.html")
    ht2<QDBaseEntity> getAccMenus(@p53("acc_id") String accId);



    /**
     * 取消关注组织号
     */
    @r53
    @a63("addon_acc/api/follow_delete.html")
    ht2<QDBaseEntity> cancelFollowAcc(@p53("acc_id") String accId);

    /**
     * 关注组织号
     */
    @r53
    @a63("addon_acc/api/follow_save.html")
    ht2<QDBaseEntity> followAcc(@p53("acc_id") String accId);


    /**
     * 发送自定义消息
     */
    @r53
    @a63("api/im/custom.html")
    ht2<QDBaseEntity> sendCustomMsg(@q53 Map<String, String> params);
}
