/*
 * Holds one file server entry as public fields with plain getters and setters and no logic. isMy
 * is read from is_my and stays 0 when that key is absent, while name and gid keep their own names
 * as keys.
 */
package com.eldanix.base.bean;

import com.google.gson.annotations.SerializedName;

/**
 * File server entry. SerializedName renames "create_time" to time and "api_server" to server.
 */
public class QDFileServer {

    /**
     * This is a long, so a missing create_time key leaves it at 0.
     */
    @SerializedName(value = "create_time")
    public long time;
    @SerializedName(value = "api_server")
    public String server;
    public String name;
    public String gid;
    @SerializedName(value = "is_my")
    public int isMy;

    public String getGid() {
        return gid;
    }

    public int getIsMy() {
        return isMy;
    }

    public String getName() {
        return name;
    }

    public String getServer() {
        return server;
    }

    public long getTime() {
        return time;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setIsMy(int isMy) {
        this.isMy = isMy;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
