/*
 * Holds one message record that Gson can fill from JSON and that Android can pass between
 * components as a Parcelable. writeToParcel writes the eight fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two
 * lists must change together. The public no-argument constructor leaves all fields at their
 * defaults for Gson or the setters to fill.
 */
package com.eldanix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QDCollectMessage implements Parcelable {
    public String gid;

    public String type;

    @SerializedName(value = "msgid")
    public String msgId;

    public String source;

    @SerializedName(value = "senderid")
    public String senderId;

    @SerializedName(value = "sendername")
    public String senderName;

    public String data;

    @SerializedName(value = "createdate")
    public long createDate;

    public long getCreateDate() {
        return createDate;
    }

    public String getData() {
        return data;
    }

    public String getGid() {
        return gid;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the only case
     * CONTENTS_FILE_DESCRIPTOR marks.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString also carries null, so a null field reads back as null.
        dest.writeString(this.gid);
        dest.writeString(this.type);
        dest.writeString(this.msgId);
        dest.writeString(this.source);
        dest.writeString(this.senderId);
        dest.writeString(this.senderName);
        dest.writeString(this.data);
        dest.writeLong(this.createDate);
    }

    public QDCollectMessage() {
    }

    /**
     * The reads match writeToParcel one for one. Swapping two readString calls would, for example,
     * put senderId into msgId without any error, since both are strings.
     */
    public QDCollectMessage(Parcel in) {
        this.gid = in.readString();
        this.type = in.readString();
        this.msgId = in.readString();
        this.source = in.readString();
        this.senderId = in.readString();
        this.senderName = in.readString();
        this.data = in.readString();
        this.createDate = in.readLong();
    }

    /**
     * Android finds this public static field by the name CREATOR, so renaming it breaks
     * unparcelling.
     */
    public static final Parcelable.Creator<QDCollectMessage> CREATOR = new Parcelable.Creator<QDCollectMessage>() {
        @Override
        public QDCollectMessage createFromParcel(Parcel source) {
            return new QDCollectMessage(source);
        }

        @Override
        public QDCollectMessage[] newArray(int size) {
            // Returns an array of nulls of the requested length.
            return new QDCollectMessage[size];
        }
    };
}
