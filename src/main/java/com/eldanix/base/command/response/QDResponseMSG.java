package com.eldanix.base.command.response;

import unnamed.JsonField;

/**
 * Message data; cid has no JsonField, so it binds by its own field name.
 */
public class QDResponseMSG {

    /**
     * Unlike msgId, msgNum and sendDate, this field has no JsonField annotation.
     */
    public String cid;
    @JsonField("msgid")
    public String msgId;
    @JsonField("msgnum")
    public long msgNum;
    @JsonField("senddate")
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
