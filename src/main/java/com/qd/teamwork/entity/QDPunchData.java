/*
 * Plain record for one attendance punch: punchTime as a long, time as text, the integer codes
 * lack, lateOrEarly, ruleIndex and type, and punchInfo as free text. It has no mapping
 * annotations, so any JSON it is built from must use these exact field names.
 */
package com.qd.teamwork.entity;

public class QDPunchData {

    public int lack;
    public int lateOrEarly;
    public String punchInfo;
    /**
     * Stored apart from time; nothing here keeps the two in step, so setting one leaves the other
     * unchanged.
     */
    public long punchTime;
    public int ruleIndex;
    public String time;
    public int type;

    public int getLack() {
        return lack;
    }

    public int getLateOrEarly() {
        return lateOrEarly;
    }

    public String getPunchInfo() {
        return punchInfo;
    }

    public long getPunchTime() {
        return punchTime;
    }

    public int getRuleIndex() {
        return ruleIndex;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void setLack(int lack) {
        this.lack = lack;
    }

    public void setLateOrEarly(int lateOrEarly) {
        this.lateOrEarly = lateOrEarly;
    }

    public void setPunchInfo(String punchInfo) {
        this.punchInfo = punchInfo;
    }

    public void setPunchTime(long punchTime) {
        this.punchTime = punchTime;
    }

    public void setRuleIndex(int ruleIndex) {
        this.ruleIndex = ruleIndex;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }
}
