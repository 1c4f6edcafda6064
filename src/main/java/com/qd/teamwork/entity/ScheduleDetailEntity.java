/*
 * Full schedule record bound by Gson, carrying calendar details, creator, reminder and repeat
 * settings, attachments and users. It shares the keys all_day, calendar_id, color, start_time,
 * end_time, gid and subject with ScheduleEntity. Unlike that class, it keeps gid and subject under
 * those names instead of renaming them to id and title. Flags such as all_day, is_remind and
 * is_sync are ints, not booleans, so callers compare numbers. Attach and Users are static nested
 * classes, so Gson can build list elements without an outer instance.
 */
package com.qd.teamwork.entity;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ScheduleDetailEntity {

    /**
     * An int flag. Gson will not coerce a JSON boolean into it, so true or false in all_day fails
     * the parse.
     */
    @SerializedName("all_day")
    public int allDay;
    public String avatar;
    @SerializedName("calendar_color")
    public String calendarColor;
    @SerializedName("calendar_id")
    public String calendarId;
    @SerializedName("calendar_name")
    public String calendarName;
    public String color;
    /**
     * create_time and update_time are int, while start_time, end_time and repeat_end_time are
     * long. A create_time or update_time above 2147483647 fails the parse instead of wrapping.
     */
    @SerializedName("create_time")
    public int createTime;
    @SerializedName("create_uid")
    public String createUid;
    @SerializedName("create_uname")
    public String createUname;
    @SerializedName("end_time")
    public long endTime;
    public String gid;
    public String intro;
    /**
     * is_remind and is_sync are stored as received; nothing here restricts them to particular
     * values.
     */
    @SerializedName("is_remind")
    public int isRemind;
    @SerializedName("is_sync")
    public int isSync;
    /**
     * remind_time and remind_time_unit arrive as separate ints and this class never combines them,
     * so reading a reminder needs both fields.
     */
    @SerializedName("remind_time")
    public int remindTime;
    @SerializedName("remind_time_unit")
    public int remindTimeUnit;
    @SerializedName("repeat_end_time")
    public long repeatEndTime;
    @SerializedName("repeat_id")
    public String repeatId;
    /**
     * The repeat settings are separate ints plus the repeat_data list, stored as received; nothing
     * here expands them into occurrences.
     */
    @SerializedName("repeat_interval")
    public int repeatInterval;
    @SerializedName("repeat_rate")
    public int repeatRate;
    @SerializedName("repeat_type")
    public int repeatType;
    @SerializedName("start_time")
    public long startTime;
    public String subject;
    @SerializedName("system_id")
    public long systemId;
    @SerializedName("update_time")
    public int updateTime;
    /**
     * attach, repeat_data and users stay null rather than empty when their keys are absent, so
     * check for null before iterating.
     */
    public List<Attach> attach;
    /**
     * Holds boxed Integers, so a JSON null element becomes a null entry, and unboxing that entry
     * throws NullPointerException.
     */
    @SerializedName("repeat_data")
    public List<Integer> repeatData;
    public List<Users> users;

    public int getAllDay() {
        return allDay;
    }

    public List<Attach> getAttach() {
        return attach;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCalendarColor() {
        return calendarColor;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public String getColor() {
        return color;
    }

    public int getCreateTime() {
        return createTime;
    }

    public String getCreateUid() {
        return createUid;
    }

    public String getCreateUname() {
        return createUname;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getGid() {
        return gid;
    }

    public String getIntro() {
        return intro;
    }

    public int getIsRemind() {
        return isRemind;
    }

    public int getIsSync() {
        return isSync;
    }

    public int getRemindTime() {
        return remindTime;
    }

    public int getRemindTimeUnit() {
        return remindTimeUnit;
    }

    public List<Integer> getRepeatData() {
        return repeatData;
    }

    public long getRepeatEndTime() {
        return repeatEndTime;
    }

    public String getRepeatId() {
        return repeatId;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public int getRepeatRate() {
        return repeatRate;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSubject() {
        return subject;
    }

    public long getSystemId() {
        return systemId;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public List<Users> getUsers() {
        return users;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public void setAttach(List<Attach> attach) {
        this.attach = attach;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCalendarColor(String calendarColor) {
        this.calendarColor = calendarColor;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public void setCreateUname(String createUname) {
        this.createUname = createUname;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsRemind(int isRemind) {
        this.isRemind = isRemind;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public void setRemindTime(int remindTime) {
        this.remindTime = remindTime;
    }

    public void setRemindTimeUnit(int remindTimeUnit) {
        this.remindTimeUnit = remindTimeUnit;
    }

    public void setRepeatData(List<Integer> repeatData) {
        this.repeatData = repeatData;
    }

    public void setRepeatEndTime(long repeatEndTime) {
        this.repeatEndTime = repeatEndTime;
    }

    public void setRepeatId(String repeatId) {
        this.repeatId = repeatId;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public void setRepeatRate(int repeatRate) {
        this.repeatRate = repeatRate;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSystemId(long systemId) {
        this.systemId = systemId;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public void setUsers(List<Users> users) {
        this.users = users;
    }

    /**
     * One attachment, with name, size and url bound by field name; size is a long and is 0 when
     * missing.
     */
    public static class Attach {
        public String name;
        public long size;
        public String url;

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * One user entry. avatar binds by its own name, while user_id and user_name map through
     * SerializedName to the same keys that QDPunchRecordEntity uses.
     */
    public static class Users {
        public String avatar;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("user_name")
        public String userName;

        public String getAvatar() {
            return avatar;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
