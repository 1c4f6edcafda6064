/*
 * Cloud-storage entry that may be a person, company, folder, file, picture, shared or recent file,
 * or a title row, and it carries upload and download state. It can move between Android components
 * as a Parcelable. The type field takes one of the TYPE_OF_ codes, and status takes one of the
 * STATUS_OF_ codes. writeToParcel and the Parcel constructor must stay in step: both handle the
 * same twenty fields in the same order with matching read and write kinds, because a Parcel stores
 * no field names.
 */
package com.qd.teamwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class QDCloud implements Parcelable {

    /**
     * Codes for type, each distinct, running from 0 to 8.
     */
    public static final int TYPE_OF_PERSON = 0;
    public static final int TYPE_OF_COMPANY = 1;
    public static final int TYPE_OF_FOLDER = 2;
    public static final int TYPE_OF_FILE = 3;
    public static final int TYPE_OF_CLOUD = 4;
    public static final int TYPE_OF_RECENT_FILE = 5;
    public static final int TYPE_OF_SHARE_FILE = 6;
    public static final int TYPE_OF_TITLE = 7;
    public static final int TYPE_OF_PIC = 8;
    /**
     * Codes for status: 0 to 2 cover uploads and 3 to 6 cover downloads. They overlap numerically
     * with the TYPE_OF_ codes, so compare each only against its own field.
     */
    public static final int STATUS_OF_UPLOADING = 0;
    public static final int STATUS_OF_UPLOAD_PAUSE = 1;
    public static final int STATUS_OF_UPLOADED = 2;
    public static final int STATUS_OF_UNDOWNLOAD = 3;
    public static final int STATUS_OF_DOWNLOADING = 4;
    public static final int STATUS_OF_DOWNLOAD_PAUSE = 5;
    public static final int STATUS_OF_DOWNLOADED = 6;

    public String createId;
    public String createName;
    public long         createTime;
    public long         expireTime;
    public String id;
    public int isForward;
    public String md5;
    public int mmLevel;
    public int moreCount;
    public String name;
    public long         opTime;
    public int power;
    public String pId;
    public long         readLength;
    public String rootId;
    public String shareId;
    public long         size;
    public int status;
    public int type;
    public String url;

    /**
     * Leaves every field at its default, so until they are set, type 0 reads as TYPE_OF_PERSON and
     * status 0 as STATUS_OF_UPLOADING.
     */
    public QDCloud() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field on one side but not the other makes every later read pick up the wrong value; for
     * example, a missing writeInt(type) would put createId's bytes into type.
     */
    public QDCloud(Parcel in) {
        name = in.readString();
        type = in.readInt();
        createId = in.readString();
        createName = in.readString();
        id = in.readString();
        createTime = in.readLong();
        power = in.readInt();
        size = in.readLong();
        rootId = in.readString();
        pId = in.readString();
        md5 = in.readString();
        status = in.readInt();
        url = in.readString();
        readLength = in.readLong();
        opTime = in.readLong();
        expireTime = in.readLong();
        moreCount = in.readInt();
        shareId = in.readString();
        isForward = in.readInt();
        mmLevel = in.readInt();
    }

    /**
     * Lets Android rebuild QDCloud objects and arrays from a Parcel; the platform finds it by the
     * field name CREATOR, so the name must stay.
     */
    public static final Creator<QDCloud> CREATOR = new Creator<QDCloud>() {
        @Override
        public QDCloud createFromParcel(Parcel in) {
            return new QDCloud(in);
        }

        @Override
        public QDCloud[] newArray(int size) {
            return new QDCloud[size];
        }
    };

    public String getCreateId() {
        return createId;
    }

    public String getCreateName() {
        return createName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getId() {
        return id;
    }

    public int getIsForward() {
        return isForward;
    }

    public String getMd5() {
        return md5;
    }

    public int getMmLevel() {
        return mmLevel;
    }

    public int getMoreCount() {
        return moreCount;
    }

    public String getName() {
        return name;
    }

    public long getOpTime() {
        return opTime;
    }

    public int getPower() {
        return power;
    }

    public long getReadLength() {
        return readLength;
    }

    public String getRootId() {
        return rootId;
    }

    public String getShareId() {
        return shareId;
    }

    public long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getpId() {
        return pId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsForward(int isForward) {
        this.isForward = isForward;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMmLevel(int mmLevel) {
        this.mmLevel = mmLevel;
    }

    public void setMoreCount(int moreCount) {
        this.moreCount = moreCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpTime(long opTime) {
        this.opTime = opTime;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not consulted. Timestamps, size and readLength go through writeLong,
     * so they keep their full 64-bit range across the trip.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeInt(type);
        parcel.writeString(createId);
        parcel.writeString(createName);
        parcel.writeString(id);
        parcel.writeLong(createTime);
        parcel.writeInt(power);
        parcel.writeLong(size);
        parcel.writeString(rootId);
        parcel.writeString(pId);
        parcel.writeString(md5);
        parcel.writeInt(status);
        parcel.writeString(url);
        parcel.writeLong(readLength);
        parcel.writeLong(opTime);
        parcel.writeLong(expireTime);
        parcel.writeInt(moreCount);
        parcel.writeString(shareId);
        parcel.writeInt(isForward);
        parcel.writeInt(mmLevel);
    }
}
