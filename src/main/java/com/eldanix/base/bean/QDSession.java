/*
 * Holds one chat session as a mutable bean whose public fields also have plain getters and
 * setters, so callers may use either and both see the same value. The type field picks the session
 * kind from the TYPE_ constants. Because an int field starts at 0, a new session is TYPE_PERSON
 * until setType is called. The flags isMute, isTop and isAtSelf are ints, not booleans.
 */
package com.eldanix.base.bean;

/**
 * 用于存放聊天会话
 * 用于缓存SingleChat/GroupChat
 */
public class QDSession {


    /**
     * 会话ID,如果是会话类型是Single ,则是senderId
     */
    public String id;

    /**
     * 会话类型,默认Single
     */
    public int type;

    /**
     * 扩展数据
     */
    public String extData;


    /**
     * 扩展数据1
     */
    public String extData1;

    /**
     * 最新一条消息的类型
     */
    public String msgType;

    /**
     * 昵称或群名称
     */
    public String name;

    /**
     * 最近会话的senId
     */
    public String senderId;

    /**
     * 最近会话的发送者
     */
    public String senderName;

    /**
     * 消息内容
     */
    public String subject;

    /**
     * 时间
     */
    public long createTime;

    /**
     * 是否免打扰
     */
    public int isMute;

    /**
     * 未读消息数
     */
    public int point;

    /**
     * 是否置顶
     */
    public int isTop;

    /**
     * icon
     */
    public String icon;


    /**
     * 群管理的消息ID
     */
    public String msgId;

    /**
     * 是否@自己
     */
    public int isAtSelf;

    
    /**
     * Session kinds stored in type. They are fixed ints, so changing a number changes what any
     * existing type value means.
     */
    public static final int TYPE_PERSON = 0;
    public static final int TYPE_SELF = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_APP = 3;
    public static final int TYPE_SECRET = 4;
    public static final int TYPE_NEWS = 5;


    /**
     * On/off values for int switches: 1 is on and 0 is off. An int flag that is never set reads as
     * SWITCH_OFF.
     */
    public static final int SWITCH_ON = 1;

    public static final int SWITCH_OFF = 0;


    /**
     * A fixed id string. This class only declares it and never assigns it to id.
     */
    public static final String ID_FOR_APP = "idForApp";


    /**
     * Returns the raw long in createTime; the class applies no unit or conversion.
     */
    public long getCreateTime() {
        return this.createTime;
    }


    public String getExtData() {
        return this.extData;
    }


    public String getExtData1() {
        return this.extData1;
    }

    public String getIcon() {
        return this.icon;
    }


    public String getId() {
        return this.id;
    }


    public int getIsAtSelf() {
        return this.isAtSelf;
    }


    public int getIsMute() {
        return this.isMute;
    }


    public int getIsTop() {
        return this.isTop;
    }


    public String getMsgId() {
        return this.msgId;
    }


    public String getMsgType() {
        return this.msgType;
    }


    public String getName() {
        return this.name;
    }


    /**
     * Returns the unread count as stored; nothing here keeps it non-negative or in step with
     * messages.
     */
    public int getPoint() {
        return this.point;
    }


    public String getSenderId() {
        return this.senderId;
    }


    public String getSenderName() {
        return this.senderName;
    }


    public String getSubject() {
        return this.subject;
    }


    public int getType() {
        return this.type;
    }


    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    public void setExtData(String extData) {
        this.extData = extData;
    }


    public void setExtData1(String extData1) {
        this.extData1 = extData1;
    }


    public void setIcon(String icon) {
        this.icon = icon;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setIsAtSelf(int isAtSelf) {
        this.isAtSelf = isAtSelf;
    }


    public void setIsMute(int isMute) {
        this.isMute = isMute;
    }


    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }


    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }


    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setPoint(int point) {
        this.point = point;
    }


    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }


    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }


    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Accepts any int; nothing checks it against the TYPE_ constants.
     */
    public void setType(int type) {
        this.type = type;
    }
}
