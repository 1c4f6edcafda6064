package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.GET;

/**
 * Only the two path-parameter endpoints use GET. Every other method uses POST, and
 * only getClockGroupList returns the raw response (its Date header is read). The rest return
 * QDBaseEntity and need manual parsing.
 */
public interface QDSignService {
    /**
     * 获取签到列表
     *
     * @return res
     */
    @GET("api/sign/users/{user_id}")
    Observable<QDBaseEntity> getMineRecord(
            @Path("user_id") String user_id
    );

    /**
     * 获取撤销数据
     *
     * @return res
     */
    @GET("api/sign/notifiers/{user_id}")
    Observable<QDBaseEntity> getReportRecord(
            @Path("user_id") String user_id
    );

    /**
     * 上下班签到列表
     *
     * @return res
     */
    @POST("api/kaoqin/group_list.html")
    @FormUrlEncoded
    Observable<Response<ResponseBody>> getClockGroupList(@Field("user_id") String user_id);

    /**
     * 获取记录列表
     *
     * @return
     */
    @POST("api/kaoqin/data_list.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getSelfRecordList(@Field("user_id") String user_id, @Field("month") String time);

    /**
     * 获取打卡列表新
     *
     * @param time
     * @return
     */
    @POST("addon_kqdk/api/group_list_bydate.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getGroupByDate(@Field("dt") String time);

    /**
     * 获取历史打卡记录
     *
     * @param time
     * @return
     */
    @POST("api/kaoqin/group_record_list.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getGroupRecordList(@Field("group_id") String group_id,
                                             @Field("kq_dt") String time,
                                             @Field("user_id") String obj_id);


    /**
     * 获取打卡详情（新）
     *
     * @param group_id
     * @return
     */
    @POST("addon_kqx/api/punch_info.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getPunchInfo(@Field("group_id") String group_id);


    /**
     * 获取群组列表(新)
     *
     * @return
     */
    @POST("addon_kqx/api/group_list_user.html")
    Observable<QDBaseEntity> getSelfGroupList();

    /**
     * 打卡统计(新)
     *
     * @param time
     * @return
     */
    @POST("addon_kqx/api/data_list.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getPunchDataByMonth(@Field("month") String time);

    /**
     * 获取日报签到记录
     *
     * @param user_id
     * @param time
     * @return
     */
    @POST("api/kaoqin/sign_list_by_recv.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getSignRecordList(@Field("user_id") String user_id,
                                            @Field("dt") String time,
                                            @Field("sender_id") String sender_id);

    /**
     * 获取考勤签到记录（新）
     *
     * @param user_id
     * @param time
     * @return
     */
    @POST("addon_kqx/api/sign_list_by_recv.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getSignRecordNewList(@Field("user_id") String user_id,
                                               @Field("dt") String time,
                                               @Field("sender_id") String sender_id);

    /**
     * 获取签到记录详情
     *
     * @param record_id
     * @return
     */
    @POST("api/kaoqin/sign_get.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getSignDetail(@Field("id") String record_id);

    /**
     * 发送去打卡
     *
     * @param payload
     * @return
     */
    @POST("addon_kqdk/api/sign_save.html")
    Observable<QDBaseEntity> signSave(@Body RequestBody payload);

    /**
     * 获取签到记录详情(新)
     *
     * @param record_id
     * @return
     */
    @POST("addon_kqx/api/sign_get.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getSignDetailNew(@Field("id") String record_id);


    /**
     * 保存签到信息
     *
     * @param map
     * @return
     */
    @POST("api/kaoqin/sign_save.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> saveSign(@FieldMap Map<String, String> map);

    /**
     * 保存签到信息(新)
     *
     * @param map
     * @return
     */
    @POST("addon_kqx/api/sign_save.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> saveSignNew(@FieldMap Map<String, String> map);

    /**
     * 补录签到
     *
     * @param map
     * @return
     */
    @POST("api/kaoqin/record_add.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> recordAdd(@FieldMap Map<String, Object> map);

    /**
     * 设置报告评语
     *
     * @param record_id
     * @param note
     * @return
     */
    @POST("api/kaoqin/record_set.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> recordSet(@Field("id") String record_id, @Field("note") String note);

    /**
     * 设置考勤评语(新)
     *
     * @param record_id
     * @param note
     * @return
     */
    @POST("addon_kqx/api/punch_set.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> recordSetNew(@Field("id") String record_id, @Field("note") String note);

    /**
     * 添加打卡
     *
     * @param map
     * @return
     */
    @POST("addon_kqx/api/punch_add.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> addPunch(@FieldMap Map<String, Object> map);

    /**
     * 添加签名(联查
     *
     * @param params
     * @return
     */
    @POST("api/sign")
    @FormUrlEncoded
    Observable<QDBaseEntity> addSign(@FieldMap Map<String, String> params);


    /**
     * 保存申请
     *
     * @param map
     */
    @POST("addon_kqdk/api/post_save.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> postSave(@FieldMap Map<String, Object> map);

}
