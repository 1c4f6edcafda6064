/*
 * Contact-list entry that can stand for a company, a department, a user, a friend, a group, a
 * fixed item or a title row, told apart by the type code. It moves between Android components as a
 * Parcelable. The ID_FOR_ strings are fixed id values kept apart from the numeric type codes.
 * writeToParcel and the Parcel constructor handle the same fourteen fields in one shared order,
 * which differs from the order the fields are declared in.
 */
package com.qd.teamwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class QDContact implements Parcelable {

    /**
     * Codes for type, each distinct, covering 0 to 14. TYPE_OF_DEPT is 7 even though it is
     * declared between 2 and 3, so go by the values, not by the declaration order.
     */
    public static final int TYPE_OF_COMPANY = 0;
    public static final int TYPE_OF_COMPANY_NAME =1;
    public static final int TYPE_OF_SELF_DEPT = 2;
    public static final int TYPE_OF_DEPT = 7;
    public static final int TYPE_OF_SPACE = 3;
    public static final int TYPE_OF_TITLE = 4;
    public static final int TYPE_OF_USER = 5;
    public static final int TYPE_OF_FIXED_ITEM = 6;
    public static final int TYPE_OF_SELECT_COMPANY = 8;
    public static final int TYPE_OF_SELECT_FRIEND = 9;
    public static final int TYPE_OF_FRIEND = 10;
    public static final int TYPE_OF_SELECT_GROUP = 11;
    public static final int TYPE_OF_SELF = 12;
    public static final int TYPE_OF_SELECT_GROUP_MEMBER = 13;
    public static final int TYPE_OF_GROUP = 14;

    /**
     * String constants for the id field rather than numeric codes, so they are compared as text.
     */
    public static final String ID_FOR_FRIEND_LABEL = "friendLabel";
    public static final String ID_FOR_GROUPS = "groups";
    public static final String ID_FOR_APPLY = "apply";
    public static final String ID_FOR_SERVICE_LABEL = "serviceLabel";


    public String id;
    public String icon;
    public String name;
    public String path;
    public String nickName;
    public String deptInfo;
    public String secLevelInfo;
    public String email;
    public String nameSp;
    public String mobile;
    public int sort;
    public int count;
    public int type;
    public int permission;

    /**
     * Leaves every field null or 0, so an unset type reads as TYPE_OF_COMPANY.
     */
    public QDContact() {
    }

    public int getCount() {
        return count;
    }

    public String getDeptInfo() {
        return deptInfo;
    }

    public String getEmail() {
        return email;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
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

    public String getPath() {
        return path;
    }

    public int getPermission() {
        return permission;
    }

    public String getSecLevelInfo() {
        return secLevelInfo;
    }

    public int getSort() {
        return sort;
    }

    public int getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDeptInfo(String deptInfo) {
        this.deptInfo = deptInfo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setPath(String path) {
        this.path = path;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setSecLevelInfo(String secLevelInfo) {
        this.secLevelInfo = secLevelInfo;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Here count and type come right after path, not in declaration order. The Parcel constructor
     * mirrors this exact sequence, so changing either side alone shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeInt(this.count);
        dest.writeInt(this.type);
        dest.writeString(this.nickName);
        dest.writeString(this.deptInfo);
        dest.writeString(this.secLevelInfo);
        dest.writeString(this.email);
        dest.writeString(this.nameSp);
        dest.writeInt(this.sort);
        dest.writeString(this.mobile);
        dest.writeInt(this.permission);
    }

    /**
     * Mirror of writeToParcel: string and int reads must alternate exactly as they were written,
     * so the fifth value read is count and the sixth is type.
     */
    public QDContact(Parcel in) {
        this.id = in.readString();
        this.icon = in.readString();
        this.name = in.readString();
        this.path = in.readString();
        this.count = in.readInt();
        this.type = in.readInt();
        this.nickName = in.readString();
        this.deptInfo = in.readString();
        this.secLevelInfo = in.readString();
        this.email = in.readString();
        this.nameSp = in.readString();
        this.sort = in.readInt();
        this.mobile = in.readString();
        this.permission = in.readInt();
    }

    /**
     * Lets Android rebuild QDContact objects and arrays from a Parcel; the platform finds it by
     * the field name CREATOR.
     */
    public static final Creator<QDContact> CREATOR = new Creator<QDContact>() {
        @Override
        public QDContact createFromParcel(Parcel source) {
            return new QDContact(source);
        }

        @Override
        public QDContact[] newArray(int size) {
            return new QDContact[size];
        }
    };
}
