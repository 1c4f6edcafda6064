package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import okhttp3.RequestBody;
import retrofit2.http.POST;

/**
 * Every method returns an Observable typed as QDBaseEntity, so each caller has to read the payload
 * out of the shared base entity itself; nothing here gives a per-endpoint response type.
 */
public interface QDScheduleService {
    /**
     * 创建日程
     *
     * @param params
     * @return code
     */
    @POST("api/schedule/create.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> createSchedule(
            @FieldMap Map<String, Object> params
    );

    /**
     * 日程列表
     *
     * @param uid
     * @param user_id
     * @param key
     * @param status
     * @return code
     */
    @POST("api/schedule/list.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getScheduleList(
            @Field("uid") String uid,
            @Field("user_id") String user_id,
            @Field("key") String key,
            @Field("status") int status
    );

    /**
     * 删除日程
     *
     * @param id
     * @param is_date
     * @param date
     * @return code
     */
    @POST("api/schedule/delete.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> deleteSchedule(
            @Field("id") String id,
            @Field("is_date") int is_date,
            @Field("date") long date
    );

    /**
     * 获取同步配置列表
     *
     * @return code
     */
    @POST("api/zwschedule/sync")
    Observable<QDBaseEntity> getSyncScheduleDataList();

    /**
     * 获取日程分页数据
     *
     * @return code
     */
    @POST("api/zwschedule/listnew")
    Observable<QDBaseEntity> getScheduleDataList(
            @Body RequestBody jsonPayload
    );

    /**
     * 搜索日程
     *
     * @return code
     */
    @POST("api/zwschedule/search")
    Observable<QDBaseEntity> searchSchedule(
            @Body RequestBody jsonPayload
    );

    /**
     * 获取日程详情
     *
     * @return code
     */
    @POST("api/zwschedule/detail")
    Observable<QDBaseEntity> getScheduleDetail(
            @Body RequestBody jsonPayload
    );

    /**
     * 添加日历
     *
     * @return code
     */
    @POST("api/zwschedule/calendar/add")
    Observable<QDBaseEntity> addCalendar(
            @Body RequestBody jsonPayload
    );

    /**
     * 获取日历列表
     *
     * @return code
     */
    @POST("api/zwschedule/calendar/list")
    Observable<QDBaseEntity> getCalendarList();

    /**
     * 更新日历信息
     *
     * @return code
     */
    @POST("api/zwschedule/calendar/update")
    Observable<QDBaseEntity> updateCalendar(
            @Body RequestBody jsonPayload
    );

    /**
     * 日历删除
     *
     * @return code
     */
    @POST("api/zwschedule/calendar/delete")
    Observable<QDBaseEntity> deleteCalendar(
            @Body RequestBody jsonPayload
    );

    /**
     * 日历详情
     *
     * @return code
     */
    @POST("api/zwschedule/calendar/detail")
    Observable<QDBaseEntity> getCalendarDetail(
            @Body RequestBody jsonPayload
    );

    /**
     * 获取日历广场列表
     *
     * @return code
     */
    @POST("api/zwschedule/calendar/square")
    Observable<QDBaseEntity> getCalendarSquare();

    /**
     * 添加或取关日历
     *
     * @return code
     */
    @POST("api/zwschedule/calendar/follow")
    Observable<QDBaseEntity> calendarFollowOrUnfollow(
            @Body RequestBody jsonPayload
    );

    /**
     * 网页端-添加日程
     *
     * @return code
     */
    @POST("api/zwschedule/add")
    Observable<QDBaseEntity> addSchedule(
            @Body RequestBody jsonPayload
    );

    /**
     * 网页端-更新日程
     *
     * @return code
     */
    @POST("api/zwschedule/update")
    Observable<QDBaseEntity> updateSchedule(
            @Body RequestBody jsonPayload
    );

    /**
     * 网页端-删除日程
     *
     * @return code
     */
    @POST("api/zwschedule/delete")
    Observable<QDBaseEntity> deleteSchedule(
            @Body RequestBody jsonPayload
    );

