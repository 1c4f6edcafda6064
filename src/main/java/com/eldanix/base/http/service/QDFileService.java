package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import unnamed.a63;
import unnamed.c63;
import unnamed.cx2;
import unnamed.d63;
import unnamed.e63;
import unnamed.ex2;
import unnamed.ht2;
import unnamed.i63;
import unnamed.j63;
import unnamed.k43;
import unnamed.s53;
import unnamed.v53;
import unnamed.x53;
import unnamed.yw2;

/**
 * Upload and download endpoints. The upload overloads are told apart only by the number and order
 * of their parts, so keep each signature's parameter order when adding or changing one.
 */
public interface QDFileService {

    /**
     * 文件上传接口
     */
    @x53
    @a63("api/upload.html")
    ht2<QDBaseEntity> uploadFile(@c63 yw2.b audio, @c63 yw2.b video,
                                  @c63 yw2.b file);

    /**
     * Same path as the three-part uploadFile, with one more part for a picture. Overload
     * resolution picks it by the four arguments.
     */
    @x53
    @a63("api/upload.html")
    ht2<QDBaseEntity> uploadFile(@c63 yw2.b audio, @c63 yw2.b video,
                                     @c63 yw2.b picture, @c63 yw2.b file);

    /**
     * The target URL is passed at call time instead of being fixed in the annotation. The map
     * gives the extra named fields that go with the picture part.
     */
    @x53
    @a63
    ht2<QDBaseEntity> uploadFile(@j63 String url, @c63 yw2.b picture,
                                  @d63 Map<String, cx2> map);

    /**
     * Same as the URL-plus-picture overload, with a video part before the picture. Callers choose
     * between them by how many parts they pass.
     */
    @x53
    @a63
    ht2<QDBaseEntity> uploadFile(@j63 String url, @c63 yw2.b video,
                                  @c63 yw2.b picture, @d63 Map<String, cx2> map);
    /**
     * 文件上传接口
     */
    @x53
    @a63("api/common/upload.html")
    ht2<QDBaseEntity> uploadFile(@c63 yw2.b file, @d63 Map<String, cx2> params);

    /**
     * Posts to the same common upload path as the single-file overload with a params map, but adds
     * a picture part ahead of the file. Swapping the first two arguments still compiles, because
     * both have the same type, and sends each part in the other's slot.
     */
    @x53
    @a63("api/common/upload.html")
    ht2<QDBaseEntity> uploadFile(@c63 yw2.b picture, @c63 yw2.b file,
        @d63 Map<String, cx2> params);

    /**
     * 文件上传到企业云盘的通用方法
     */
    @x53
    @a63("api/pan/roots/{root_id}/files.html")
    ht2<QDBaseEntity> uploadCloudFile(@e63("root_id") String root_id, @c63 yw2.b folder_id, @c63 yw2.b name,
                                       @c63 yw2.b size, @c63 yw2.b file);


    /**
     * 文件分片上传到企业云盘的通用方法
     */
    @x53
    @a63("api/pan/roots/{root_id}/chunk.html")
    ht2<QDBaseEntity> uploadChunkFile(@e63("root_id") String root_id, @c63 yw2.b folder_id, @c63 yw2.b name
    , @c63 yw2.b size, @c63 yw2.b file, @c63 yw2.b chunk);

    /**
     * 通用下载方法
     */
    @i63
    @s53
    k43<ex2> downloadFile(@j63 String baseUrl);

    /**
     * 通用下载方法，可指定下载范围
     */
    @i63
    @s53
    k43<ex2> downloadFile(@v53("RANGE") String rangeStr, @j63 String baseUrl);

    /**
     *  点对点下载音视频使用的下载方法
     */
    @i63
    @s53
    k43<ex2> download(@v53("Range") String rangeStr, @j63 String baseUrl);
}
