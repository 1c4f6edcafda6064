package com.eldanix.base.http.service;

import com.eldanix.base.http.QDBaseEntity;

import java.util.Map;

import unnamed.ApiCall;
import unnamed.BodyParam;
import unnamed.FieldMapParam;
import unnamed.FieldParam;
import unnamed.FormEncoded;
import unnamed.JsonPayload;
import unnamed.MethodLabel;

/**
 * Every method returns an ApiCall typed as QDBaseEntity, so each caller has to read the payload
 * out of the shared base entity itself; nothing here gives a per-endpoint response type.
 */
public interface QDScheduleService {
    /**
     * 创建日程
     *
     * @param params
     * @return code
     */
    @MethodLabel("api/schedule/create.html")
    @FormEncoded
    ApiCall<QDBaseEntity> createSchedule(
            @FieldMapParam Map<String, Object> params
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
    @MethodLabel("api/schedule/list.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getScheduleList(
            @FieldParam("uid") String uid,
            @FieldParam("user_id") String user_id,
            @FieldParam("key") String key,
            @FieldParam("status") int status
    );

    /**
     * 删除日程
     *
     * @param id
     * @param is_date
     * @param date
     * @return code
     */
    @MethodLabel("api/schedule/delete.html")
    @FormEncoded
    ApiCall<QDBaseEntity> deleteSchedule(
            @FieldParam("id") String id,
            @FieldParam("is_date") int is_date,
            @FieldParam("date") long date
    );

    /**
     * 获取同步配置列表
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/sync")
    ApiCall<QDBaseEntity> getSyncScheduleDataList();

    /**
     * 获取日程分页数据
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/listnew")
    ApiCall<QDBaseEntity> getScheduleDataList(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 搜索日程
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/search")
    ApiCall<QDBaseEntity> searchSchedule(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 获取日程详情
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/detail")
    ApiCall<QDBaseEntity> getScheduleDetail(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 添加日历
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/calendar/add")
    ApiCall<QDBaseEntity> addCalendar(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 获取日历列表
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/calendar/list")
    ApiCall<QDBaseEntity> getCalendarList();

    /**
     * 更新日历信息
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/calendar/update")
    ApiCall<QDBaseEntity> updateCalendar(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 日历删除
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/calendar/delete")
    ApiCall<QDBaseEntity> deleteCalendar(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 日历详情
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/calendar/detail")
    ApiCall<QDBaseEntity> getCalendarDetail(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 获取日历广场列表
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/calendar/square")
    ApiCall<QDBaseEntity> getCalendarSquare();

    /**
     * 添加或取关日历
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/calendar/follow")
    ApiCall<QDBaseEntity> calendarFollowOrUnfollow(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 网页端-添加日程
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/add")
    ApiCall<QDBaseEntity> addSchedule(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 网页端-更新日程
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/update")
    ApiCall<QDBaseEntity> updateSchedule(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 网页端-删除日程
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/delete")
    ApiCall<QDBaseEntity> deleteSchedule(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 网页端-更新同步配置
     *
     * @return code
     */
    @MethodLabel("api/zwschedule/syncupdate")
    ApiCall<QDBaseEntity> updateSyncData(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 网页端-日程添加/删除客户
     *
     * @return code
     */
    @MethodLabel("api/customer/point")
    ApiCall<QDBaseEntity> addOrRemoveCustomer(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * This JSON-body endpoint sits under api/customer rather than api/zwschedule and has no doc
     * comment. It takes the same JsonPayload style as addOrRemoveCustomer, so its body is built
     * the same way.
     */
    @MethodLabel("api/customer/list")
    ApiCall<QDBaseEntity> getCustomerList(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 新建任务
     *
     * @param params
     * @return code
     */
    @MethodLabel("api/task/create.html")
    @FormEncoded
    ApiCall<QDBaseEntity> createTask(
            @FieldMapParam Map<String, Object> params
    );

    /**
     * 更新任务
     *
     * @param params
     * @return code
     */
    @MethodLabel("api/task/update.html")
    @FormEncoded
    ApiCall<QDBaseEntity> updateTask(
            @FieldMapParam Map<String, Object> params
    );

    /**
     * 任务列表
     *
     * @param key
     * @param flag
     * @param status
     * @return code
     */
    @MethodLabel("api/task/list.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getTaskList(
            @FieldParam("key") String key,
            @FieldParam("flag") int flag,
            @FieldParam("status") int status
    );

    /**
     * 删除任务
     *
     * @param id
     * @return code
     */
    @MethodLabel("api/task/delete.html")
    @FormEncoded
    ApiCall<QDBaseEntity> deleteTask(
            @FieldParam("id") String id
    );

    /**
     * 设置任务状态
     *
     * @return code
     */
    @MethodLabel("api/task/set_status.html")
    @FormEncoded
    ApiCall<QDBaseEntity> setTaskStatus(
            @FieldParam("id") String id,
            @FieldParam("status") int status
    );

    /**
     * 获取任务详情
     *
     * @param id
     * @return code
     */
    @MethodLabel("api/task/get.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getTaskDetail(
            @FieldParam("id") String id
    );

    /**
     * 任务催办
     *
     * @param id
     * @return code
     */
    @MethodLabel("api/task/remind.html")
    @FormEncoded
    ApiCall<QDBaseEntity> urgeTask(
            @FieldParam("id") String id
    );

    /**
     * 任务办复
     *
     * @param id
     * @param status
     * @return code
     */
    @MethodLabel("api/task/set_deal_status.html")
    @FormEncoded
    ApiCall<QDBaseEntity> setTaskDealStatus(
            @FieldParam("id") String id,
            @FieldParam("status") int status
    );


    /**
     * 会议室列表
     *
     * @param user_id
     * @param key
     * @param status
     * @return code
     */
    @MethodLabel("addon_conferenceroom/api/list.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getBookList(
            @FieldParam("key") String user_id,
            @FieldParam("flag") int key,
            @FieldParam("status") int status
    );

    /**
     * 预定会议室详情
     *
     * @param m_id
     * @return code
     */
    @MethodLabel("addon_conferenceroom/api/get.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getBookDetail(
            @FieldParam("id") String m_id
    );

    /**
     * 创建会议
     *
     * @param params
     * @return code
     */
    @FormEncoded
    @MethodLabel("addon_conferenceroom/api/create.html")
    ApiCall<QDBaseEntity> bookMeetingRoom(
            @FieldMapParam Map<String, Object> params
    );

    /**
     * 取消会议
     *
     * @param m_id
     * @return code
     */
    @MethodLabel("addon_conferenceroom/api/delete.html")
    @FormEncoded
    ApiCall<QDBaseEntity> removeBookRoom(
            @FieldParam("id") String m_id
    );

    /**
     * 预定会议室状态
     *
     * @param time
     * @return code
     */
    @MethodLabel("addon_conferenceroom/api/room_list.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getMeetingRoomList(
            @FieldParam("dt") String time
    );

    /**
     * Unlike the other api/schedule ".html" endpoints in this interface, tipSchedule has no
     * FormEncoded mark and sends a JsonPayload body. Switching it to form fields, or copying its
     * pattern for a neighbouring .html endpoint, would change how the request is encoded.
     */
    @MethodLabel("api/schedule/tip_schedule.html")
    ApiCall<QDBaseEntity> tipSchedule(
            @BodyParam JsonPayload jsonPayload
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
    @MethodLabel("api/schedule/confirm_schedule.html")
    @FormEncoded
    ApiCall<QDBaseEntity> confirmSchedule(
            @FieldParam("id") String id,
            @FieldParam("user_id") String user_id,
            @FieldParam("msgid") String msgid,
            @FieldParam("cid") String cid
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
    @MethodLabel("api/inbox/list.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getInboxList(
            @FieldParam("key") String key,
            @FieldParam("status") int status,
            @FieldParam("all") int all,
            @FieldParam("page") int page
    );

    /**
     * 删除消息
     *
     * @param gid
     * @return code
     */
    @MethodLabel("api/inbox/delete.html")
    @FormEncoded
    ApiCall<QDBaseEntity> deleteInbox(
            @FieldParam("gid") String gid
    );

    /**
     * 设置已读未读
     *
     * @param gid
     * @param status
     * @return code
     */
    @MethodLabel("api/inbox/set_status.html")
    @FormEncoded
    ApiCall<QDBaseEntity> setInboxStatus(
            @FieldParam("gid") String gid,
            @FieldParam("status") int status
    );

    /**
     * 获取模块列表
     *
     * @return code
     */
    @MethodLabel("api/inbox/module_list.html")
    ApiCall<QDBaseEntity> getModuleList();

    /**
     * 获取模块过滤条件
     *
     * @return code
     */
    @MethodLabel("api/inbox/scen_list.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getConditionList(
            @FieldParam("m_type") String m_type
    );

    /**
     * 获取工作台信息
     *
     * @param params
     * @return code
     */
    @MethodLabel("api/inbox/inbox_list.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getIndexList(
            @FieldMapParam Map<String, Object> params
    );

    /**
     * 更新日程
     *
     * @param params
     * @return code
     */
    @MethodLabel("api/schedule/update.html")
    @FormEncoded
    ApiCall<QDBaseEntity> updateSchedule(
            @FieldMapParam Map<String, Object> params
    );

    /**
     * 获取日程详情
     *
     * @param id
     * @return code
     */
    @MethodLabel("api/schedule/get.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getScheduleDetail(
            @FieldParam("id") String id
    );

    /**
     * 评论列表
     *
     * @param m_type
     * @param m_id
     * @return code
     */
    @MethodLabel("api/comment/list.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getCommentList(
            @FieldParam("m_type") int m_type,
            @FieldParam("m_id") String m_id
    );

    /**
     * 新增评论
     *
     * @param params
     * @return code
     */
    @MethodLabel("api/comment/create.html")
    @FormEncoded
    ApiCall<QDBaseEntity> createComment(
            @FieldMapParam Map<String, Object> params
    );

    /**
     * 删除评论
     *
     * @param id
     * @return code
     */
    @MethodLabel("api/comment/delete.html")
    @FormEncoded
    ApiCall<QDBaseEntity> deleteComment(
            @FieldParam("id") String id
    );

    /**
     * 应用中心
     *
     * @param user_id
     * @param org_id
     * @return code
     */
    @MethodLabel("api/portal/app_list.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getAppList(
            @FieldParam("user_id") String user_id,
            @FieldParam("org_id") String org_id
    );


    /**
     * 新收件箱应用列表
     *
     * @param org_id
     * @param user_id
     * @return code
     */
    @MethodLabel("api/users/get_apps.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getAppList(
            @FieldParam("org_id") String org_id,
            @FieldParam("user_id") String user_id,
            @FieldParam("is_detail") int is_detail
    );

    /**
     * 设置常用应用
     *
     * @param user_id
     * @param org_id
     * @param value
     * @return code
     */
    @MethodLabel("api/portal/set_custom_showcase.html")
    @FormEncoded
    ApiCall<QDBaseEntity> setCustomShowcase(
            @FieldParam("showcase_id") String org_id,
            @FieldParam("user_id") String user_id,
            @FieldParam("value") String value
    );

    /**
     * 邮箱列表
     *
     * @return code
     */
    @MethodLabel("api/users/email_list.html")
    ApiCall<QDBaseEntity> getMailBoxList();

    /**
     * 保存邮箱账号
     *
     * @param params
     * @return code
     */
    @MethodLabel("api/users/email_save.html")
    @FormEncoded
    ApiCall<QDBaseEntity> saveEmailAccount(
            @FieldMapParam Map<String, Object> params
    );

    /**
     * 删除邮箱
     *
     * @param id
     * @return code
     */
    @MethodLabel("api/users/email_delete.html")
    @FormEncoded
    ApiCall<QDBaseEntity> delEmail(
            @FieldParam("id") String id
    );

    /**
     * 邮箱排序
     *
     * @return code
     */
    @MethodLabel("api/users/email_sort.html")
    @FormEncoded
    ApiCall<QDBaseEntity> sortEmail(
            @FieldParam("ids") String ids
    );
}
