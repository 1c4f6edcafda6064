/*
 * Holds one group robot and carries it between screens through an Android Parcel. The Parcel
 * constructor reads id, name, avatar, intro and type in exactly the order writeToParcel writes
 * them. CREATOR is the hook the framework uses to rebuild single instances and arrays from a
 * parcel.
 */
package com.qd.teamwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group robot. In the robot list type also marks the rows: 0 not added, 1 added, 2 a section
 * title, 3 a gap. Parcelable, so the list goes to the member list screen.
 */
public class QDRobotEntity implements Parcelable {

    public String id;
    public String name;
    public String avatar;
    public String intro;
    public int type;

    public QDRobotEntity() {
    }

    /**
     * Must read fields in the same order writeToParcel writes them; adding or reordering a field
     * on one side only shifts every later value, so a string would land in the wrong field or the
     * int read would fail.
     */
    public QDRobotEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
        intro = in.readString();
        type = in.readInt();
    }

    public static final Creator<QDRobotEntity> CREATOR = new Creator<QDRobotEntity>() {
        @Override
        public QDRobotEntity createFromParcel(Parcel in) {
            return new QDRobotEntity(in);
        }

        @Override
        public QDRobotEntity[] newArray(int size) {
            return new QDRobotEntity[size];
        }
    };

    /**
     * No file descriptors are written into the parcel, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(intro);
        dest.writeInt(type);
    }

    public String getId() {
        return id;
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

    public String getIntro() {
        return intro;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
