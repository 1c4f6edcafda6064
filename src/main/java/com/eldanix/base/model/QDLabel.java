/*
 * Holds one label record that Gson fills from JSON and that can be written to and rebuilt from an
 * Android Parcel. writeToParcel and the Parcel constructor move the five fields in the same fixed
 * order, and CREATOR builds instances through that constructor.
 */
package com.eldanix.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QDLabel implements Parcelable{
    public String title;
    /**
     * Only createUid and createTime are renamed, from create_uid and create_time; the other keys
     * match the field names.
     */
    @SerializedName("create_uid")
    public String createUid;
    public String gid;
    @SerializedName("create_time")
    public long createTime;
    public int total;

    public long getCreateTime() {
        return createTime;
    }

    public String getCreateUid() {
        return createUid;
    }

    public String getGid() {
        return gid;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order title, createUid, gid, createTime, total must match the reads in the Parcel
     * constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.createUid);
        dest.writeString(this.gid);
        dest.writeLong(this.createTime);
        dest.writeInt(this.total);
    }

    public QDLabel() {
    }

    public QDLabel(Parcel in) {
        this.title = in.readString();
        this.createUid = in.readString();
        this.gid = in.readString();
        this.createTime = in.readLong();
        this.total = in.readInt();
    }

    /**
     * newArray returns an array of nulls; createFromParcel does the reading.
     */
    public static final Parcelable.Creator<QDLabel> CREATOR = new Parcelable.Creator<QDLabel>() {
        @Override
        public QDLabel createFromParcel(Parcel source) {
            return new QDLabel(source);
        }

        @Override
        public QDLabel[] newArray(int size) {
            return new QDLabel[size];
        }
    };
}
