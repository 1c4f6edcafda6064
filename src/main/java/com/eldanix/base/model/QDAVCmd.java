/*
 * Carries one audio or video command message as a mutable bean that Gson fills from JSON and that
 * can be written to and rebuilt from an Android Parcel. Annotated fields take lowercase keys such
 * as cmdname, sendid and content, while unannotated ones use their own names as keys.
 * writeToParcel and the Parcel constructor move all 19 fields in one fixed order, and CREATOR
 * rebuilds instances through that constructor. The static constants give string values for command
 * names and configuration keys, and small integer codes for read states and replies.
 */
package com.eldanix.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QDAVCmd implements Parcelable {

	/**
	 * Gson reads the key cmdname into this field; the CMD_NAME_ constants below are string values
	 * declared for it.
	 */
	@SerializedName("cmdname")
	public String cmdName;

	public String guid;
	/**
	 * Key sendsaasid fills sendSSID; the receiver-side fields carry no annotation and use their
	 * own names as keys.
	 */
	@SerializedName("sendsaasid")
	public String sendSSID;
	@SerializedName("sendid")
	public String sendID;

	@SerializedName("sendname")
	public String sendName;

	public long date;
	public String receiverSSID;
	public String receiverID;
	public String subject;
	public String contentType;
	/**
	 * The JSON key content fills body, so getBody and setBody read and write the message content.
	 */
	@SerializedName("content")
	public String body;
	/**
	 * Key sendplatform maps to platForm.
	 */
	@SerializedName("sendplatform")
	public String platForm;
	public int nReturn;
	public String reason;
	public String extData;
	public int status;
	public int isRequest;
	public String groupId;
	public String receiverName;

	/**
	 * Configuration key strings; this class itself never reads them.
	 */
	public static final String CONFIG_KEY_USE = "video_use";

	public static final String CONFIG_KEY_SERVER = "video_tq_server";

	public static final String CONFIG_KEY_KEY = "video_tq_key";

	public static final String CONFIG_KEY_PWD = "video_tq_pwd";

	public static final String CMD_NAME_VIDEO_CMD = "VideoCmd";

	public static final String CMD_NAME_VIDEO_REQ = "VideoReq";

	public static final String CMD_NAME_VIDEO_END = "VideoEnd";

	public static final String CMD_NAME_INVITE_NOTIFY = "InviteNotify";
	public static final String CMD_NAME_JOIN_NOTIFY = "JoinedNotify";
	public static final String CMD_NAME_LEAVE_NOTIFY = "LeavedNotify";
	public static final String CMD_NAME_REJECT_NOTIFY = "RejectNotify";

	public static final String CMD_NAME_AUDIO_CMD = "AudioCmd";
	public static final String CMD_NAME_AUDIO_REQ = "AudioReq";
	public static final String CMD_NAME_AUDIO_END = "AudioEnd";

	public static final String CMD_NAME_MEET_REQ = "MeetReq";
	public static final String CMD_NAME_MEET_CLOSE = "MeetClose";
	public static final String CMD_NAME_LIVE_MEET_REQ = "LiveMeetReq";

	public static final int STATUS_UNREAD = 0;
	public static final int STATUS_READ = 1;

	/**
	 * Reply codes from 0 to 3; this class only declares them and applies no range check to any
	 * field.
	 */
	public static final int CMD_REPLY_REFUSE = 0;
	public static final int CMD_REPLY_AGREE = 1;
	public static final int CMD_REPLY_BUSY = 2;
	public static final int CMD_REPLY_CONFLICT = 3;

	public String getBody() {
		return body;
	}
	public String getCmdName() {
		return cmdName;
	}
	public String getContentType() {
		return contentType;
	}
	public long getDate() {
		return date;
	}
	public String getExtData() {
		return extData;
	}
	public String getGroupId() {
		return groupId;
	}
	public String getGuid() {
		return guid;
	}
	public int getIsRequest() {
		return isRequest;
	}
	public String getPlatForm() {
		return platForm;
	}
	public String getReason() {
		return reason;
	}
	public String getReceiverID() {
		return receiverID;
	}
	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverSSID() {
		return receiverSSID;
	}
	public String getSendID() {
		return sendID;
	}
	public String getSendName() {
		return sendName;
	}

	public String getSendSSID() {
		return sendSSID;
	}
	public int getStatus() {
		return status;
	}
	public String getSubject() {
		return subject;
	}

	public int getnReturn() {
		return nReturn;
	}
	public void setBody(String body) {
		this.body = body;
	}

	public void setCmdName(String cmdName) {
		this.cmdName = cmdName;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public void setDate(long date) {
		this.date = date;
	}

	public void setExtData(String extData) {
		this.extData = extData;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
	public void setIsRequest(int isRequest) {
		this.isRequest = isRequest;
	}
	public void setPlatForm(String platForm) {
		this.platForm = platForm;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}
	public void setReceiverSSID(String receiverSSID) {
		this.receiverSSID = receiverSSID;
	}

	public void setSendID(String sendID) {
		this.sendID = sendID;
	}
	public void setSendName(String sendName) {
		this.sendName = sendName;
	}
	public void setSendSSID(String sendSSID) {
		this.sendSSID = sendSSID;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setnReturn(int nReturn) {
		this.nReturn = nReturn;
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes every field in declaration order; the Parcel constructor must read the same types in
	 * the same order, so a field added here needs a matching read at the same position or every
	 * later value shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cmdName);
		dest.writeString(this.guid);
		dest.writeString(this.sendSSID);
		dest.writeString(this.sendID);
		dest.writeString(this.sendName);
		// date goes as a long and nReturn, status and isRequest as ints, so the reader must use
		// readLong and readInt at exactly those positions.
		dest.writeLong(this.date);
		dest.writeString(this.receiverSSID);
		dest.writeString(this.receiverID);
		dest.writeString(this.subject);
		dest.writeString(this.contentType);
		dest.writeString(this.body);
		dest.writeString(this.platForm);
		dest.writeInt(this.nReturn);
		dest.writeString(this.reason);
		dest.writeString(this.extData);
		dest.writeInt(this.status);
		dest.writeInt(this.isRequest);
		dest.writeString(this.groupId);
		dest.writeString(this.receiverName);
	}

	/**
	 * Leaves every field at its default, null or 0, for callers that fill it through setters or
	 * Gson.
	 */
	public QDAVCmd(){

	}

	/**
	 * Reads the values in exactly the order writeToParcel wrote them.
	 */
	public QDAVCmd(Parcel in) {
		this.cmdName = in.readString();
		this.guid = in.readString();
		this.sendSSID = in.readString();
		this.sendID = in.readString();
		this.sendName = in.readString();
		this.date = in.readLong();
		this.receiverSSID = in.readString();
		this.receiverID = in.readString();
		this.subject = in.readString();
		this.contentType = in.readString();
		this.body = in.readString();
		this.platForm = in.readString();
		this.nReturn = in.readInt();
		this.reason = in.readString();
		this.extData = in.readString();
		this.status = in.readInt();
		this.isRequest = in.readInt();
		this.groupId = in.readString();
		this.receiverName = in.readString();
	}

	/**
	 * Lets Android rebuild instances from a parcel; newArray only allocates, with every slot null.
	 */
	public static final Parcelable.Creator<QDAVCmd> CREATOR = new Parcelable.Creator<QDAVCmd>() {
		@Override
		public QDAVCmd createFromParcel(Parcel source) {
			return new QDAVCmd(source);
		}
		@Override
		public QDAVCmd[] newArray(int size) {
			return new QDAVCmd[size];
		}
	};
}
