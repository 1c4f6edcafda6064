package com.eldanix.base.command.response;

import unnamed.JsonField;

/**
 * Group message data bound through JsonField names such as "senddate" and "msgid".
 */
public class QDResponseGMSG {

    /**
     * The JSON key is "senddate", but the field is named createDate.
     */
    @JsonField("senddate")
    public long createDate;
    @JsonField("groupid")
    public String groupId;
    @JsonField("msgid")
    public String msgId;
    @JsonField("msgnum")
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
