package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import unnamed.ApiCall;
import unnamed.BodyParam;
import unnamed.ClockGroupItem;
import unnamed.DataList;
import unnamed.FieldMapParam;
import unnamed.FieldParam;
import unnamed.FormEncoded;
import unnamed.JsonPayload;
import unnamed.MethodLabel;
import unnamed.PathParam;
import unnamed.ReadMethod;

/**
 * Only the two path-parameter endpoints use ReadMethod. Every other method uses MethodLabel, and
 * only getClockGroupList is typed DataList of ClockGroupItem. The rest return QDBaseEntity and
 * need manual parsing.
 */
public interface QDSignService {
    /**
     * 获取签到列表
     *
     * @return res
     */
    @ReadMethod("api/sign/users/{user_id}")
    ApiCall<QDBaseEntity> getMineRecord(
            @PathParam("user_id") String user_id
    );

    /**
     * 获取撤销数据
     *
     * @return res
     */
    @ReadMethod("api/sign/notifiers/{user_id}")
    ApiCall<QDBaseEntity> getReportRecord(
            @PathParam("user_id") String user_id
    );

    /**
     * 上下班签到列表
     *
     * @return res
     */
    @MethodLabel("api/kaoqin/group_list.html")
    @FormEncoded
    ApiCall<DataList<ClockGroupItem>> getClockGroupList(@FieldParam("user_id") String user_id);

    /**
     * 获取记录列表
     *
     * @return
     */
    @MethodLabel("api/kaoqin/data_list.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getSelfRecordList(@FieldParam("user_id") String user_id, @FieldParam("month") String time);

    /**
     * 获取打卡列表新
     *
     * @param time
     * @return
     */
    @MethodLabel("addon_kqdk/api/group_list_bydate.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getGroupByDate(@FieldParam("dt") String time);

    /**
     * 获取历史打卡记录
     *
     * @param time
     * @return
     */
    @MethodLabel("api/kaoqin/group_record_list.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getGroupRecordList(@FieldParam("group_id") String group_id,
                                             @FieldParam("kq_dt") String time,
                                             @FieldParam("user_id") String obj_id);


    /**
     * 获取打卡详情（新）
     *
     * @param group_id
     * @return
     */
    @MethodLabel("addon_kqx/api/punch_info.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getPunchInfo(@FieldParam("group_id") String group_id);


    /**
     * 获取群组列表(新)
     *
     * @return
     */
    @MethodLabel("addon_kqx/api/group_list_user.html")
    ApiCall<QDBaseEntity> getSelfGroupList();

    /**
     * 打卡统计(新)
     *
     * @param time
     * @return
     */
    @MethodLabel("addon_kqx/api/data_list.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getPunchDataByMonth(@FieldParam("month") String time);

    /**
     * 获取日报签到记录
     *
     * @param user_id
     * @param time
     * @return
     */
    @MethodLabel("api/kaoqin/sign_list_by_recv.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getSignRecordList(@FieldParam("user_id") String user_id,
                                            @FieldParam("dt") String time,
                                            @FieldParam("sender_id") String sender_id);

    /**
     * 获取考勤签到记录（新）
     *
     * @param user_id
     * @param time
     * @return
     */
    @MethodLabel("addon_kqx/api/sign_list_by_recv.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getSignRecordNewList(@FieldParam("user_id") String user_id,
                                               @FieldParam("dt") String time,
                                               @FieldParam("sender_id") String sender_id);

    /**
     * 获取签到记录详情
     *
     * @param record_id
     * @return
     */
    @MethodLabel("api/kaoqin/sign_get.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getSignDetail(@FieldParam("id") String record_id);

    /**
     * 发送去打卡
     *
     * @param payload
     * @return
     */
    @MethodLabel("addon_kqdk/api/sign_save.html")
    ApiCall<QDBaseEntity> signSave(@BodyParam JsonPayload payload);

    /**
     * 获取签到记录详情(新)
     *
     * @param record_id
     * @return
     */
    @MethodLabel("addon_kqx/api/sign_get.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getSignDetailNew(@FieldParam("id") String record_id);


    /**
     * 保存签到信息
     *
     * @param map
     * @return
     */
    @MethodLabel("api/kaoqin/sign_save.html")
    @FormEncoded
    ApiCall<QDBaseEntity> saveSign(@FieldMapParam Map<String, String> map);

    /**
     * 保存签到信息(新)
     *
     * @param map
     * @return
     */
    @MethodLabel("addon_kqx/api/sign_save.html")
    @FormEncoded
    ApiCall<QDBaseEntity> saveSignNew(@FieldMapParam Map<String, String> map);

    /**
     * 补录签到
     *
     * @param map
     * @return
     */
    @MethodLabel("api/kaoqin/record_add.html")
    @FormEncoded
    ApiCall<QDBaseEntity> recordAdd(@FieldMapParam Map<String, Object> map);

    /**
     * 设置报告评语
     *
     * @param record_id
     * @param note
     * @return
     */
    @MethodLabel("api/kaoqin/record_set.html")
    @FormEncoded
    ApiCall<QDBaseEntity> recordSet(@FieldParam("id") String record_id, @FieldParam("note") String note);

    /**
     * 设置考勤评语(新)
     *
     * @param record_id
     * @param note
     * @return
     */
    @MethodLabel("addon_kqx/api/punch_set.html")
    @FormEncoded
    ApiCall<QDBaseEntity> recordSetNew(@FieldParam("id") String record_id, @FieldParam("note") String note);

    /**
     * 添加打卡
     *
     * @param map
     * @return
     */
    @MethodLabel("addon_kqx/api/punch_add.html")
    @FormEncoded
    ApiCall<QDBaseEntity> addPunch(@FieldMapParam Map<String, Object> map);

    /**
     * 添加签名(联查
     *
     * @param params
     * @return
     */
    @MethodLabel("api/sign")
    @FormEncoded
    ApiCall<QDBaseEntity> addSign(@FieldMapParam Map<String, String> params);


    /**
     * 保存申请
     *
     * @param map
     */
    @MethodLabel("addon_kqdk/api/post_save.html")
    @FormEncoded
    ApiCall<QDBaseEntity> postSave(@FieldMapParam Map<String, Object> map);

}
