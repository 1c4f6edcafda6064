package com.eldanix.base.command.response;

import com.google.gson.annotations.SerializedName;

/**
 * Message data; cid has no SerializedName, so it binds by its own field name.
 */
public class QDResponseMSG {

    /**
     * Unlike msgId, msgNum and sendDate, this field has no SerializedName annotation.
     */
    public String cid;
    @SerializedName("msgid")
    public String msgId;
    @SerializedName("msgnum")
    public long msgNum;
    @SerializedName("senddate")
    public long sendDate;

    public String getCid() {
        return cid;
    }

    public long getSendDate() {
        return sendDate;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgNum() {
        return msgNum;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setSendDate(long senddate) {
        this.sendDate = senddate;
    }

    public void setMsgId(String msgid) {
        this.msgId = msgid;
    }

    public void setMsgNum(long msgnum) {
        this.msgNum = msgnum;
    }
}
