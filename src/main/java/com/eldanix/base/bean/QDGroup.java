/*
 * Carries one group's settings and counts as public fields with one getter and one setter each,
 * none of which check or derive anything. The group's own id comes from the gid key, while
 * targetType, targetInfo and targetId form a separate set read from the target_ keys. groupVer and
 * userVer are strings, so comparing them is left to callers. Most flags are ints that keep 0 when
 * Gson finds no key.
 */
package com.eldanix.base.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Group bean. It is Serializable, so field changes affect stored serialized copies. JSON keys are
 * snake_case via SerializedName.
 */
public class QDGroup implements Serializable {

    /**
     * The three target fields are set independently, and the setters do not keep them consistent
     * with each other.
     */
    @SerializedName(value = "target_type")
    public int targetType;

    @SerializedName(value = "target_info")
    public String targetInfo;

    @SerializedName(value = "target_id")
    public String targetId;

    @SerializedName(value = "is_public")
    public int isPublic;

    @SerializedName(value = "invite_type")
    public int inviteType;

    public String owner;

    /**
     * id is read from gid, not from an id key, so hand-built JSON must use gid.
     */
    @SerializedName(value = "gid")
    public String id;

    /**
     * flag has no annotation and no constants here, so its key is flag and callers set its values.
     */
    public int flag;

    public String name;

    public String description;

    /**
     * A long from create_time, and a missing key leaves it at 0.
     */
    @SerializedName(value = "create_time")
    public long createTime;

    @SerializedName(value = "is_need_confirm")
    public int isNeedConfirm;

    /**
     * icon is filled from the avatar key.
     */
    @SerializedName(value = "avatar")
    public String icon;

    /**
     * Version stamps are strings, so ordering them with compareTo follows text order, where "10"
     * sorts before "9".
     */
    @SerializedName(value = "group_ver")
    public String groupVer;

    @SerializedName(value = "user_ver")
    public String userVer;

    /**
     * Nothing here keeps userCount at or below userLimit. Both start at 0, and each setter takes
     * any int.
     */
    @SerializedName(value = "user_limit")
    public int userLimit;

    @SerializedName(value = "is_request")
    public int isRequest;

    @SerializedName(value = "is_white")
    public int isWhite;

    /**
     * isRequest, isWhite and isMute are int flags, not booleans, so any value a caller or the JSON
     * gives is kept as is.
     */
    @SerializedName(value = "is_mute")
    public int isMute;

    @SerializedName(value = "user_count")
    public int userCount;

    /**
     * extData and extData1 are unannotated strings that are stored and returned unchanged.
     */
    public String extData;

    public String extData1;

    /**
     * type has no annotation and is separate from targetType, so Gson reads it from a plain type
     * key.
     */
    public int type;

    @SerializedName(value = "blocks_count")
    public int blocksCount;

    /**
     * nameSp is filled from py_first and is never derived from name here.
     */
    @SerializedName(value = "py_first")
    public String nameSp;

    /**
     * status is an unannotated int with no constants declared here.
     */
    public int status;

    /**
     * It is unannotated, so Gson matches the camelCase key isShowName, unlike the snake_case keys
     * around it.
     */
    public int isShowName;

    /**
     * The key enable_imrobot feeds isRobot, so getIsRobot and setIsRobot work on that value.
     */
    @SerializedName(value = "enable_imrobot")
    public int isRobot;

    public int getBlocksCount() {
        return blocksCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public String getExtData() {
        return extData;
    }

    public String getExtData1() {
        return extData1;
    }

    public int getFlag() {
        return flag;
    }

    public String getGroupVer() {
        return groupVer;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public int getInviteType() {
        return inviteType;
    }

    public int getIsMute() {
        return isMute;
    }

    public int getIsNeedConfirm() {
        return isNeedConfirm;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public int getIsRequest() {
        return isRequest;
    }

    public int getIsRobot() {
        return isRobot;
    }

    public int getIsShowName() {
        return isShowName;
    }

    public int getIsWhite() {
        return isWhite;
    }

    public String getName() {
        return name;
    }

    public String getNameSp() {
        return nameSp;
    }

    public String getOwner() {
        return owner;
    }

    public int getStatus() {
        return status;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetInfo() {
        return targetInfo;
    }

    public int getTargetType() {
        return targetType;
    }

    public int getType() {
        return type;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getUserLimit() {
        return userLimit;
    }

    public String getUserVer() {
        return userVer;
    }

    public void setBlocksCount(int blocksCount) {
        this.blocksCount = blocksCount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setExtData1(String extData1) {
        this.extData1 = extData1;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setGroupVer(String groupVer) {
        this.groupVer = groupVer;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    public void setIsMute(int isMute) {
        this.isMute = isMute;
    }

    public void setIsNeedConfirm(int isNeedConfirm) {
        this.isNeedConfirm = isNeedConfirm;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public void setIsRequest(int isRequest) {
        this.isRequest = isRequest;
    }

    public void setIsRobot(int isRobot) {
        this.isRobot = isRobot;
    }

    public void setIsShowName(int isShowName) {
        this.isShowName = isShowName;
    }

    public void setIsWhite(int isWhite) {
        this.isWhite = isWhite;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameSp(String nameSp) {
        this.nameSp = nameSp;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetInfo(String targetInfo) {
        this.targetInfo = targetInfo;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setUserLimit(int userLimit) {
        this.userLimit = userLimit;
    }

    public void setUserVer(String userVer) {
        this.userVer = userVer;
    }
}
