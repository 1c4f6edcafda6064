/*
 * Holds one mail message as a mutable bean with public fields and matching getters and setters,
 * none of which validate or transform values. It implements Serializable, so Java default
 * serialization covers every field. Adding, removing or retyping a field changes the serialized
 * form, and data written before such a change may no longer read back.
 */
package com.eldanix.base.bean;

import java.io.Serializable;

public class QDMail implements Serializable {
    /**
     * Folder codes run from 0 to 4 for the type field. setType stores any int, so values outside
     * this range are kept as they are.
     */
    public static final int TYPE_OF_INBOX = 0;
    public static final int TYPE_OF_OUTBOX = 1;
    public static final int TYPE_OF_DRAFT = 2;
    public static final int TYPE_OF_DEL = 3;
    public static final int TYPE_OF_SENDING = 4;

    /**
     * All fourteen string fields default to null and only receive values through their setters or
     * direct assignment.
     */
    public String id, email, sender, senderAddress,
            title, content, previewContent, picInfo,
            attachInfo, extData1, extData2,
            receiveTo, receiveCc, attachName;
    /**
     * sendTime and size are longs whose units this class does not fix, and both default to 0.
     */
    public long sendTime;
    public long size;
    /**
     * readFlag, downloadFlag and attachFlag are ints rather than booleans, so any int can be
     * stored in them. attachFlag and attachCount are set separately, and nothing here keeps them
     * consistent with each other.
     */
    public int type, readFlag, downloadFlag, attachFlag, attachCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(String previewContent) {
        this.previewContent = previewContent;
    }

    public String getAttachInfo() {
        return attachInfo;
    }

    public void setAttachInfo(String attachInfo) {
        this.attachInfo = attachInfo;
    }

    public String getReceiveTo() {
        return receiveTo;
    }

    public void setReceiveTo(String receiveTo) {
        this.receiveTo = receiveTo;
    }

    public String getReceiveCc() {
        return receiveCc;
    }

    public void setReceiveCc(String receiveCc) {
        this.receiveCc = receiveCc;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPicInfo() {
        return picInfo;
    }

    public void setPicInfo(String picInfo) {
        this.picInfo = picInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public int getDownloadFlag() {
        return downloadFlag;
    }

    public void setDownloadFlag(int downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    public String getExtData1() {
        return extData1;
    }

    public void setExtData1(String extData1) {
        this.extData1 = extData1;
    }

    public String getExtData2() {
        return extData2;
    }

    public void setExtData2(String extData2) {
        this.extData2 = extData2;
    }

    public int getAttachFlag() {
        return attachFlag;
    }

    public void setAttachFlag(int attachFlag) {
        this.attachFlag = attachFlag;
    }

    public int getAttachCount() {
        return attachCount;
    }

    public void setAttachCount(int attachCount) {
        this.attachCount = attachCount;
    }

    /**
     * attachName has its own accessors, separate from attachInfo, and the class does not derive
     * one from the other.
     */
    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }
}
