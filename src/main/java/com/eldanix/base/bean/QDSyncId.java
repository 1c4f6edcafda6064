/*
 * Records one sync marker: syncId holds the value and groupId the key it belongs to, while type
 * chooses among the four TYPE_ constants. All fields are public and are mirrored by plain getters
 * and setters.
 */
package com.eldanix.base.bean;

/**
 * 同步ID
 * type = 0 : 群用户同步ID(groupID)
 * type = 1 : 表情同步ID(idToEmot)
 * type = 2 : 邮箱同步ID
 * type = 3 : App 同步ID(CirleID)
 */
public class QDSyncId {


    /**
     * Numeric row id, kept apart from the string syncId.
     */
    public long id; // id

    public String groupId; // 群ID

    public String syncId; // 同步ID

    public int type; // type

    public static final int TYPE_GROUP_USER = 0;
    public static final int TYPE_EMOTS = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_APP = 3;

    /**
     * Fixed key string. A new QDSyncId starts at type 0, which is TYPE_GROUP_USER, until setType
     * changes it.
     */
    public static final String ID_FOR_EMOTS = "ID_FOR_EMOTS";


    public String getGroupId() {
        return this.groupId;
    }


    public long getId() {
        return this.id;
    }


    public String getSyncId() {
        return this.syncId;
    }


    public int getType() {
        return this.type;
    }


    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }


    public void setId(long id) {
        this.id = id;
    }


    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }


    public void setType(int type) {
        this.type = type;
    }
}
