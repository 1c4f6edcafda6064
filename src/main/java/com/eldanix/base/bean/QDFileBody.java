/*
 * Describes a file or folder entry filled from JSON, with several fields renamed from their keys
 * through SerializedName, and turns itself back into JSON in toString through the shared QDGson
 * instance. Fields without an annotation, such as name, size, url, duration, playTime, isToWord
 * and word, use their own names as keys. Each getter and setter reads or writes one field with no
 * checks.
 */
package com.eldanix.base.bean;

import com.eldanix.base.http.QDGson;

import com.google.gson.annotations.SerializedName;

public class QDFileBody {

    /**
     * The JSON key is gid, so hand-built JSON must use gid, not id, for this value.
     */
    @SerializedName(value = "gid")
    public String id;
    public String name;
    /**
     * This is a long, so values beyond Integer.MAX_VALUE fit.
     */
    public long size;
    @SerializedName(value = "thumb_url")
    public String thumbUrl;
    public long duration;
    public String url;
    public long playTime;
    @SerializedName(value = "mm_level")
    public int mmLevel;
    /**
     * serverId is filled from the fserver key.
     */
    @SerializedName(value = "fserver")
    public String serverId;
    /**
     * An int flag read from isfolder, and a missing key leaves it at 0.
     */
    @SerializedName(value = "isfolder")
    public int isFolder;
    /**
     * Without an annotation, this field is matched by its camelCase name isToWord, unlike isfolder
     * above.
     */
    public int isToWord;
    public String word;
    @SerializedName(value = "org_id")
    public String orgId;

    public long getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public int getIsToWord() {
        return isToWord;
    }

    public int getMmLevel() {
        return mmLevel;
    }

    public String getName() {
        return name;
    }

    public String getOrgId() {
        return orgId;
    }

    public long getPlayTime() {
        return playTime;
    }

    public String getServerId() {
        return serverId;
    }

    public long getSize() {
        return size;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getWord() {
        return word;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public void setIsToWord(int isToWord) {
        this.isToWord = isToWord;
    }

    public void setMmLevel(int mmLevel) {
        this.mmLevel = mmLevel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public String toString() {
        // Serializes every field through the shared Gson instance, so SerializedName keys apply only if
        // that instance honors the annotation. Avoid calling it in hot logging paths.
        return QDGson.getGson().toJson(this);
    }
}
