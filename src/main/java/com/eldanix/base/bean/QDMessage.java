/*
 * Holds one chat message with sender, receiver, conversation and file-transfer state, as a
 * Lombok-annotated bean that Android can pass between components as a Parcelable. The constant
 * groups name int and string codes, but every field is a plain primitive or String, and no setter
 * checks its value against those codes. The Parcel constructor and writeToParcel must handle the
 * same fields in the same order and with matching read and write types, since a Parcel holds
 * values by position. A single mismatch shifts every later field.
 */
package com.eldanix.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.Setter;

public class QDMessage implements Parcelable {
    /**
     * The status codes (0 to 4) and file-status codes (0 to 6) overlap in value, so a number alone
     * does not show which group it belongs to.
     */
    public static final int MSG_STATUS_SENDING = 0;
    public static final int MSG_STATUS_SEND_OK = 1;
    public static final int MSG_STATUS_SEND_FAILED = 2;
    public static final int MSG_STATUS_READ_ACK = 3;
    public static final int MSG_STATUS_RECEIVE = 4;

    public static final int MSG_FILE_STATUS_UPLOADING = 0;
    public static final int MSG_FILE_STATUS_UPLOADED = 1;
    public static final int MSG_FILE_STATUS_UPLOAD_FAILED = 2;
    public static final int MSG_FILE_STATUS_UNDOWNLOAD = 3;
    public static final int MSG_FILE_STATUS_DOWNLOADED = 4;
    public static final int MSG_FILE_STATUS_DOWNLOAD_FAILED = 5;
    public static final int MSG_FILE_STATUS_DOWNLOAD_CANCEL=6;

    /**
     * Type codes are lowercase strings, and the constant names do not always match their values:
     * MSG_TYPE_VOICE holds audio and MSG_TYPE_SHOOT holds video. Compare against the constants
     * rather than against guessed words.
     */
    public static final String MSG_TYPE_CANCEL = "cancel";
    public static final String MSG_TYPE_TEXT = "text";
    public static final String MSG_TYPE_FILE = "file";
    public static final String MSG_TYPE_IMAGE = "image";
    public static final String MSG_TYPE_VOICE = "audio";
    public static final String MSG_TYPE_SHOOT = "video";
    public static final String MSG_TYPE_EMOTS = "emots";
    public static final String MSG_TYPE_CUSTOM = "custom";
    public static final String MSG_TYPE_LOCATION = "location";
    public static final String MSG_TYPE_FORMVIEW = "formview";
    public static final String MSG_TYPE_CONFIRMED = "confirmed";
    public static final String MSG_TYPE_MERGE_FORWARD = "mergeforward";
    public static final String MSG_TYPE_NOTIFY = "notify";
    public static final String MSG_TYPE_NEWS = "news";
    public static final String MSG_TYPE_NET_VIDEO = "netvideo";
    public static final String MSG_TYPE_NET_AUDIO = "netaudio";

    /**
     * Direction and read codes both use 0 and 1, with DIRECTION_OUT and UNREAD as 0. A new message
     * whose direction and isRead are never set therefore holds 0 in both, which equals those two
     * constants.
     */
    public static final int DIRECTION_OUT = 0;
    public static final int DIRECTION_IN = 1;

    public static final int READ = 1;
    public static final int UNREAD = 0;

    //用户会话
    public static final int CTYPE_USER = 0;
    //群组会话
    public static final int CTYPE_GROUP = 1;
    //多人会话
    public static final int CTYPE_MUSER = 2;
    //应用会话
    public static final int CTYPE_APP = 3;
    //密聊
    public static final int CTYPE_SECRET = 4;

    //朋友圈
    public static final int CTYP_CIRCLE = 100;

    @Getter
    @Setter
    public String cid;
    @Getter
    @Setter
    public int ctype;//会话类型
    @Getter
    @Setter
    public String msgId;
    @Getter
    @Setter
    public long msgNum;
    @Getter
    @Setter
    public String type;//消息类型
    @Getter
    @Setter
    public String subject;//会话标题名称
    @Getter
    @Setter
    public int flag;//消息标志

    //发送人
    @Getter
    @Setter
    public String senderAccount;
    @Getter
    @Setter
    public String senderName;
    @Getter
    @Setter
    public String senderInfo;//发送人信息

