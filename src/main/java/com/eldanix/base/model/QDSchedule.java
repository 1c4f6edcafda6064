/*
 * Models one calendar schedule entry received as JSON, with Gson's SerializedName mapping
 * snake_case keys onto camelCase fields; keys without the annotation must match the field name
 * exactly. The entry links to its creator and receivers through the nested Bean type, and each
 * Bean carries its own confirmation flag and time. Both classes implement Serializable, so every
 * object held in their fields must be Serializable too, or Java serialization fails with
 * NotSerializableException. Getters and setters do nothing beyond reading and assigning the public
 * fields.
 */
package com.eldanix.base.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or removing
 * fields changes it, and previously serialized copies then fail to load.
 */
public class QDSchedule implements Serializable {

    public String id;
    public String name;
    public String intro;
    @SerializedName("is_public")
    public int isPublic;
    @SerializedName("is_confirm")
    public int isConfirm;
    public int status;
    /**
     * begin_time and end_time are stored as received longs, with no conversion or ordering check
     * between them.
     */
    @SerializedName("begin_time")
    public long beginTime;
    @SerializedName("end_time")
    public long endTime;
    public String location;
    @SerializedName("is_fullday")
    public int isFullday;
    @SerializedName("is_remind")
    public int isRemind;
    @SerializedName("remind_data")
    public List<Integer> remindData;
    @SerializedName("is_repeat")
    public int isRepeat;
    @SerializedName("repeat_type")
    public String repeatType;
    @SerializedName("repeat_interval")
    public int repeatInterval;
    @SerializedName("repeat_end_type")
    public int repeatEndType;
    @SerializedName("repeat_end_value")
    public int repeatEndValue;
    /**
     * Creator uses the same Bean type as the receivers in recv.
     */
    public Bean creator;
    @SerializedName("create_time")
    public long createTime;
    /**
     * With an unspecified element type Gson fills this list with its own generic values, maps for
     * JSON objects and Double for numbers; repeatRemoveData behaves the same.
     */
    public List<?> attachs;
    @SerializedName("repeat_remove_data")
    public List<?> repeatRemoveData;
    /**
     * Receivers of the schedule, each with a personal confirmation state; null when the key is
     * absent.
     */
    public List<Bean> recv;

    // 日程创建人或接收人
    public static class Bean implements Serializable {

        public String id;
        public String name;
        public String avatar;
        /**
         * Per-person confirmation, separate from the schedule-level isConfirm, although both read
         * the JSON key is_confirm.
         */
        @SerializedName("is_confirm")
        public int isConfirm;
        /**
         * Kept as the long the server sends; stays 0 when the key is absent.
         */
        @SerializedName("confirm_time")
        public long confirmTime;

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

        public int getIsConfirm() {
            return isConfirm;
        }

        public void setIsConfirm(int isConfirm) {
            this.isConfirm = isConfirm;
        }

        public long getConfirmTime() {
            return confirmTime;
        }

        public void setConfirmTime(long confirmTime) {
            this.confirmTime = confirmTime;
        }
    }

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

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public int getIsConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(int isConfirm) {
        this.isConfirm = isConfirm;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getIsFullday() {
        return isFullday;
    }

    public void setIsFullday(int isFullday) {
        this.isFullday = isFullday;
    }

    public int getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(int isRemind) {
        this.isRemind = isRemind;
    }

    public List<Integer> getRemindData() {
        return remindData;
    }

    public void setRemindData(List<Integer> remindData) {
        this.remindData = remindData;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public int getRepeatEndType() {
        return repeatEndType;
    }

    public void setRepeatEndType(int repeatEndType) {
        this.repeatEndType = repeatEndType;
    }

    public int getRepeatEndValue() {
        return repeatEndValue;
    }

    public void setRepeatEndValue(int repeatEndValue) {
        this.repeatEndValue = repeatEndValue;
    }

    public Bean getCreator() {
        return creator;
    }

    public void setCreator(Bean creator) {
        this.creator = creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public List<?> getAttachs() {
        return attachs;
    }

    public void setAttachs(List<?> attachs) {
        this.attachs = attachs;
    }

    public List<?> getRepeatRemoveData() {
        return repeatRemoveData;
    }

    public void setRepeatRemoveData(List<?> repeatRemoveData) {
        this.repeatRemoveData = repeatRemoveData;
    }

    public List<Bean> getRecv() {
        return recv;
    }

    public void setRecv(List<Bean> recv) {
        this.recv = recv;
    }
}
