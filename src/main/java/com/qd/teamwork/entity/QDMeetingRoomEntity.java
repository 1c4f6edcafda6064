/*
 * Gson-mapped meeting room: its id, name, address, intro, capacity and opening hours, plus
 * attached files given by url and the meetings booked in it. Room and meeting times stay as the
 * raw strings from the JSON, so any parsing or comparing is left to callers. JSON keys in
 * snake_case are mapped onto camelCase fields through @SerializedName.
 */
package com.qd.teamwork.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable so instances can be written with Java serialization. The nested Meeting and Attach
 * types implement it too, because every object reached from a serialized one must.
 */
public class QDMeetingRoomEntity implements Serializable{

    public String id;
    /**
     * Kept as text from "begin_time"; nothing here checks its format or that it comes before
     * endTime.
     */
    @SerializedName("begin_time")
    public String beginTime;
    @SerializedName("end_time")
    public String endTime;
    /**
     * From "max_num"; a missing key leaves it at 0.
     */
    @SerializedName("max_num")
    public int maxNum;
    public String address;
    public String name;
    public String intro;
    public List<Attach> attachs;
    public List<Meeting> meetings;

    public String getAddress() {
        return address;
    }

    public List<Attach> getAttachs() {
        return attachs;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public List<Meeting> getMeetings() {
        return meetings;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAttachs(List<Attach> attachs) {
        this.attachs = attachs;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setMeetings(List<Meeting> meetings) {
        this.meetings = meetings;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Booking inside this room. As a non-static inner class, each instance holds a reference to an
     * enclosing room, and Java serialization writes that reference as well.
     */
    public class Meeting implements Serializable{

        public String id;
        /**
         * The JSON key "user_count" lands in count.
         */
        @SerializedName("user_count")
        public int count;
        @SerializedName("begin_time")
        public String beginTime;
        @SerializedName("end_time")
        public String endTime;
        /**
         * From "create_uname".
         */
        @SerializedName("create_uname")
        public String createName;
        public String title;

        public String getBeginTime() {
            return beginTime;
        }

        public int getCount() {
            return count;
        }

        public String getCreateName() {
            return createName;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setCreateName(String createName) {
            this.createName = createName;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Attachment described only by its url.
     */
    public class Attach implements Serializable{

        public String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
