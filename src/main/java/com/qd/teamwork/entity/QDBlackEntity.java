package com.qd.teamwork.entity;

/**
 * A blocked user. time is when the block was set, in seconds; type 0 is the black list and 1 the
 * grey list.
 */
public class QDBlackEntity {

    public String id;
    public String name;
    public String avatar;
    /**
     * In seconds, not milliseconds.
     */
    public long time;
    /**
     * 0 is the black list and 1 the grey list. There is no setter, so it is set only through the
     * field.
     */
    public int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }
}
