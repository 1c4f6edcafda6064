/*
 * Plain holder for a file record: ids, a name, remote URLs and local paths for the file and for a
 * thumbnail, plus size, type, duration and a date string. It has only accessors and no logic.
 */
package com.qd.teamwork.entity;

public class QDSelfFile {
    /**
     * No field has SerializedName, so under Gson the JSON keys must match these camelCase names
     * exactly, for example msgId, fileRemoteUrl and thumbPath.
     */
    public String id;
    public String msgId;
    public String name;
    public String fileRemoteUrl;
    /**
     * size and duration are long and type is an int; each defaults to 0 when unset, so 0 cannot
     * tell a missing value from a real zero.
     */
    public long size;
    public int type;
    public String filePath;
    public long duration;
    public String date;
    public String thumbRemoteUrl;
    public String thumbPath;

    public String getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileRemoteUrl() {
        return fileRemoteUrl;
    }

    public String getId() {
        return id;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getThumbRemoteUrl() {
        return thumbRemoteUrl;
    }

    public int getType() {
        return type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileRemoteUrl(String fileRemoteUrl) {
        this.fileRemoteUrl = fileRemoteUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setThumbRemoteUrl(String thumbRemoteUrl) {
        this.thumbRemoteUrl = thumbRemoteUrl;
    }

    public void setType(int type) {
        this.type = type;
    }
}
