/*
 * Declares Retrofit endpoints for sending files to the server as multipart uploads and for
 * fetching files as raw streams. Upload methods return an RxJava Observable of QDBaseEntity.
 * Download methods instead return a Call<ResponseBody>, which the caller must execute or enqueue
 * and whose body it must close. Relative paths resolve against the Retrofit base URL, while an
 * @Url argument replaces that URL for the call.
 */
package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.Part;
import okhttp3.RequestBody;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import okhttp3.ResponseBody;
import io.reactivex.Observable;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import okhttp3.MultipartBody;

public interface QDFileService {

    /**
     * 文件上传接口
     */
    @Multipart
    @POST("api/upload.html")
    Observable<QDBaseEntity> uploadFile(@Part MultipartBody.Part audio, @Part MultipartBody.Part video,
                                  @Part MultipartBody.Part file);

    /**
     * Same endpoint as the three-part overload, with a picture part added as the third of four
     * parts.
     */
    @Multipart
    @POST("api/upload.html")
    Observable<QDBaseEntity> uploadFile(@Part MultipartBody.Part audio, @Part MultipartBody.Part video,
                                     @Part MultipartBody.Part picture, @Part MultipartBody.Part file);

    /**
     * Posts to whatever url the caller passes; each map entry becomes an extra part named by its
     * key.
     */
    @Multipart
    @POST
    Observable<QDBaseEntity> uploadFile(@Url String url, @Part MultipartBody.Part picture,
                                  @PartMap Map<String, RequestBody> map);

    /**
     * Like the overload above, with a video part sent ahead of the picture part.
     */
    @Multipart
    @POST
    Observable<QDBaseEntity> uploadFile(@Url String url, @Part MultipartBody.Part video,
                                  @Part MultipartBody.Part picture, @PartMap Map<String, RequestBody> map);
    /**
     * 文件上传接口
     */
    @Multipart
    @POST("api/common/upload.html")
    Observable<QDBaseEntity> uploadFile(@Part MultipartBody.Part file, @PartMap Map<String, RequestBody> params);

    /**
     * Adds a picture part ahead of the file, and posts both to the common upload path with the
     * same extra map parts.
     */
    @Multipart
    @POST("api/common/upload.html")
    Observable<QDBaseEntity> uploadFile(@Part MultipartBody.Part picture, @Part MultipartBody.Part file,
        @PartMap Map<String, RequestBody> params);

    /**
     * 文件上传到企业云盘的通用方法
     */
    @Multipart
    @POST("api/pan/roots/{root_id}/files.html")
    Observable<QDBaseEntity> uploadCloudFile(@Path("root_id") String root_id, @Part MultipartBody.Part folder_id, @Part MultipartBody.Part name,
                                       @Part MultipartBody.Part size, @Part MultipartBody.Part file);


    /**
     * 文件分片上传到企业云盘的通用方法
     */
    @Multipart
    @POST("api/pan/roots/{root_id}/chunk.html")
    Observable<QDBaseEntity> uploadChunkFile(@Path("root_id") String root_id, @Part MultipartBody.Part folder_id, @Part MultipartBody.Part name
    , @Part MultipartBody.Part size, @Part MultipartBody.Part file, @Part MultipartBody.Part chunk);

    /**
     * 通用下载方法
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String baseUrl);

    /**
     * 通用下载方法，可指定下载范围
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Header("RANGE") String rangeStr, @Url String baseUrl);

    /**
     *  点对点下载音视频使用的下载方法
     */
    @Streaming
    @GET
    Call<ResponseBody> download(@Header("Range") String rangeStr, @Url String baseUrl);
}
