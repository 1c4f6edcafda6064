package com.qd.teamwork.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A meeting of the meeting list; times are in seconds. Serializable, so a created meeting goes back
 * to the list screen as a result extra.
 */
public class QDMeetingModel implements Serializable {

    public String id;
    public String title;
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("end_time")
    public long endTime;
    public CreatorBean creator;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public CreatorBean getCreator() {
        return creator;
    }

    /**
     * Must stay Serializable. Writing a QDMeetingModel also writes its creator, and a
     * non-serializable field makes that fail with NotSerializableException.
     */
    public static class CreatorBean implements Serializable {
        public String id;
        public String name;

        public String getName() {
            return name;
        }
    }
}
