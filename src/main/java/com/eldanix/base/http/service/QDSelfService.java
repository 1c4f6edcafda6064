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
import retrofit2.http.Path;

/**
 * Like the schedule interface, this one mixes FormUrlEncoded form endpoints with RequestBody body
 * endpoints, and every method returns Observable typed as QDBaseEntity. A new method must copy the
 * request style its endpoint expects.
 */
public interface QDSelfService {
    /**
     * 添加签名
     *
     * @param params
     * @return code
     */
    @POST("api/sign")
    @FormUrlEncoded
    Observable<QDBaseEntity> addSign(
            @FieldMap Map<String, String> params
    );


    /**
     * 创建系统会话
     *
     * @param user_id
     * @return code
     */
    @POST("api/users/get_conversion.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getConversation(
            @Field("user_id") String user_id
    );

    /**
     * 转换音频文字
     *
     * @return code
     */
    @POST("wps/file/getAsrtext")
    Observable<QDBaseEntity> voiceToWord(
            @Body RequestBody jsonPayload
    );

    /**
     * 会话设置
     *
     * @return code
     */
    @POST("api/users/set_conversion.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> setConversation(
            @Field("user_id") String key,
            @FieldMap Map<String, Object> params
    );

    /**
     * 全局免打扰
     *
     * @param user_id
     * @param no_disturbing_style
     * @return code
     */
    @POST("api/users/set_notification.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> setDisturb(
            @Field("user_id") String user_id,
            @Field("no_disturbing_style") int no_disturbing_style
    );

    /**
     * 获取资源文件
     *
     * @param uuid
     * @return code
     */
    @POST("api/users/get_resource.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getResource(
            @Field("resources") String uuid,
            @Field("emots_version") String vs
    );

    /**
     * 获取用户应用列表
     *
     * @param user_id
     * @return code
     */
    @POST("api/users/get_portal.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getPortalList(
            @Field("user_id") String user_id
    );

    /**
     * 获取应用详情
     *
     * @param org_id
     * @param portal_id
     * @return code
     */
    @POST("api/portal/get.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getPortalDetail(
            @Field("org_id") String org_id,
            @Field("portal_id") String portal_id,
            @Field("user_id") String user_id
    );

    /**
     * 发送带表单消息
     *
     * @param params
     * @return
     */
    @POST("api/message/send_msg_formview.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> sendFormViewMessage(
            @FieldMap Map<String, Object> params
    );

    /**
     * 自定义消息发送
     *
     * @return code
     */
    @POST("api/message/send_custom.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> sendCustomMessage(
            @Field("sender") String sender,
            @FieldMap Map<String, String> params
    );


    /**
     * 获取模板签到记录
     *
     * @param user_id
     * @return code
     */
    @POST("api/sign/users/{user_id}")
    Observable<QDBaseEntity> getMineRecord(
            @Path("user_id") String user_id
    );

    /**
     * 收到的报告
     *
     * @param user_id
     * @return code
     */
    @POST("api/sign/notifiers/{user_id}")
    Observable<QDBaseEntity> getReportRecord(
            @Path("user_id") String user_id
    );

    /**
     * 邮箱搜索
     *
     * @return code
     */
    @POST("api/users/search_email.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> searchEmail(
            @Field("key") String key
    );

    /**
     * 创建语音视频
     *
     * @return code
     */
    @POST("api/media/create_room.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> createAVRoom(
            @Field("name") String name,
            @Field("room_type") int room_type,
            @Field("type") int type,
            @Field("role") int role
    );

    /**
     * 创建p2p语音视频
     *
     * @param name
     * @param room_type
     * @param type
     * @param role
     * @param av_usep2p
     * @return code
     */
    @POST("api/media/create_p2p.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> createP2p(
            @Field("name") String name,
            @Field("room_type") int room_type,
            @Field("type") int type,
            @Field("role") int role,
            @Field("av_usep2p") int av_usep2p
    );