    @Getter
    @Setter
    public String text;//消息文本
    @Getter
    @Setter
    public String extData;
    @Getter
    @Setter
    public String content;
    @Getter
    @Setter
    public String fileInfo;

    @Getter
    @Setter
    public String filePath;
    @Getter
    @Setter
    public String thumbPath;
    @Getter
    @Setter
    public int status;
    @Getter
    @Setter
    public int fileStatus;

    //接收人
    @Getter
    @Setter
    public String receiverAccount;
    @Getter
    @Setter
    public String receiverName;
    @Getter
    @Setter
    public String receiverInfo;//接收者信息

    /**
     * createTime and cancelTime are longs whose unit this class does not fix.
     */
    @Getter
    @Setter
    public long createTime;
    @Getter
    @Setter
    public int direction;
    @Getter
    @Setter
    public int isRead;
    @Getter
    @Setter
    public String extData1;
    @Getter
    @Setter
    public String groupId;
    @Getter
    @Setter
    public String groupName;
    @Getter
    @Setter
    public int isAtSelf;//是否被@
    /**
     * sourceMsgId and cancelTime are plain values, and nothing in this class links sourceMsgId to
     * a msgId or sets cancelTime.
     */
    @Getter
    @Setter
    public String sourceMsgId;//原消息id
    @Getter
    @Setter
    public long cancelTime;//撤回时间

    public QDMessage() {
    }

    /**
     * Parcel records null strings itself, and readString returns null for them. Unlike
     * QDGroupMember's Long id, these fields therefore need no presence byte, and primitives such
     * as msgNum and createTime are always present.
     */
    public QDMessage(Parcel in) {
        cid = in.readString();
        ctype = in.readInt();
        msgId = in.readString();
        msgNum = in.readLong();
        type = in.readString();
        subject = in.readString();
        flag = in.readInt();
        senderAccount = in.readString();
        senderName = in.readString();
        senderInfo = in.readString();
        text = in.readString();
        extData = in.readString();
        content = in.readString();
        fileInfo = in.readString();
        filePath = in.readString();
        thumbPath = in.readString();
        status = in.readInt();
        fileStatus = in.readInt();
        receiverAccount = in.readString();
        receiverName = in.readString();
        createTime = in.readLong();
        direction = in.readInt();
        isRead = in.readInt();
        extData1 = in.readString();
        groupId = in.readString();
        groupName = in.readString();
        isAtSelf = in.readInt();
        sourceMsgId = in.readString();
        // receiverInfo follows cancelTime and is the last field in the format. New fields should
        // be appended after it on both sides so the two stay in step.
        cancelTime = in.readLong();
        receiverInfo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here mirrors the constructor read by read: strings use writeString, ints use
        // writeInt, and msgNum, createTime and cancelTime use writeLong.
        dest.writeString(cid);
        dest.writeInt(ctype);
        dest.writeString(msgId);
        dest.writeLong(msgNum);
        dest.writeString(type);
        dest.writeString(subject);
        dest.writeInt(flag);
        dest.writeString(senderAccount);
        dest.writeString(senderName);
        dest.writeString(senderInfo);
        dest.writeString(text);
        dest.writeString(extData);
        dest.writeString(content);
        dest.writeString(fileInfo);
        dest.writeString(filePath);
        dest.writeString(thumbPath);
        dest.writeInt(status);
        dest.writeInt(fileStatus);
        dest.writeString(receiverAccount);
        dest.writeString(receiverName);
        dest.writeLong(createTime);
        dest.writeInt(direction);
        dest.writeInt(isRead);
        dest.writeString(extData1);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeInt(isAtSelf);
        dest.writeString(sourceMsgId);
        dest.writeLong(cancelTime);
        dest.writeString(receiverInfo);
    }

    /**
     * Android finds this public static CREATOR field by name and uses it to rebuild QDMessage
     * objects and arrays from a Parcel.
     */
    public static final Creator<QDMessage> CREATOR = new Creator<QDMessage>() {
        @Override
        public QDMessage createFromParcel(Parcel in) {
            return new QDMessage(in);
        }

        @Override
        public QDMessage[] newArray(int size) {
            return new QDMessage[size];
        }
    };
}