    /**
     * 网页端-更新同步配置
     *
     * @return code
     */
    @POST("api/zwschedule/syncupdate")
    Observable<QDBaseEntity> updateSyncData(
            @Body RequestBody jsonPayload
    );

    /**
     * 网页端-日程添加/删除客户
     *
     * @return code
     */
    @POST("api/customer/point")
    Observable<QDBaseEntity> addOrRemoveCustomer(
            @Body RequestBody jsonPayload
    );

    /**
     * This JSON-body endpoint sits under api/customer rather than api/zwschedule and has no doc
     * comment. It takes the same RequestBody style as addOrRemoveCustomer, so its body is built
     * the same way.
     */
    @POST("api/customer/list")
    Observable<QDBaseEntity> getCustomerList(
            @Body RequestBody jsonPayload
    );

    /**
     * 新建任务
     *
     * @param params
     * @return code
     */
    @POST("api/task/create.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> createTask(
            @FieldMap Map<String, Object> params
    );

    /**
     * 更新任务
     *
     * @param params
     * @return code
     */
    @POST("api/task/update.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> updateTask(
            @FieldMap Map<String, Object> params
    );

    /**
     * 任务列表
     *
     * @param key
     * @param flag
     * @param status
     * @return code
     */
    @POST("api/task/list.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getTaskList(
            @Field("key") String key,
            @Field("flag") int flag,
            @Field("status") int status
    );

    /**
     * 删除任务
     *
     * @param id
     * @return code
     */
    @POST("api/task/delete.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> deleteTask(
            @Field("id") String id
    );

    /**
     * 设置任务状态
     *
     * @return code
     */
    @POST("api/task/set_status.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> setTaskStatus(
            @Field("id") String id,
            @Field("status") int status
    );

    /**
     * 获取任务详情
     *
     * @param id
     * @return code
     */
    @POST("api/task/get.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getTaskDetail(
            @Field("id") String id
    );

    /**
     * 任务催办
     *
     * @param id
     * @return code
     */
    @POST("api/task/remind.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> urgeTask(
            @Field("id") String id
    );

    /**
     * 任务办复
     *
     * @param id
     * @param status
     * @return code
     */
    @POST("api/task/set_deal_status.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> setTaskDealStatus(
            @Field("id") String id,
            @Field("status") int status
    );


    /**
     * 会议室列表
     *
     * @param user_id
     * @param key
     * @param status
     * @return code
     */
    @POST("addon_conferenceroom/api/list.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getBookList(
            @Field("key") String user_id,
            @Field("flag") int key,
            @Field("status") int status
    );

    /**
     * 预定会议室详情
     *
     * @param m_id
     * @return code
     */
    @POST("addon_conferenceroom/api/get.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getBookDetail(
            @Field("id") String m_id
    );

    /**
     * 创建会议
     *
     * @param params
     * @return code
     */
    @FormUrlEncoded
    @POST("addon_conferenceroom/api/create.html")
    Observable<QDBaseEntity> bookMeetingRoom(
            @FieldMap Map<String, Object> params
    );

    /**
     * 取消会议
     *
     * @param m_id
     * @return code
     */
    @POST("addon_conferenceroom/api/delete.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> removeBookRoom(
            @Field("id") String m_id
    );

    /**
     * 预定会议室状态
     *
     * @param time
     * @return code
     */
    @POST("addon_conferenceroom/api/room_list.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getMeetingRoomList(
            @Field("dt") String time
    );

    /**
     * Unlike the other api/schedule ".html" endpoints in this interface, tipSchedule has no
     * FormUrlEncoded mark and sends a RequestBody body. Switching it to form fields, or copying its
     * pattern for a neighbouring .html endpoint, would change how the request is encoded.
     */
    @POST("api/schedule/tip_schedule.html")
    Observable<QDBaseEntity> tipSchedule(
            @Body RequestBody jsonPayload
    );

