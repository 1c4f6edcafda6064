/*
 * Holds one friend or group application as public fields with plain getters and setters. No method
 * checks or links the fields, so they can be set and read in any order. The int fields type,
 * status and isRead are meant to take the constants declared beside each of them, and Serializable
 * lets an instance pass through Java serialization.
 */
package com.eldanix.base.bean;

import java.io.Serializable;

public class QDApply implements Serializable {

    public String id;
    public String targetId;
    public String name;
    public String validation;
    /**
     * The setter takes any int, and a new instance starts at 0, which equals TYPE_FRIEND.
     */
    public int type;

    public static final int TYPE_FRIEND = 0;
    public static final int TYPE_GROUP = 1;

    /**
     * The default of 0 matches STATUS_NORMAL, so a fresh record counts as neither agreed, refused
     * nor blocked until setStatus is called.
     */
    public int status;

    public static final int STATUS_AGREE = 1;
    public static final int STATUS_REFUSE = 2;
    public static final int STATUS_BLOCK = 3;
    public static final int STATUS_NORMAL = 0;

    /**
     * Starts at 0, which is the UNREAD value.
     */
    public int isRead;

    public static final int UNREAD = 0;
    public static final int READ = 1;

    public long createTime;
    public String extData;

    public long getCreateTime() {
        return createTime;
    }

    public String getExtData() {
        return extData;
    }

    public String getId() {
        return id;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getType() {
        return type;
    }

    public String getValidation() {
        return validation;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }
}
