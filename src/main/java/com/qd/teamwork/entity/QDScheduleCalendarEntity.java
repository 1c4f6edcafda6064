/*
 * Gson maps calendar JSON onto these public fields, with @SerializedName binding the snake_case
 * keys create_uid, create_time, is_public and is_default to camelCase fields; each element of
 * users becomes a UserBean.
 */
package com.qd.teamwork.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A schedule calendar: colour string, public and default flags, creator and members with their
 * permission type.
 */
public class QDScheduleCalendarEntity {

    public String gid;
    public String name;
    public String color;
    public String intro;
    @SerializedName("create_uid")
    public String createId;
    @SerializedName("create_time")
    public long createTime;
    /**
     * The public and default flags are kept as ints rather than booleans, so callers compare them
     * against a number instead of testing true or false.
     */
    @SerializedName("is_public")
    public int isPublic;
    @SerializedName("is_default")
    public int isDefault;
    public List<UserBean> users;

    public String getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getIntro() {
        return intro;
    }

    public String getCreateId() {
        return createId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public List<UserBean> getUsers() {
        return users;
    }

    /**
     * Filled by Gson from each element of users; its fields map by their own names, with no
     * renamed keys.
     */
    public static class UserBean {
        public String id;
        public String name;
        public String avatar;
        public int type;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getType() {
            return type;
        }
    }
}