    /**
     * 设置用户密码
     *
     * @param user_id
     * @param old_pwd
     * @param pwd
     * @param type
     * @return code
     */
    @POST("api/users/set_pwd.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> setUserPwd(
            @Field("user_id") String user_id,
            @Field("old_pwd") String old_pwd,
            @Field("pwd") String pwd,
            @Field("pwd_type") int type
    );

    /**
     * 绑定sip号码
     *
     * @param im_id
     * @return code
     */
    @POST("api/medianew/bind.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> bindSipId(
            @Field("im_id") String im_id
    );

    /**
     * 根据sip id创建p2p通信
     *
     * @param from_im_id
     * @param from_im_name
     * @param to_im_id
     * @param to_im_name
     * @param room_type
     * @param login_server
     * @return code
     */
    @POST("api/medianew/create_p2p.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> createSipId(
            @Field("from_im_id") String from_im_id,
            @Field("from_im_name") String from_im_name,
            @Field("to_im_id") String to_im_id,
            @Field("to_im_name") String to_im_name,
            @Field("room_type") int room_type,
            @Field("login_server") String login_server
    );

    /**
     * 同意/拒绝加入音视频
     *
     * @param room_id
     * @param user_id
     * @param platform
     * @return code
     */
    @POST("api/medianew/agree_media.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> agreeMedia(
            @Field("room_id") String room_id,
            @Field("user_id") String user_id,
            @Field("platform") int platform
    );

    /**
     * 创建音视频
     *
     * @param params
     * @return code
     */
    @POST("api/medianew/create_media.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> createMedia(
            @FieldMap Map<String, Object> params
    );

    /**
     * 主动退出会议
     *
     * @param room_id
     * @param user_id
     * @param platform
     * @return code
     */
    @POST("api/medianew/exit_media.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> exitMedia(
            @Field("room_id") String room_id,
            @Field("user_id") String user_id,
            @Field("platform") int platform
    );

    /**
     * 邀请加入音视频
     *
     * @param room_id
     * @param members
     * @return code
     */
    @POST("api/media2/invite_media.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> inviteMedia(
            @Field("room_id") String room_id,
            @Field("members") String members
    );

    /**
     * 用户加入音视频
     *
     * @param room_id
     * @param user_id
     * @param user_name
     * @param user_avatar
     * @param platform
     * @return code
     */
    @POST("api/medianew/join_media.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> joinMedia(
            @Field("room_id") String room_id,
            @Field("user_id") String user_id,
            @Field("user_name") String user_name,
            @Field("user_avatar") String user_avatar,
            @Field("platform") int platform
    );

    /**
     * 拒绝/忙线不接听
     *
     * @param room_id
     * @param user_id
     * @param platform
     * @param reason_status
     * @return
     */
    @POST("api/medianew/reject_media.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> rejectMedia(
            @Field("room_id") String room_id,
            @Field("user_id") String user_id,
            @Field("platform") int platform,
            @Field("reason_status") int reason_status
    );

    /**
     * 回复音视频
     *
     * @return code
     */
    @POST("/pushy/hm/callret")
    Observable<QDBaseEntity> replyAv(
            @Body RequestBody jsonPayload
    );

    /**
     * 解绑Sip id
     *
     * @param im_id
     * @return code
     */
    @POST("api/medianew/unbind.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> unbindSipId(
            @Field("im_id") String im_id
    );

    /**
     * 获取升级信息
     *
     * @param type
     * @return code
     */
    @POST("api/common/package.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getUpgradeInfo(
            @Field("platform") int type

    );

    /**
     * 创建token
     *
     * @return code
     */
    @POST("api/token/create.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> createToken(
            @Field("client_id") String client_id,
            @Field("user_id") String user_id,
            @Field("platform") int platform
    );

    /**
     * 发送敏感词提示
     *
     * @param params
     * @return code
     */
    @POST("api/statistics/sensitive_word")
    @FormUrlEncoded
    Observable<QDBaseEntity> sendBadWordNotice(
            @FieldMap Map<String, Object> params
    );

