/*
 * Describes one file or folder entry as a Serializable bean that Gson fills from JSON. Annotated
 * fields map snake_case keys to camelCase names, and unannotated ones match keys of the same name.
 * The getters and setters only read and write the public fields.
 */
package com.eldanix.base.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class QDFileModel implements Serializable {
    /**
     * create_time is held as a long; this class fixes no unit for it.
     */
    @SerializedName("create_time")
    public long createTime;
    /**
     * Gson accepts either create_uaccount or create_uid for this field, so JSON holding only
     * "create_uid": "u1" still sets createUaccount to u1; when both keys appear the one read last
     * wins, and serializing writes create_uaccount.
     */
    @SerializedName(value = "create_uaccount" ,alternate = "create_uid")
    public String createUaccount;
    @SerializedName("create_uname")
    public String createUname;
    public int download;
    public String ext;
    public String extdata;
    public String gid;
    @SerializedName("group_id")
    public String groupId;
    public String id;
    /**
     * Read from is_folder as an int, so the JSON must carry a number here; a JSON true or false
     * makes Gson throw.
     */
    @SerializedName("is_folder")
    public int isFolder;
    public String name;
    public String pid;
    public long size;
    public int status;
    /**
     * Read from thumb_url; url and the other unannotated fields use their own names as keys.
     */
    @SerializedName("thumb_url")
    public String thumbUrl;
    public String type;
    public String url;

    public long getCreateTime() {
        return createTime;
    }

    public String getCreateUaccount() {
        return createUaccount;
    }

    public String getCreateUname() {
        return createUname;
    }

    public int getDownload() {
        return download;
    }

    public String getExt() {
        return ext;
    }

    public String getExtdata() {
        return extdata;
    }

    public String getGid() {
        return gid;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreateUaccount(String createUaccount) {
        this.createUaccount = createUaccount;
    }

    public void setCreateUname(String createUname) {
        this.createUname = createUname;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setExtdata(String extdata) {
        this.extdata = extdata;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
