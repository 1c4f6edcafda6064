/*
 * Maps one punch rule from JSON, with a plain getter and setter for every field. The setters store
 * values as given, without parsing the time strings or checking the ints. Unlike some sibling
 * beans, this class is neither Serializable nor Parcelable.
 */
package com.eldanix.base.bean;

import com.eldanix.base.http.QDJsonTextDeserializer;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * Holds one punch rule. Some fields carry SerializedName annotations, and the two info fields are also tagged
 * with QDJsonTextDeserializer through JsonAdapter.
 */
public class QDPunchRule {
    /**
     * punchId and status carry no SerializedName, so Gson matches them by their Java names under
     * whatever naming policy the Gson instance uses.
     */
    public String punchId;
    @SerializedName("rule_index")
    public int ruleIndex;
    public int status;
    /**
     * onTime and offTime stay strings, and no time parsing happens in this class.
     */
    @SerializedName("on_time")
    public String onTime;
    @SerializedName("off_time")
    public String offTime;
    /**
     * onLate, onLack, offEarly and offLack are plain ints, and this class gives no unit or range
     * for them.
     */
    @SerializedName("on_late")
    public int onLate;
    @SerializedName("on_lack")
    public int onLack;
    @SerializedName("off_early")
    public int offEarly;
    @SerializedName("off_lack")
    public int offLack;
    /**
     * onPunch and offPunch are longs that stay 0 when their keys are absent from the JSON, because
     * Gson leaves a missing field at its default.
     */
    @SerializedName("on_punch")
    public long onPunch;
    @SerializedName("off_punch")
    public long offPunch;
    /**
     * Declared as String but annotated with a custom deserializer class. Changing the field type
     * must stay consistent with what QDJsonTextDeserializer produces.
     */
    @SerializedName("on_punch_info")
    @JsonAdapter(QDJsonTextDeserializer.class)
    public String onPunchInfo;
    /**
     * This field uses the same adapter as onPunchInfo, so both info fields must change together if
     * that adapter's output type changes.
     */
    @SerializedName("off_punch_info")
    @JsonAdapter(QDJsonTextDeserializer.class)
    public String offPunchInfo;

    public String getPunchId() {
        return punchId;
    }

    public void setPunchId(String punchId) {
        this.punchId = punchId;
    }

    public int getRuleIndex() {
        return ruleIndex;
    }

    public void setRuleIndex(int ruleIndex) {
        this.ruleIndex = ruleIndex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOnTime() {
        return onTime;
    }

    public void setOnTime(String onTime) {
        this.onTime = onTime;
    }

    public String getOffTime() {
        return offTime;
    }

    public void setOffTime(String offTime) {
        this.offTime = offTime;
    }

    public int getOnLate() {
        return onLate;
    }

    public void setOnLate(int onLate) {
        this.onLate = onLate;
    }

    public int getOnLack() {
        return onLack;
    }

    public void setOnLack(int onLack) {
        this.onLack = onLack;
    }

    public int getOffEarly() {
        return offEarly;
    }

    public void setOffEarly(int offEarly) {
        this.offEarly = offEarly;
    }

    public int getOffLack() {
        return offLack;
    }

    public void setOffLack(int offLack) {
        this.offLack = offLack;
    }

    public long getOnPunch() {
        return onPunch;
    }

    public void setOnPunch(long onPunch) {
        this.onPunch = onPunch;
    }

    public long getOffPunch() {
        return offPunch;
    }

    public void setOffPunch(long offPunch) {
        this.offPunch = offPunch;
    }

    public String getOnPunchInfo() {
        return onPunchInfo;
    }

    /**
     * The setters bypass the JsonAdapter, which applies only while Gson reads or writes the field,
     * so a value set here is stored exactly as passed.
     */
    public void setOnPunchInfo(String onPunchInfo) {
        this.onPunchInfo = onPunchInfo;
    }

    public String getOffPunchInfo() {
        return offPunchInfo;
    }

    public void setOffPunchInfo(String offPunchInfo) {
        this.offPunchInfo = offPunchInfo;
    }
}
