/*
 * Holds one group message entry as public fields with getters and setters; Gson fills the fields
 * by reflection, so parsing does not go through the setters.
 */
package com.eldanix.base.command.response;

import com.google.gson.annotations.SerializedName;

/**
 * Group message data bound through SerializedName names such as "senddate" and "msgid".
 */
public class QDResponseGMSG {

    /**
     * Field and JSON key differ here (createDate vs senddate), so changing the annotation value
     * breaks parsing while renaming the field does not.
     */
    @SerializedName("senddate")
    public long createDate;
    @SerializedName("groupid")
    public String groupId;
    @SerializedName("msgid")
    public String msgId;
    @SerializedName("msgnum")
    public long msgNum;

    public long getCreateDate() {
        return createDate;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgNum() {
        return msgNum;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgNum(long msgNum) {
        this.msgNum = msgNum;
    }
}
