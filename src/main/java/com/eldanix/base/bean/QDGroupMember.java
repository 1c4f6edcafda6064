/*
 * Holds one group member as a plain data bean that Gson can fill from JSON through the
 * SerializedName keys, and that Android can pass between components as a Parcelable. Lombok
 * generates accessors for every field except id, whose getter and setter are written by hand. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, because a
 * Parcel carries values by position and not by name.
 */
package com.eldanix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;
import com.google.gson.annotations.SerializedName;

public class QDGroupMember implements Parcelable {
    /**
     * Role codes run from 0 to 3. The role field is a plain int, and its Lombok setter does not
     * check the range.
     */
    public static final int ROLE_MEMBER = 0;
    public static final int ROLE_MANAGER = 1;
    public static final int ROLE_OWNER = 2;
    public static final int ROLE_ROBOT = 3;

    //群助手的id
    public static final String ID_FOR_ROBOT = "ID_FOR_ROBOT";

    public Long id;
    @Setter
    @Getter
    @SerializedName("gid")
    public String account;
    @Setter
    @Getter
    public String groupId;
    @Setter
    @Getter
    @SerializedName("py_first")
    public String nameSp;
    @Setter
    @Getter
    public String name;
    @Setter
    @Getter
    @SerializedName("avatar")
    public String icon;

    @Setter
    @Getter
    public int role;
    @Setter
    @Getter
    @SerializedName("nickname")
    public String nickName;

    @Setter
    @Getter
    @SerializedName("mute_expire")
    public int isMute;
    @Setter
    @Getter
    public String extData;

    public QDGroupMember() {
    }

    public QDGroupMember(Parcel in) {
        // A leading byte records whether id was present, because a Long can be null but readLong
        // cannot return null. Any non-zero byte is read as present.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        account = in.readString();
        nameSp = in.readString();
        name = in.readString();
        icon = in.readString();
        // groupId is parcelled fifth, after icon, rather than in declaration order, so it must
        // keep this slot on both the read and write sides.
        groupId = in.readString();
        role = in.readInt();
        nickName = in.readString();
        isMute = in.readInt();
        extData = in.readString();
    }


    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(account);
        dest.writeString(nameSp);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(groupId);
        dest.writeInt(role);
        dest.writeString(nickName);
        dest.writeInt(isMute);
        dest.writeString(extData);
    }

    public static final Creator<QDGroupMember> CREATOR = new Creator<QDGroupMember>() {
        @Override
        public QDGroupMember createFromParcel(Parcel in) {
            return new QDGroupMember(in);
        }

        @Override
        public QDGroupMember[] newArray(int size) {
            return new QDGroupMember[size];
        }
    };
}
