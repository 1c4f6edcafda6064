/*
 * A plain mutable holder: every field has a getter and a setter and nothing is checked, so one
 * class serves every kind of result. Fields a kind does not use stay null for strings and 0 for
 * numbers.
 */
package com.qd.teamwork.entity;

/**
 * One row of the search results (user, group, message, app, department ...). type tells the kind;
 * count is the number of matching messages of a conversation; time is in milliseconds.
 */
public class QDSearchEntity {

    public String id;
    public String name;
    public String icon;
    public String subject;
    public String mobile;
    public String url;
    public String orgId;
    public int grade;
    /**
     * Compared as a plain int; no constants for the kinds are defined in this class.
     */
    public int type;
    /**
     * An int, so a count that was never set reads as 0, the same as no matching messages.
     */
    public int count;
    /**
     * Never set, it reads as 0, the epoch, rather than null; being in milliseconds it compares
     * directly with System.currentTimeMillis.
     */
    public long time;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