    /**
     * 确认日程
     *
     * @param id
     * @param user_id
     * @param msgid
     * @param cid
     * @return code
     */
    @POST("api/schedule/confirm_schedule.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> confirmSchedule(
            @Field("id") String id,
            @Field("user_id") String user_id,
            @Field("msgid") String msgid,
            @Field("cid") String cid
    );

    /**
     * IM消息列表
     *
     * @param key
     * @param status
     * @param all
     * @param page
     * @return code
     */
    @POST("api/inbox/list.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getInboxList(
            @Field("key") String key,
            @Field("status") int status,
            @Field("all") int all,
            @Field("page") int page
    );

    /**
     * 删除消息
     *
     * @param gid
     * @return code
     */
    @POST("api/inbox/delete.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> deleteInbox(
            @Field("gid") String gid
    );

    /**
     * 设置已读未读
     *
     * @param gid
     * @param status
     * @return code
     */
    @POST("api/inbox/set_status.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> setInboxStatus(
            @Field("gid") String gid,
            @Field("status") int status
    );

    /**
     * 获取模块列表
     *
     * @return code
     */
    @POST("api/inbox/module_list.html")
    Observable<QDBaseEntity> getModuleList();

    /**
     * 获取模块过滤条件
     *
     * @return code
     */
    @POST("api/inbox/scen_list.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getConditionList(
            @Field("m_type") String m_type
    );

    /**
     * 获取工作台信息
     *
     * @param params
     * @return code
     */
    @POST("api/inbox/inbox_list.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getIndexList(
            @FieldMap Map<String, Object> params
    );

    /**
     * 更新日程
     *
     * @param params
     * @return code
     */
    @POST("api/schedule/update.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> updateSchedule(
            @FieldMap Map<String, Object> params
    );

    /**
     * 获取日程详情
     *
     * @param id
     * @return code
     */
    @POST("api/schedule/get.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getScheduleDetail(
            @Field("id") String id
    );

    /**
     * 评论列表
     *
     * @param m_type
     * @param m_id
     * @return code
     */
    @POST("api/comment/list.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getCommentList(
            @Field("m_type") int m_type,
            @Field("m_id") String m_id
    );

    /**
     * 新增评论
     *
     * @param params
     * @return code
     */
    @POST("api/comment/create.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> createComment(
            @FieldMap Map<String, Object> params
    );

    /**
     * 删除评论
     *
     * @param id
     * @return code
     */
    @POST("api/comment/delete.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> deleteComment(
            @Field("id") String id
    );

    /**
     * 应用中心
     *
     * @param user_id
     * @param org_id
     * @return code
     */
    @POST("api/portal/app_list.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getAppList(
            @Field("user_id") String user_id,
            @Field("org_id") String org_id
    );


    /**
     * 新收件箱应用列表
     *
     * @param org_id
     * @param user_id
     * @return code
     */
    @POST("api/users/get_apps.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getAppList(
            @Field("org_id") String org_id,
            @Field("user_id") String user_id,
            @Field("is_detail") int is_detail
    );

    /**
     * 设置常用应用
     *
     * @param user_id
     * @param org_id
     * @param value
     * @return code
     */
    @POST("api/portal/set_custom_showcase.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> setCustomShowcase(
            @Field("showcase_id") String org_id,
            @Field("user_id") String user_id,
            @Field("value") String value
    );

    /**
     * 邮箱列表
     *
     * @return code
     */
    @POST("api/users/email_list.html")
    Observable<QDBaseEntity> getMailBoxList();

    /**
     * 保存邮箱账号
     *
     * @param params
     * @return code
     */
    @POST("api/users/email_save.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> saveEmailAccount(
            @FieldMap Map<String, Object> params
    );

    /**
     * 删除邮箱
     *
     * @param id
     * @return code
     */
    @POST("api/users/email_delete.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> delEmail(
            @Field("id") String id
    );

    /**
     * 邮箱排序
     *
     * @return code
     */
    @POST("api/users/email_sort.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> sortEmail(
            @Field("ids") String ids
    );
}
