/*
 * Carries one contact's profile, which Gson fills from JSON and Android passes between components
 * as a Parcelable. SerializedName annotations map several camel-case fields to the remote
 * lowercase or snake-case keys, while unannotated fields match keys by their own names. A Parcel
 * stores values by position only, so writeToParcel and the Parcel constructor must handle the same
 * fields in the same order and with the same types. CREATOR is the hook Android uses to rebuild
 * instances from a Parcel.
 */
package com.eldanix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息，数据保存在通讯录列表（联系人表）
 */

public class QDUser implements Parcelable {
    /**
     * No annotation, so Gson reads this field from the key id itself.
     */
    public String id;
    public String name; //姓名
    public String login; //用户登录ID
    public String avatar; // 头像
    public String phone; // 电话
    public String mobile; // 移动电话
    /**
     * SerializedName maps this field to the remote key shortnum; renaming the Java field keeps the
     * mapping only while the annotation stays.
     */
    @SerializedName("shortnum")
    public String shortNum; // 短号
    public String email; //电子邮件
    public String title;//职级
    /**
     * For an annotated field, Gson takes the JSON key from the annotation rather than the field
     * name, so the key rootnum fills rootNum.
     */
    @SerializedName("rootnum")
    public String rootNum; //集团所在州
    @SerializedName("py_first")
    public String firstSpell; // 姓名首字母拼音
    @SerializedName("py_full")
    public String fullSpell; //姓名全字母拼音
    public String sex; //性别
    public String birthday; // 生日
    @SerializedName("dept_id")
    public String deptId; //organization id
    /**
     * Mapped from seclevel_info, a key that differs from the field name in more than case, so a
     * rename of the annotation value would silently stop filling it.
     */
    @SerializedName("seclevel_info")
    public String secLevel; // 密级
    public String intro; //个人简介
    @SerializedName("dept_info")
    public String deptInfo; //单位信息
    @SerializedName("empcode")
    public String empCode; //用户编号
    @SerializedName("lastofftime")
    public String lastOffTime; //用户最后下线时间
    /**
     * An int read from JSON. If the key is missing, Gson leaves it at 0.
     */
    public int status; // 禁用状态(1:禁用，0:未禁用)
    /**
     * Not annotated, so Gson fills it only when the JSON has an index key. It is still carried
     * through the Parcel.
     */
    public int index; // 在列表中的index

    @SerializedName("extdata1")
    public String extData1; //扩展字段1
    @SerializedName("extdata2")
    public String extData2; //扩展字段2
    @SerializedName("extdata3")
    public String extData3; //扩展字段3
    @SerializedName("extdata4")
    public String extData4; //扩展字段4
    @SerializedName("extdata5")
    public String extData5; //扩展字段5

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptInfo() {
        return deptInfo;
    }

    public void setDeptInfo(String deptInfo) {
        this.deptInfo = deptInfo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmpCode() {
        return empCode;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public String getFirstSpell() {
        return firstSpell;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;
    }

    public String getFullSpell() {
        return fullSpell;
    }

    public void setFullSpell(String fullSpell) {
        this.fullSpell = fullSpell;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getLastOffTime() {
        return lastOffTime;
    }

    public void setLastOffTime(String lastOffTime) {
        this.lastOffTime = lastOffTime;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRootNum() {
        return rootNum;
    }

    public void setRootNum(String rootNum) {
        this.rootNum = rootNum;
    }

    public String getSecLevel() {
        return secLevel;
    }

    public void setSecLevel(String secLevel) {
        this.secLevel = secLevel;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getShortNum() {
        return shortNum;
    }

    public void setShortNum(String shortNum) {
        this.shortNum = shortNum;
    }

    public int getStatus() {
        return status;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtData1() {
        return extData1;
    }

    public void setExtData1(String extData1) {
        this.extData1 = extData1;
    }

    public String getExtData2() {
        return extData2;
    }

    public void setExtData2(String extData2) {
        this.extData2 = extData2;
    }

    public String getExtData3() {
        return extData3;
    }

    public void setExtData3(String extData3) {
        this.extData3 = extData3;
    }

    public String getExtData4() {
        return extData4;
    }

    public void setExtData4(String extData4) {
        this.extData4 = extData4;
    }

    public String getExtData5() {
        return extData5;
    }

    public void setExtData5(String extData5) {
        this.extData5 = extData5;
    }

    /**
     * Android looks up this static field by name to unparcel QDUser. newArray returns a
     * null-filled array of the requested size.
     */
    public static final Parcelable.Creator<QDUser> CREATOR = new Parcelable.Creator<QDUser>() {

        @Override
        public QDUser createFromParcel(Parcel in) {
            return new QDUser(in);
        }

        @Override
        public QDUser[] newArray(int size) {
            return new QDUser[size];
        }

    };

    /**
     * Returns 0 because nothing special such as a file descriptor is written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 27 values: 25 strings and two ints, with status after birthday and index after
     * lastOffTime; flags is ignored. A new field must be added at the same position here and in
     * QDUser(Parcel). For example, writing a new string before status without reading it at the
     * same spot makes the constructor read that string where it expects status's int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(login);
        dest.writeString(avatar);
        dest.writeString(phone);
        dest.writeString(mobile);
        dest.writeString(shortNum);
        dest.writeString(email);
        dest.writeString(title);
        dest.writeString(rootNum);
        dest.writeString(firstSpell);
        dest.writeString(fullSpell);
        dest.writeString(sex);
        dest.writeString(birthday);
        // status goes in as an int, so the reader must call readInt at exactly this position.
        dest.writeInt(status);
        dest.writeString(deptId);
        dest.writeString(secLevel);
        dest.writeString(intro);
        dest.writeString(deptInfo);
        dest.writeString(empCode);
        dest.writeString(lastOffTime);
        dest.writeInt(index);
        dest.writeString(extData1);
        dest.writeString(extData2);
        dest.writeString(extData3);
        dest.writeString(extData4);
        dest.writeString(extData5);
    }

    /**
     * No-arg constructor. Gson can also build through it, leaving fields without a matching key
     * null or 0.
     */
    public QDUser() {

    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. readString returns null
     * where null was written, so null fields survive the round trip.
     */
    public QDUser(Parcel in) {
        id = in.readString();
        name = in.readString();
        login = in.readString();
        avatar = in.readString();
        phone = in.readString();
        mobile = in.readString();
        shortNum = in.readString();
        email = in.readString();
        title = in.readString();
        rootNum = in.readString();
        firstSpell = in.readString();
        fullSpell = in.readString();
        sex = in.readString();
        birthday = in.readString();
        status = in.readInt();
        deptId = in.readString();
        secLevel = in.readString();
        intro = in.readString();
        deptInfo = in.readString();
        empCode = in.readString();
        lastOffTime = in.readString();
        index = in.readInt();
        extData1 = in.readString();
        extData2 = in.readString();
        extData3 = in.readString();
        extData4 = in.readString();
        extData5 = in.readString();
    }
}
