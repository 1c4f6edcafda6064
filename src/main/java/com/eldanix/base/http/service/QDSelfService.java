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
import unnamed.PathParam;

/**
 * Like the schedule interface, this one mixes FormEncoded form endpoints with JsonPayload body
 * endpoints, and every method returns ApiCall typed as QDBaseEntity. A new method must copy the
 * request style its endpoint expects.
 */
public interface QDSelfService {
    /**
     * 添加签名
     *
     * @param params
     * @return code
     */
    @MethodLabel("api/sign")
    @FormEncoded
    ApiCall<QDBaseEntity> addSign(
            @FieldMapParam Map<String, String> params
    );


    /**
     * 创建系统会话
     *
     * @param user_id
     * @return code
     */
    @MethodLabel("api/users/get_conversion.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getConversation(
            @FieldParam("user_id") String user_id
    );

    /**
     * 转换音频文字
     *
     * @return code
     */
    @MethodLabel("wps/file/getAsrtext")
    ApiCall<QDBaseEntity> voiceToWord(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 会话设置
     *
     * @return code
     */
    @MethodLabel("api/users/set_conversion.html")
    @FormEncoded
    ApiCall<QDBaseEntity> setConversation(
            @FieldParam("user_id") String key,
            @FieldMapParam Map<String, Object> params
    );

    /**
     * 全局免打扰
     *
     * @param user_id
     * @param no_disturbing_style
     * @return code
     */
    @MethodLabel("api/users/set_notification.html")
    @FormEncoded
    ApiCall<QDBaseEntity> setDisturb(
            @FieldParam("user_id") String user_id,
            @FieldParam("no_disturbing_style") int no_disturbing_style
    );

    /**
     * 获取资源文件
     *
     * @param uuid
     * @return code
     */
    @MethodLabel("api/users/get_resource.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getResource(
            @FieldParam("resources") String uuid,
            @FieldParam("emots_version") String vs
    );

    /**
     * 获取用户应用列表
     *
     * @param user_id
     * @return code
     */
    @MethodLabel("api/users/get_portal.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getPortalList(
            @FieldParam("user_id") String user_id
    );

    /**
     * 获取应用详情
     *
     * @param org_id
     * @param portal_id
     * @return code
     */
    @MethodLabel("api/portal/get.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getPortalDetail(
            @FieldParam("org_id") String org_id,
            @FieldParam("portal_id") String portal_id,
            @FieldParam("user_id") String user_id
    );

    /**
     * 发送带表单消息
     *
     * @param params
     * @return
     */
    @MethodLabel("api/message/send_msg_formview.html")
    @FormEncoded
    ApiCall<QDBaseEntity> sendFormViewMessage(
            @FieldMapParam Map<String, Object> params
    );

    /**
     * 自定义消息发送
     *
     * @return code
     */
    @MethodLabel("api/message/send_custom.html")
    @FormEncoded
    ApiCall<QDBaseEntity> sendCustomMessage(
            @FieldParam("sender") String sender,
            @FieldMapParam Map<String, String> params
    );


    /**
     * 获取模板签到记录
     *
     * @param user_id
     * @return code
     */
    @MethodLabel("api/sign/users/{user_id}")
    ApiCall<QDBaseEntity> getMineRecord(
            @PathParam("user_id") String user_id
    );

    /**
     * 收到的报告
     *
     * @param user_id
     * @return code
     */
    @MethodLabel("api/sign/notifiers/{user_id}")
    ApiCall<QDBaseEntity> getReportRecord(
            @PathParam("user_id") String user_id
    );

    /**
     * 邮箱搜索
     *
     * @return code
     */
    @MethodLabel("api/users/search_email.html")
    @FormEncoded
    ApiCall<QDBaseEntity> searchEmail(
            @FieldParam("key") String key
    );

    /**
     * 创建语音视频
     *
     * @return code
     */
    @MethodLabel("api/media/create_room.html")
    @FormEncoded
    ApiCall<QDBaseEntity> createAVRoom(
            @FieldParam("name") String name,
            @FieldParam("room_type") int room_type,
            @FieldParam("type") int type,
            @FieldParam("role") int role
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
    @MethodLabel("api/media/create_p2p.html")
    @FormEncoded
    ApiCall<QDBaseEntity> createP2p(
            @FieldParam("name") String name,
            @FieldParam("room_type") int room_type,
            @FieldParam("type") int type,
            @FieldParam("role") int role,
            @FieldParam("av_usep2p") int av_usep2p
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
    @MethodLabel("api/users/set_pwd.html")
    @FormEncoded
    ApiCall<QDBaseEntity> setUserPwd(
            @FieldParam("user_id") String user_id,
            @FieldParam("old_pwd") String old_pwd,
            @FieldParam("pwd") String pwd,
            @FieldParam("pwd_type") int type
    );

    /**
     * 绑定sip号码
     *
     * @param im_id
     * @return code
     */
    @MethodLabel("api/medianew/bind.html")
    @FormEncoded
    ApiCall<QDBaseEntity> bindSipId(
            @FieldParam("im_id") String im_id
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
    @MethodLabel("api/medianew/create_p2p.html")
    @FormEncoded
    ApiCall<QDBaseEntity> createSipId(
            @FieldParam("from_im_id") String from_im_id,
            @FieldParam("from_im_name") String from_im_name,
            @FieldParam("to_im_id") String to_im_id,
            @FieldParam("to_im_name") String to_im_name,
            @FieldParam("room_type") int room_type,
            @FieldParam("login_server") String login_server
    );

    /**
     * 同意/拒绝加入音视频
     *
     * @param room_id
     * @param user_id
     * @param platform
     * @return code
     */
    @MethodLabel("api/medianew/agree_media.html")
    @FormEncoded
    ApiCall<QDBaseEntity> agreeMedia(
            @FieldParam("room_id") String room_id,
            @FieldParam("user_id") String user_id,
            @FieldParam("platform") int platform
    );

    /**
     * 创建音视频
     *
     * @param params
     * @return code
     */
    @MethodLabel("api/medianew/create_media.html")
    @FormEncoded
    ApiCall<QDBaseEntity> createMedia(
            @FieldMapParam Map<String, Object> params
    );

    /**
     * 主动退出会议
     *
     * @param room_id
     * @param user_id
     * @param platform
     * @return code
     */
    @MethodLabel("api/medianew/exit_media.html")
    @FormEncoded
    ApiCall<QDBaseEntity> exitMedia(
            @FieldParam("room_id") String room_id,
            @FieldParam("user_id") String user_id,
            @FieldParam("platform") int platform
    );

    /**
     * 邀请加入音视频
     *
     * @param room_id
     * @param members
     * @return code
     */
    @MethodLabel("api/media2/invite_media.html")
    @FormEncoded
    ApiCall<QDBaseEntity> inviteMedia(
            @FieldParam("room_id") String room_id,
            @FieldParam("members") String members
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
    @MethodLabel("api/medianew/join_media.html")
    @FormEncoded
    ApiCall<QDBaseEntity> joinMedia(
            @FieldParam("room_id") String room_id,
            @FieldParam("user_id") String user_id,
            @FieldParam("user_name") String user_name,
            @FieldParam("user_avatar") String user_avatar,
            @FieldParam("platform") int platform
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
    @MethodLabel("api/medianew/reject_media.html")
    @FormEncoded
    ApiCall<QDBaseEntity> rejectMedia(
            @FieldParam("room_id") String room_id,
            @FieldParam("user_id") String user_id,
            @FieldParam("platform") int platform,
            @FieldParam("reason_status") int reason_status
    );

    /**
     * 回复音视频
     *
     * @return code
     */
    @MethodLabel("/pushy/hm/callret")
    ApiCall<QDBaseEntity> replyAv(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 解绑Sip id
     *
     * @param im_id
     * @return code
     */
    @MethodLabel("api/medianew/unbind.html")
    @FormEncoded
    ApiCall<QDBaseEntity> unbindSipId(
            @FieldParam("im_id") String im_id
    );

    /**
     * 获取升级信息
     *
     * @param type
     * @return code
     */
    @MethodLabel("api/common/package.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getUpgradeInfo(
            @FieldParam("platform") int type

    );

    /**
     * 创建token
     *
     * @return code
     */
    @MethodLabel("api/token/create.html")
    @FormEncoded
    ApiCall<QDBaseEntity> createToken(
            @FieldParam("client_id") String client_id,
            @FieldParam("user_id") String user_id,
            @FieldParam("platform") int platform
    );

    /**
     * 发送敏感词提示
     *
     * @param params
     * @return code
     */
    @MethodLabel("api/statistics/sensitive_word")
    @FormEncoded
    ApiCall<QDBaseEntity> sendBadWordNotice(
            @FieldMapParam Map<String, Object> params
    );

    /**
     * 创建会议
     *
     * @param params
     * @return code
     */
    @MethodLabel("api/meeting")
    @FormEncoded
    ApiCall<QDBaseEntity> createMeeting(
            @FieldMapParam Map<String, String> params
    );

    /**
     * 设置当前用户信息
     *
     * @return code
     */
    @MethodLabel("api/users/set.html")
    @FormEncoded
    ApiCall<QDBaseEntity> setUserInfo(
            @FieldMapParam Map<String, String> params,
            @FieldParam("user_id") String user_id
    );

    /**
     * 获取部门信息
     *
     * @param dept_id
     * @return code
     */
    @MethodLabel("api/orgs/dept_path")
    @FormEncoded
    ApiCall<QDBaseEntity> getDeptPath(
            @FieldParam("id") String dept_id
    );

    /**
     * 会议列表
     *
     * @param user_id
     * @param all
     * @param status
     * @return code
     */
    @MethodLabel("addon_meeting/api/index.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getMeetingList(
            @FieldParam("user_id") String user_id,
            @FieldParam("all") int all,
            @FieldParam("status") int status
    );

    /**
     * 会议详情
     *
     * @param m_id
     * @return code
     */
    @MethodLabel("addon_meeting/api/read.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getMeetingDetail(
            @FieldParam("meeting_id") String m_id
    );

    /**
     * 搜索部门
     *
     * @return code
     */
    @MethodLabel("api/orgs/dept_search")
    @FormEncoded
    ApiCall<QDBaseEntity> searchDept(
            @FieldParam("key") String key
    );

    /**
     * 保存标签
     *
     * @return code
     */
    @MethodLabel("api/chat/tag_save.html")
    ApiCall<QDBaseEntity> saveTag(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 更新标签
     *
     * @return code
     */
    @MethodLabel("api/chat/tag_set.html")
    ApiCall<QDBaseEntity> sortTag(
            @BodyParam JsonPayload jsonPayload
    );

    /**
     * 删除标签
     *
     * @param id
     * @return code
     */
    @MethodLabel("api/chat/tag_delete.html")
    @FormEncoded
    ApiCall<QDBaseEntity> deleteTag(
            @FieldParam("id") String id
    );

    /**
     * 获取聊天详情
     *
     * @param target_type
     * @param target_id
     * @return code
     */
    @MethodLabel("api/chat/get.html")
    @FormEncoded
    ApiCall<QDBaseEntity> getChat(
            @FieldParam("target_type") String target_type,
            @FieldParam("target_id") String target_id
    );

    /**
     * 校验模板审批
     *
     * @return code
     */
    @MethodLabel("wps/v1/3rd/spire")
    ApiCall<QDBaseEntity> checkFile(
            @BodyParam JsonPayload jsonPayload
    );


    /**
     * 文件预览
     *
     * @param id
     * @return code
     */
    @MethodLabel("api/officefile/file_preview.html")
    @FormEncoded
    ApiCall<QDBaseEntity> previewFile(
            @FieldParam("id") String id
    );

    /**
     * 文件编辑
     *
     * @param id
     * @return code
     */
    @MethodLabel("api/officefile/file_edit.html")
    @FormEncoded
    ApiCall<QDBaseEntity> editFile(
            @FieldParam("id") String id
    );


    /**
     * 文件保存
     *
     * @param id
     * @param is_notify
     * @return code
     */
    @MethodLabel("api/officefile/file_save_set.html")
    @FormEncoded
    ApiCall<QDBaseEntity> saveFile(
            @FieldParam("id") String id,
            @FieldParam("is_notify") int is_notify
    );

    /**
     * 文件另存为
     *
     * @param id
     * @param target_type
     * @param target_id
     * @return code
     */
    @MethodLabel("api/officefile/file_duplicate.html")
    @FormEncoded
    ApiCall<QDBaseEntity> duplicateFile(
            @FieldParam("id") String id,
            @FieldParam("target_type") int target_type,
            @FieldParam("target_id") String target_id
    );

    /**
     * 新文件校验
     *
     * @param payload
     * @return code
     */
    @MethodLabel("wps/file/getCheck")
    ApiCall<QDBaseEntity> checkFileNew(
            @BodyParam JsonPayload payload
    );

    /**
     * 创建会议
     *
     * @return code
     */
    @MethodLabel("api/media/create_meeting_instant")
    ApiCall<QDBaseEntity> createMedia(
            @BodyParam JsonPayload payload
    );

    /**
     * 上报应用访问
     *
     * @param app_id
     * @param app_name
     * @param platform
     * @return code
     */
    @MethodLabel("api/analyse/log_app.html")
    @FormEncoded
    ApiCall<QDBaseEntity> reportAppVisit(
            @FieldParam("app_id") String app_id,
            @FieldParam("app_name") String app_name,
            @FieldParam("platform") int platform
    );
}
