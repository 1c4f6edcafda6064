package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import unnamed.a63;
import unnamed.cx2;
import unnamed.ht2;
import unnamed.n53;
import unnamed.p53;
import unnamed.q53;
import unnamed.r53;

/**
 * @Description: 网盘服务接口
 */
public interface QDCloudService {

    /**
     * 获取企业云盘
     */
    @a63("addon_pan/api/root_public.html")
    ht2<QDBaseEntity> getCompanyCloud();

    /**
     * 获取个人云盘
     */
    @a63("addon_pan/api/root_person.html")
    ht2<QDBaseEntity> getPersonCloud();

    /**
     * 获取空间列表
     */
    @r53
    @a63("addon_pan/api/root_list.html")
    ht2<QDBaseEntity> getSpaceList(@p53("type") int type);

    /**
     * 获取空间信息
     */
    @r53
    @a63("addon_pan/api/root_get.html")
    ht2<QDBaseEntity> getRoot(@p53("id") String id);

    /**
     * 创建空间
     */
    @a63("addon_pan/api/root_create.html")
    ht2<QDBaseEntity> createRoot(@n53 cx2 body);

    /**
     * 修改空间
     */
    @a63("addon_pan/api/root_update.html")
    ht2<QDBaseEntity> updateRoot(@n53 cx2 body);

    /**
     * 解散空间
     */
    @r53
    @a63("addon_pan/api/root_dissolve.html")
    ht2<QDBaseEntity> dissolveRoot(@p53("root_id") String root_id);

    /**
     * 退出空间
     */
    @r53
    @a63("addon_pan/api/root_exit.html")
    ht2<QDBaseEntity> exitRoot(@p53("root_id") String root_id);

    /**
     * 获取文件夹列表
     */
    @r53
    @a63("addon_pan/api/folder_list.html")
    ht2<QDBaseEntity> getFolder(@p53("root_id") String root_id, @p53("folder_id") String folder_id, @p53("isfile") int isfile);

    /**
     * 创建文件夹
     */
    @r53
    @a63("addon_pan/api/folder_create.html")
    ht2<QDBaseEntity> createFolder(@p53("root_id") String root_id, @p53("pid") String pid, @p53("name") String name);

    /**
     * 删除文件夹
     */
    @r53
    @a63("addon_pan/api/folder_delete.html")
    ht2<QDBaseEntity> deleteFolder(@p53("id") String id);

    /**
     * 文件夹重命名
     */
    @r53
    @a63("addon_pan/api/folder_update.html")
    ht2<QDBaseEntity> renameFolder(@p53("id") String id, @p53("name") String name);

    /**
     * 文件重命名
     */
    @r53
    @a63("addon_pan/api/file_update.html")
    ht2<QDBaseEntity> renameFile(@p53("id") String id, @p53("name") String name);

    /**
     * 下载文件路径
     */
    @r53
    @a63("addon_pan/api/file_download.html")
    ht2<QDBaseEntity> downloadFile(@p53("id") String id);

    /**
     * 检查文件是否在云盘中
     */
    @r53
    @a63("addon_pan/api/file_create_md5.html")
    ht2<QDBaseEntity> checkFileIsInRemote(@q53 Map<String, String> params);

    /**
     * 删除文件
     */
    @r53
    @a63("addon_pan/api/file_delete.html")
    ht2<QDBaseEntity> deleteFile(@p53("id") String id);

    /**
     * 保存到云盘
     */
    @r53
    @a63("addon_pan/api/file_create_outer.html")
    ht2<QDBaseEntity> saveToCloud(@p53("root_id") String root_id, @p53("folder_id") String folder_id,
                                     @p53("name") String name, @p53("size") long size, @p53("url_original") String url_original);

    /**
     * 合并分片
     */
    @r53
    @a63("addon_pan/api/save_chunk.html")
    ht2<QDBaseEntity> mergeChunk(@p53("root_id") String root_id, @p53("folder_id") String folder_id,
                                    @p53("name") String name, @p53("md5") String md5, @p53("size") long size,
                                    @p53("mmLevel") int mmLevel);

    /**
     * 获取个人文件列表
     */
    @r53
    @a63("addon_pan/api/file_recent_list.html")
    ht2<QDBaseEntity> getRecentFileList(@p53("key") String key, @p53("page") int page, @p53("page_size") int page_size);

    /**
     * 查询最近使用时间
     */
    @r53
    @a63("addon_pan/api/file_get.html")
    ht2<QDBaseEntity> getLastTime(@p53("id") String id);

    /**
     * 保存个人文件
     */
    @r53
    @a63("addon_pan/api/file_recent_add.html")
    ht2<QDBaseEntity> addFileRecent(@p53("file_id") String file_id, @p53("root_id") String root_id, @p53("folder_id") String folder_id);

    /**
     * 搜索根节点文件夹下整个云盘的文件
     */
    @r53
    @a63("addon_pan/api/file_list.html")
    ht2<QDBaseEntity> searchCloudFile(@p53("key") String key, @p53("root_id") String id);

    /**
     * 获取共享列表
     *
     * @param flag 0-为我发起的  1-发给我的
     * @param status 1-正在共享 2-已结束
     * @param page 页码
     * @param pageSize 当页数量 -1为无分页
     */
    @r53
    @a63("addon_pan/api/share_list.html")
    ht2<QDBaseEntity> getShareList(@p53("flag") int flag, @p53("status") int status, @p53("page") int page,
                                   @p53("page_size") int pageSize);

    /**
     * 获取文件共享详情
     */
    @r53
    @a63("addon_pan/api/share_get.html")
    ht2<QDBaseEntity> getShareDetail(@p53("id") String id);

    /**
     * 共享文件
     */
    @a63("addon_pan/api/share_save.html")
    @r53
    ht2<QDBaseEntity> shareFile(@q53 Map<String, Object> params);

    /**
     * 取消共享
     */
    @r53
    @a63("addon_pan/api/share_delete.html")
    ht2<QDBaseEntity> cancelShare(@p53("id") String id);

    /**
     * 修改共享信息
     */
    @a63("addon_pan/api/share_update.html")
    @r53
    ht2<QDBaseEntity> updateShare(@q53 Map<String, Object> params);
}
