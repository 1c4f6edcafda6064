package com.eldanix.base.callback;

import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;

import java.util.List;

/**
 * 群组的管理接口
 */

public interface QDGroupCallBack {

    /**
     * 成员离开
     *
     * @param groupId
     * @param removedMembers
     */
    public void memberRemoved(String groupId, List<String> removedMembers);

    /**
     * 成员加入
     *
     * @param groupId
     * @param joinedMembers
     */
    public void memberJoined(String groupId, List<QDGroupMember> joinedMembers);

    /**
     * 群主变更
     *
     * @param groupId
     * @param newOwner
     */
    public void ownerChange(String groupId, String newOwner);


    /**
     * muteType:0(个人禁言), muteType:1(群禁言)
     *
     * @param groupId
     * @param muteIds
     * @param muteType
     */
    public void memberMuteChange(String groupId, List<String> muteIds, int muteType);

    /**
     * 成员更新信息，禁言或者解除禁言
     *
     * @param groupId
     * @param qdGroup
     */
    public void updateGroupInfo(String groupId, QDGroup qdGroup);

    /**
     * 管理员变更
     *
     * @param groupId
     * @param managers
     */
    public void managerChange(String groupId, String managers, int flag);

    /**
     * 全员禁言
     *
     * @param groupId
     * @param isMute  1 启动禁言
     *                0 取消禁言
     */
    public void muteChange(String groupId, int isMute);


    /**
     * 启动白名单
     *
     * @param groupId
     * @param isWhite 1 启动白名单
     *                0 取消白名单
     */
    public void updateIsWhite(String groupId, int isWhite);

    /**
     * 机器人变更
     *
     * @param groupId
     * @param robotID
     */
    void robotChange(String groupId, String robotID);

    /**
     * 更新群昵称
     *
     * @param groupId
     * @param memberID
     * @param nickName
     */
    void updateNickName(String groupId, String memberID, String nickName);
}
