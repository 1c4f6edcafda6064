/*
 * Gson fills this holder from a JSON object with the keys group, punch and state. group binds to a
 * QDAttendance, punch to a list of PunchBean records and state to a list of StateBean records.
 * Gson writes the public fields directly by reflection, so parsing never calls the getters and
 * setters; they exist only for callers. Both nested types map snake_case JSON keys onto camelCase
 * fields through SerializedName. Nothing here derives or checks a value: each field holds what the
 * JSON carried, and an absent key leaves it null or zero.
 */
package com.qd.teamwork.entity;

import com.eldanix.base.bean.QDAttendance;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class QDPunchRecordEntity {

    /**
     * group, punch and state have no SerializedName, so their JSON keys must match these field
     * names exactly. A missing key leaves the field null, so check punch and state for null before
     * iterating them.
     */
    public QDAttendance group;
    public List<PunchBean> punch;
    public List<StateBean> state;

    public QDAttendance getGroup() {
        return group;
    }

    public List<PunchBean> getPunch() {
        return punch;
    }

    public List<StateBean> getState() {
        return state;
    }

    public void setGroup(QDAttendance group) {
        this.group = group;
    }

    public void setPunch(List<PunchBean> punch) {
        this.punch = punch;
    }

    public void setState(List<StateBean> state) {
        this.state = state;
    }

    /**
     * One punch entry. It is a static nested class, so Gson can build it without an enclosing
     * QDPunchRecordEntity. It declares no constructor, so the implicit no-argument one is used.
     */
    public static class PunchBean {
        /**
         * The String fields such as groupId also accept a JSON number, which Gson reads as its
         * text.
         */
        @SerializedName("group_id")
        public String groupId;
        public String id;
        /**
         * kq_dt is kept as the raw string; no date parsing happens here.
         */
        @SerializedName("kq_dt")
        public String kqDt;
        /**
         * A primitive int, so a missing or JSON-null kq_minute leaves 0, which reads the same as
         * an explicit 0.
         */
        @SerializedName("kq_minute")
        public int kqMinute;
        @SerializedName("kq_status")
        public int kqStatus;
        /**
         * kq_time is a long, so values beyond 2147483647 parse where an int field would fail.
         */
        @SerializedName("kq_time")
        public long kqTime;
        @SerializedName("kq_type")
        public int kqType;
        public String note;
        /**
         * punch_data is stored as an unparsed string; decoding any nested content is left to the
         * caller.
         */
        @SerializedName("punch_data")
        public String punchData;
        @SerializedName("punch_type")
        public String punchType;
        /**
         * A missing rule_index defaults to 0, the same as an explicit 0.
         */
        @SerializedName("rule_index")
        public int ruleIndex;
        @SerializedName("shift_id")
        public String shiftId;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("user_name")
        public String userName;

        public String getGroupId() {
            return groupId;
        }

        public String getId() {
            return id;
        }

        public String getKqDt() {
            return kqDt;
        }

        public int getKqMinute() {
            return kqMinute;
        }

        public int getKqStatus() {
            return kqStatus;
        }

        public long getKqTime() {
            return kqTime;
        }

        public int getKqType() {
            return kqType;
        }

        public String getNote() {
            return note;
        }

        public String getPunchData() {
            return punchData;
        }

        public String getPunchType() {
            return punchType;
        }

        public int getRuleIndex() {
            return ruleIndex;
        }

        public String getShiftId() {
            return shiftId;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setKqDt(String kqDt) {
            this.kqDt = kqDt;
        }

        public void setKqMinute(int kqMinute) {
            this.kqMinute = kqMinute;
        }

        public void setKqStatus(int kqStatus) {
            this.kqStatus = kqStatus;
        }

        public void setKqTime(long kqTime) {
            this.kqTime = kqTime;
        }

        public void setKqType(int kqType) {
            this.kqType = kqType;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setPunchData(String punchData) {
            this.punchData = punchData;
        }

        public void setPunchType(String punchType) {
            this.punchType = punchType;
        }

        public void setRuleIndex(int ruleIndex) {
            this.ruleIndex = ruleIndex;
        }

        public void setShiftId(String shiftId) {
            this.shiftId = shiftId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * Summary entry bound from each element of state. It repeats the group_id, id, kq_dt, note,
     * user_id and user_name keys of PunchBean, and its remaining fields are int counters.
     */
    public static class StateBean {
        @SerializedName("group_id")
        public String groupId;
        public String id;
        @SerializedName("kq_dt")
        public String kqDt;
        public String note;
        /**
         * Every int counter in this class is 0 when its key is absent. A JSON value outside the
         * int range makes Gson fail the whole parse rather than truncate it.
         */
        @SerializedName("total_punch_count")
        public int totalPunchCount;
        @SerializedName("total_work_minute")
        public int totalWorkMinute;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("user_name")
        public String userName;
        /**
         * The val_* fields bind one-to-one to the val_* keys. Nothing here sums them or compares
         * them with totalPunchCount.
         */
        @SerializedName("val_away")
        public int valAway;
        @SerializedName("val_early")
        public int valEarly;
        @SerializedName("val_lack")
        public int valLack;
        @SerializedName("val_late")
        public int valLate;
        @SerializedName("val_normal")
        public int valNormal;
        @SerializedName("val_swap")
        public int valSwap;
        @SerializedName("val_year")
        public int valYear;
        /**
         * work_minute is bound separately from total_work_minute; neither is computed from the
         * other.
         */
        @SerializedName("work_minute")
        public int workMinute;

        public String getGroupId() {
            return groupId;
        }

        public String getId() {
            return id;
        }

        public String getKqDt() {
            return kqDt;
        }

        public String getNote() {
            return note;
        }

        public int getTotalPunchCount() {
            return totalPunchCount;
        }

        public int getTotalWorkMinute() {
            return totalWorkMinute;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public int getValAway() {
            return valAway;
        }

        public int getValEarly() {
            return valEarly;
        }

        public int getValLack() {
            return valLack;
        }

        public int getValLate() {
            return valLate;
        }

        public int getValNormal() {
            return valNormal;
        }

        public int getValSwap() {
            return valSwap;
        }

        public int getValYear() {
            return valYear;
        }

        public int getWorkMinute() {
            return workMinute;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setKqDt(String kqDt) {
            this.kqDt = kqDt;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setTotalPunchCount(int totalPunchCount) {
            this.totalPunchCount = totalPunchCount;
        }

        public void setTotalWorkMinute(int totalWorkMinute) {
            this.totalWorkMinute = totalWorkMinute;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setValAway(int valAway) {
            this.valAway = valAway;
        }

        public void setValEarly(int valEarly) {
            this.valEarly = valEarly;
        }

        public void setValLack(int valLack) {
            this.valLack = valLack;
        }

        public void setValLate(int valLate) {
            this.valLate = valLate;
        }

        public void setValNormal(int valNormal) {
            this.valNormal = valNormal;
        }

        public void setValSwap(int valSwap) {
            this.valSwap = valSwap;
        }

        public void setValYear(int valYear) {
            this.valYear = valYear;
        }

        public void setWorkMinute(int workMinute) {
            this.workMinute = workMinute;
        }
    }
}