    /**
     * 创建会议
     *
     * @param params
     * @return code
     */
    @POST("api/meeting")
    @FormUrlEncoded
    Observable<QDBaseEntity> createMeeting(
            @FieldMap Map<String, String> params
    );

    /**
     * 设置当前用户信息
     *
     * @return code
     */
    @POST("api/users/set.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> setUserInfo(
            @FieldMap Map<String, String> params,
            @Field("user_id") String user_id
    );

    /**
     * 获取部门信息
     *
     * @param dept_id
     * @return code
     */
    @POST("api/orgs/dept_path")
    @FormUrlEncoded
    Observable<QDBaseEntity> getDeptPath(
            @Field("id") String dept_id
    );

    /**
     * 会议列表
     *
     * @param user_id
     * @param all
     * @param status
     * @return code
     */
    @POST("addon_meeting/api/index.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getMeetingList(
            @Field("user_id") String user_id,
            @Field("all") int all,
            @Field("status") int status
    );

    /**
     * 会议详情
     *
     * @param m_id
     * @return code
     */
    @POST("addon_meeting/api/read.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getMeetingDetail(
            @Field("meeting_id") String m_id
    );

    /**
     * 搜索部门
     *
     * @return code
     */
    @POST("api/orgs/dept_search")
    @FormUrlEncoded
    Observable<QDBaseEntity> searchDept(
            @Field("key") String key
    );

    /**
     * 保存标签
     *
     * @return code
     */
    @POST("api/chat/tag_save.html")
    Observable<QDBaseEntity> saveTag(
            @Body RequestBody jsonPayload
    );

    /**
     * 更新标签
     *
     * @return code
     */
    @POST("api/chat/tag_set.html")
    Observable<QDBaseEntity> sortTag(
            @Body RequestBody jsonPayload
    );

    /**
     * 删除标签
     *
     * @param id
     * @return code
     */
    @POST("api/chat/tag_delete.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> deleteTag(
            @Field("id") String id
    );

    /**
     * 获取聊天详情
     *
     * @param target_type
     * @param target_id
     * @return code
     */
    @POST("api/chat/get.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> getChat(
            @Field("target_type") String target_type,
            @Field("target_id") String target_id
    );

    /**
     * 校验模板审批
     *
     * @return code
     */
    @POST("wps/v1/3rd/spire")
    Observable<QDBaseEntity> checkFile(
            @Body RequestBody jsonPayload
    );


    /**
     * 文件预览
     *
     * @param id
     * @return code
     */
    @POST("api/officefile/file_preview.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> previewFile(
            @Field("id") String id
    );

    /**
     * 文件编辑
     *
     * @param id
     * @return code
     */
    @POST("api/officefile/file_edit.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> editFile(
            @Field("id") String id
    );


    /**
     * 文件保存
     *
     * @param id
     * @param is_notify
     * @return code
     */
    @POST("api/officefile/file_save_set.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> saveFile(
            @Field("id") String id,
            @Field("is_notify") int is_notify
    );

    /**
     * 文件另存为
     *
     * @param id
     * @param target_type
     * @param target_id
     * @return code
     */
    @POST("api/officefile/file_duplicate.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> duplicateFile(
            @Field("id") String id,
            @Field("target_type") int target_type,
            @Field("target_id") String target_id
    );

    /**
     * 新文件校验
     *
     * @param payload
     * @return code
     */
    @POST("wps/file/getCheck")
    Observable<QDBaseEntity> checkFileNew(
            @Body RequestBody payload
    );

    /**
     * 创建会议
     *
     * @return code
     */
    @POST("api/media/create_meeting_instant")
    Observable<QDBaseEntity> createMedia(
            @Body RequestBody payload
    );

    /**
     * 上报应用访问
     *
     * @param app_id
     * @param app_name
     * @param platform
     * @return code
     */
    @POST("api/analyse/log_app.html")
    @FormUrlEncoded
    Observable<QDBaseEntity> reportAppVisit(
            @Field("app_id") String app_id,
            @Field("app_name") String app_name,
            @Field("platform") int platform
    );
}
