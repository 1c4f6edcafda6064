/*
 * Message record that Gson can fill from JSON and Android can pass between components as a
 * Parcelable; its nested MsgDataBean is also Parcelable. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order. The outer class hands msgData to the nested class
 * through writeParcelable and readParcelable. Gson maps the snake_case keys through
 * SerializedName, also accepts msg_type under the key type, and routes file through a custom
 * adapter.
 */
package com.qd.teamwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.eldanix.base.http.QDJsonTextDeserializer;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class QDTopMessageEntity implements Parcelable {

    public String id;
    @SerializedName("msg_id")
    public String msgId;
    @SerializedName("msg_data")
    public MsgDataBean msgData;
    @SerializedName("create_uid")
    public String createUid;
    @SerializedName("create_uname")
    public String createUname;
    /**
     * An int on both paths: the Parcel moves it with writeInt and readInt, and a JSON create_time
     * outside the int range fails the parse.
     */
    @SerializedName("create_time")
    public int createTime;

    /**
     * Reads in exactly the order writeToParcel writes: id, msgId, msgData, createUid, createUname,
     * createTime. Reordering either side shifts every later read onto the wrong data.
     */
    public QDTopMessageEntity(Parcel in) {
        id = in.readString();
        msgId = in.readString();
        // Passing MsgDataBean's class loader lets the Parcel resolve that class and its CREATOR. A
        // null msgData written by writeParcelable reads back as null.
        msgData = in.readParcelable(MsgDataBean.class.getClassLoader());
        createUid = in.readString();
        createUname = in.readString();
        createTime = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild the type from a Parcel; it delegates
     * to the Parcel constructor above.
     */
    public static final Creator<QDTopMessageEntity> CREATOR = new Creator<QDTopMessageEntity>() {
        @Override
        public QDTopMessageEntity createFromParcel(Parcel in) {
            return new QDTopMessageEntity(in);
        }

        @Override
        public QDTopMessageEntity[] newArray(int size) {
            return new QDTopMessageEntity[size];
        }
    };

    public int getCreateTime() {
        return createTime;
    }

    public String getCreateUid() {
        return createUid;
    }

    public String getCreateUname() {
        return createUname;
    }

    public String getId() {
        return id;
    }

    public MsgDataBean getMsgData() {
        return msgData;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public void setCreateUname(String createUname) {
        this.createUname = createUname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMsgData(MsgDataBean msgData) {
        this.msgData = msgData;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(msgId);
        // writeParcelable writes the nested bean's class name, then its own writeToParcel output,
        // and passes flags through unchanged.
        dest.writeParcelable(msgData, flags);
        dest.writeString(createUid);
        dest.writeString(createUname);
        dest.writeInt(createTime);
    }

    /**
     * A static nested class, so both Gson and its CREATOR can create it without an outer instance.
     */
    public static class MsgDataBean implements Parcelable {
        public String gid;
        /**
         * Gson reads either msg_type or type into msgType; if an object has both, the one that
         * appears later wins. Serializing always writes msg_type.
         */
        @SerializedName(value = "msg_type", alternate = "type")
        public String msgType;
        public String subject;
        @SerializedName("sendid")
        public String sendId;
        @SerializedName("sendname")
        public String sendName;
        @SerializedName("sendavatar")
        public String sendAvatar;
        /**
         * sendDate is a long and is parceled with writeLong and readLong to match.
         */
        @SerializedName("senddate")
        public long sendDate;
        public String text;
        /**
         * Routed through QDJsonTextDeserializer instead of default string binding, so the payload
         * value need not already be a JSON string.
         */
        @JsonAdapter(QDJsonTextDeserializer.class)
        public String file;

        /**
         * The read order must mirror writeToParcel below: gid, msgType, subject, sendId, sendName,
         * sendAvatar, sendDate, text, file.
         */
        public MsgDataBean(Parcel in) {
            gid = in.readString();
            msgType = in.readString();
            subject = in.readString();
            sendId = in.readString();
            sendName = in.readString();
            sendAvatar = in.readString();
            sendDate = in.readLong();
            text = in.readString();
            // file comes back as the plain string that was written; the JSON adapter plays no part
            // in parceling.
            file = in.readString();
        }

        public static final Creator<MsgDataBean> CREATOR = new Creator<MsgDataBean>() {
            @Override
            public MsgDataBean createFromParcel(Parcel in) {
                return new MsgDataBean(in);
            }

            @Override
            public MsgDataBean[] newArray(int size) {
                return new MsgDataBean[size];
            }
        };

        public String getFile() {
            return file;
        }

        public String getGid() {
            return gid;
        }

        public String getMsgType() {
            return msgType;
        }

        public String getSendAvatar() {
            return sendAvatar;
        }

        public long getSendDate() {
            return sendDate;
        }

        public String getSendId() {
            return sendId;
        }

        public String getSendName() {
            return sendName;
        }

        public String getSubject() {
            return subject;
        }

        public String getText() {
            return text;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public void setSendAvatar(String sendAvatar) {
            this.sendAvatar = sendAvatar;
        }

        public void setSendDate(long sendDate) {
            this.sendDate = sendDate;
        }

        public void setSendId(String sendId) {
            this.sendId = sendId;
        }

        public void setSendName(String sendName) {
            this.sendName = sendName;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(gid);
            dest.writeString(msgType);
            dest.writeString(subject);
            dest.writeString(sendId);
            dest.writeString(sendName);
            dest.writeString(sendAvatar);
            dest.writeLong(sendDate);
            dest.writeString(text);
            dest.writeString(file);
        }
    }
}
