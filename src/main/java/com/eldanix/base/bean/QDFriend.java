/*
 * Represents one friend or contact entry filled from JSON, where most Java names differ from their
 * keys: avatar feeds icon, gid feeds account, dept_fullname feeds depInfo, py_first feeds nameSp,
 * intro feeds note and no_disturbing_style feeds disturbStyle. Each getter and setter reads or
 * writes one field directly with no checks.
 */
package com.eldanix.base.bean;

import com.google.gson.annotations.SerializedName;

public class QDFriend {

    /**
     * name and nickName are separate fields, and nothing here falls back from one to the other.
     */
    public String name;

    @SerializedName(value = "avatar")
    public String icon;
    public String mobile;
    /**
     * Filled from the gid key, not from any account key, so code that looks entries up by gid must
     * read this field.
     */
    @SerializedName(value = "gid")
    public String account;
    @SerializedName(value = "org_id")
    public String orgId;
    @SerializedName(value = "dept_fullname")
    public String depInfo;
    /**
     * Filled from py_first. The class stores it as given and never derives it from name.
     */
    @SerializedName(value = "py_first")
    public String nameSp;
    public String email;
    @SerializedName(value = "intro")
    public String note;
    @SerializedName(value = "nickname")
    public String nickName;

    /**
     * isTop and disturbStyle are ints that stay 0 when their keys are absent.
     */
    @SerializedName(value = "is_top")
    public int isTop;

    @SerializedName(value = "no_disturbing_style")
    public int disturbStyle;

    /**
     * grade, level and isBlack have no annotation, so their JSON keys are exactly grade, level and
     * isBlack, camelCase included. Absent keys leave them at 0.
     */
    public int grade;

    public int level;

    public int isBlack;

    /**
     * extData and extData1 carry no annotation and are kept as opaque strings, and this class
     * never reads their contents.
     */
    public String extData;
    public String extData1;

    public String getAccount() {
        return account;
    }

    public String getDepInfo() {
        return depInfo;
    }

    public int getDisturbStyle() {
        return disturbStyle;
    }

    public String getEmail() {
        return email;
    }

    public String getExtData() {
        return extData;
    }

    public String getExtData1() {
        return extData1;
    }

    public int getGrade() {
        return grade;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsBlack() {
        return isBlack;
    }

    public int getIsTop() {
        return isTop;
    }

    public int getLevel() {
        return level;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getNameSp() {
        return nameSp;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNote() {
        return note;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDepInfo(String depInfo) {
        this.depInfo = depInfo;
    }

    public void setDisturbStyle(int disturbStyle) {
        this.disturbStyle = disturbStyle;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setExtData1(String extData1) {
        this.extData1 = extData1;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsBlack(int isBlack) {
        this.isBlack = isBlack;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameSp(String nameSp) {
        this.nameSp = nameSp;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
