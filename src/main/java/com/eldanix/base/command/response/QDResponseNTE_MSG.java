/*
 * Plain Gson data holder for one basic message: it carries the conversation id and type, the
 * message id, number and type, the send time, the sender's identity and platform, and the subject,
 * with public fields and matching getters and setters but no other logic.
 */
package com.eldanix.base.command.response;

import com.google.gson.annotations.SerializedName;

/**
 * 基本消息
 */
public class QDResponseNTE_MSG {

    /**
     * Plain message fields: each field keeps its own name in the JSON unless a SerializedName annotation
     * maps it from a lowercase key.
     */
    public String cdata;
    /**
     * cid and ctype carry no annotation, so Gson reads them from keys named exactly cid and ctype;
     * the same pair appears on QDResponseRCM.
     */
    public String cid;
    public int ctype;

    /**
     * JSON keys for this message are all lowercase, so each camelCase field carries the SerializedName
     * of its wire key.
     */
    @SerializedName("msgid")
    public String msgId;

    /**
     * msgNum and sendDate are long, so numbers beyond the int range still deserialize without
     * overflow; a missing key leaves them at 0.
     */
    @SerializedName("msgnum")
    public long msgNum;

    @SerializedName("msgtype")
    public String msgType;

    @SerializedName("senddate")
    public long sendDate;

    @SerializedName("senderid")
    public String senderId;

    @SerializedName("sendername")
    public String senderName;

    @SerializedName("senderplatform")
    public int senderPlatform;

    @SerializedName("senderssid")
    public String senderSsid;

    /**
     * subject has no annotation and is read from the key subject; when that key is absent it stays
     * null.
     */
    public String subject;

    public String getCdata() {
        return cdata;
    }

    public void setCdata(String cdata) {
        this.cdata = cdata;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * The setters take lowercase parameter names but assign the camelCase field directly, with no
     * checks, so a null or empty value is stored as given.
     */
    public void setMsgId(String msgid) {
        this.msgId = msgid;
    }

    public long getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(long msgnum) {
        this.msgNum = msgnum;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgtype) {
        this.msgType = msgtype;
    }

    public long getSendDate() {
        return sendDate;
    }

    public void setSendDate(long senddate) {
        this.sendDate = senddate;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderid) {
        this.senderId = senderid;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String sendername) {
        this.senderName = sendername;
    }

    public int getSenderPlatform() {
        return senderPlatform;
    }

    public void setSenderPlatform(int senderplatform) {
        this.senderPlatform = senderplatform;
    }

    public String getSenderSsid() {
        return senderSsid;
    }

    public void setSenderSsid(String senderssid) {
        this.senderSsid = senderssid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
