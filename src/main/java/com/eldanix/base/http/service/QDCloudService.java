package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import retrofit2.http.POST;
import okhttp3.RequestBody;
import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;

/**
 * @Description: 网盘服务接口
 */
public interface QDCloudService {

    /**
     * 获取企业云盘
     */
    @POST("addon_pan/api/root_public.html")
    Observable<QDBaseEntity> getCompanyCloud();

    /**
     * 获取个人云盘
     */
    @POST("addon_pan/api/root_person.html")
    Observable<QDBaseEntity> getPersonCloud();

    /**
     * 获取空间列表
     */
    @FormUrlEncoded
    @POST("addon_pan/api/root_list.html")
    Observable<QDBaseEntity> getSpaceList(@Field("type") int type);

    /**
     * 获取空间信息
     */
    @FormUrlEncoded
    @POST("addon_pan/api/root_get.html")
    Observable<QDBaseEntity> getRoot(@Field("id") String id);

    /**
     * 创建空间
     */
    @POST("addon_pan/api/root_create.html")
    Observable<QDBaseEntity> createRoot(@Body RequestBody body);

    /**
     * 修改空间
     */
    @POST("addon_pan/api/root_update.html")
    Observable<QDBaseEntity> updateRoot(@Body RequestBody body);

    /**
     * 解散空间
     */
    @FormUrlEncoded
    @POST("addon_pan/api/root_dissolve.html")
    Observable<QDBaseEntity> dissolveRoot(@Field("root_id") String root_id);

    /**
     * 退出空间
     */
    @FormUrlEncoded
    @POST("addon_pan/api/root_exit.html")
    Observable<QDBaseEntity> exitRoot(@Field("root_id") String root_id);

    /**
     * 获取文件夹列表
     */
    @FormUrlEncoded
    @POST("addon_pan/api/folder_list.html")
    Observable<QDBaseEntity> getFolder(@Field("root_id") String root_id, @Field("folder_id") String folder_id, @Field("isfile") int isfile);

    /**
     * 创建文件夹
     */
    @FormUrlEncoded
    @POST("addon_pan/api/folder_create.html")
    Observable<QDBaseEntity> createFolder(@Field("root_id") String root_id, @Field("pid") String pid, @Field("name") String name);

    /**
     * 删除文件夹
     */
    @FormUrlEncoded
    @POST("addon_pan/api/folder_delete.html")
    Observable<QDBaseEntity> deleteFolder(@Field("id") String id);

    /**
     * 文件夹重命名
     */
    @FormUrlEncoded
    @POST("addon_pan/api/folder_update.html")
    Observable<QDBaseEntity> renameFolder(@Field("id") String id, @Field("name") String name);

    /**
     * 文件重命名
     */
    @FormUrlEncoded
    @POST("addon_pan/api/file_update.html")
    Observable<QDBaseEntity> renameFile(@Field("id") String id, @Field("name") String name);

    /**
     * 下载文件路径
     */
    @FormUrlEncoded
    @POST("addon_pan/api/file_download.html")
    Observable<QDBaseEntity> downloadFile(@Field("id") String id);

    /**
     * 检查文件是否在云盘中
     */
    @FormUrlEncoded
    @POST("addon_pan/api/file_create_md5.html")
    Observable<QDBaseEntity> checkFileIsInRemote(@FieldMap Map<String, String> params);

    /**
     * 删除文件
     */
    @FormUrlEncoded
    @POST("addon_pan/api/file_delete.html")
    Observable<QDBaseEntity> deleteFile(@Field("id") String id);

    /**
     * 保存到云盘
     */
    @FormUrlEncoded
    @POST("addon_pan/api/file_create_outer.html")
    Observable<QDBaseEntity> saveToCloud(@Field("root_id") String root_id, @Field("folder_id") String folder_id,
                                     @Field("name") String name, @Field("size") long size, @Field("url_original") String url_original);

    /**
     * 合并分片
     */
    @FormUrlEncoded
    @POST("addon_pan/api/save_chunk.html")
    Observable<QDBaseEntity> mergeChunk(@Field("root_id") String root_id, @Field("folder_id") String folder_id,
                                    @Field("name") String name, @Field("md5") String md5, @Field("size") long size,
                                    @Field("mmLevel") int mmLevel);

    /**
     * 获取个人文件列表
     */
    @FormUrlEncoded
    @POST("addon_pan/api/file_recent_list.html")
    Observable<QDBaseEntity> getRecentFileList(@Field("key") String key, @Field("page") int page, @Field("page_size") int page_size);

    /**
     * 查询最近使用时间
     */
    @FormUrlEncoded
    @POST("addon_pan/api/file_get.html")
    Observable<QDBaseEntity> getLastTime(@Field("id") String id);

    /**
     * 保存个人文件
     */
    @FormUrlEncoded
    @POST("addon_pan/api/file_recent_add.html")
    Observable<QDBaseEntity> addFileRecent(@Field("file_id") String file_id, @Field("root_id") String root_id, @Field("folder_id") String folder_id);

    /**
     * 搜索根节点文件夹下整个云盘的文件
     */
    @FormUrlEncoded
    @POST("addon_pan/api/file_list.html")
    Observable<QDBaseEntity> searchCloudFile(@Field("key") String key, @Field("root_id") String id);

    /**
     * 获取共享列表
     *
     * @param flag 0-为我发起的  1-发给我的
     * @param status 1-正在共享 2-已结束
     * @param page 页码
     * @param pageSize 当页数量 -1为无分页
     */
    @FormUrlEncoded
    @POST("addon_pan/api/share_list.html")
    Observable<QDBaseEntity> getShareList(@Field("flag") int flag, @Field("status") int status, @Field("page") int page,
                                   @Field("page_size") int pageSize);

    /**
     * 获取文件共享详情
     */
    @FormUrlEncoded
    @POST("addon_pan/api/share_get.html")
    Observable<QDBaseEntity> getShareDetail(@Field("id") String id);

    /**
     * 共享文件
     */
    @POST("addon_pan/api/share_save.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> shareFile(@FieldMap Map<String, Object> params);

    /**
     * 取消共享
     */
    @FormUrlEncoded
    @POST("addon_pan/api/share_delete.html")
    Observable<QDBaseEntity> cancelShare(@Field("id") String id);

    /**
     * 修改共享信息
     */
    @POST("addon_pan/api/share_update.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> updateShare(@FieldMap Map<String, Object> params);
}
