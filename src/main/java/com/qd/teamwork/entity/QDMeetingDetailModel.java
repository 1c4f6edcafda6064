/*
 * Gson maps the meeting JSON onto these fields: the times and the mobile URL come from snake_case
 * keys, and the rest by field name. The creator and each member are nested objects.
 */
package com.qd.teamwork.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A meeting as read.html returns it: times in seconds, the mobile join URL, the creator and the
 * members.
 */
public class QDMeetingDetailModel {

    public String title;
    public String content;
    /**
     * start_time and end_time are read as longs as they are, with no unit conversion.
     */
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("end_time")
    public long endTime;
    @SerializedName("mobile_url")
    public String mobileUrl;
    public CreatorBean creator;
    public List<UserBean> users;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public CreatorBean getCreator() {
        return creator;
    }

    public List<UserBean> getUsers() {
        return users;
    }

    /**
     * Only the id has a getter; the name is reachable through the public field.
     */
    public static class CreatorBean {
        public String id;
        public String name;

        public String getId() {
            return id;
        }
    }

    /**
     * Has no getters; callers read the public fields directly.
     */
    public static class UserBean {
        public String id;
        public String name;
        public String avatar;
    }
}
