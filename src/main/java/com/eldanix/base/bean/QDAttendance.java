/*
 * Carries one attendance rule as fields with plain getters and setters and no logic of its own.
 * The wifi, GPS, member and shift lists are each held as a single String, so splitting them into
 * items happens outside this class. Of these lists, only wifiList and gpsList have an int status
 * field beside them.
 */
package com.eldanix.base.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Attendance rule bean. Fields marked with SerializedName map to snake_case keys, and the others map by
 * their own name.
 */
public class QDAttendance implements Serializable {

    public String id;

    public String name;

    /**
     * Whatever format this string uses, the class stores and returns it unchanged.
     */
    public String wifiList;

    /**
     * When Gson finds no wifi_status key, the field keeps its default of 0, and gpsStatus and
     * isPublic behave the same way.
     */
    @SerializedName(value = "wifi_status")
    public int wifiStatus;

    public String gpsList;

    @SerializedName(value = "gps_status")
    public int gpsStatus;

    @SerializedName(value = "is_public")
    public int isPublic;

    public String members;

    /**
     * A plain int with no constants declared here, so this class does not check its values.
     */
    public int status;

    public String shiftList;

    public String getGpsList() {
        return gpsList;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public String getId() {
        return id;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public String getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public String getShiftList() {
        return shiftList;
    }

    public int getStatus() {
        return status;
    }

    public String getWifiList() {
        return wifiList;
    }

    public int getWifiStatus() {
        return wifiStatus;
    }

    public void setGpsList(String gpsList) {
        this.gpsList = gpsList;
    }

    public void setGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShiftList(String shiftList) {
        this.shiftList = shiftList;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWifiList(String wifiList) {
        this.wifiList = wifiList;
    }

    public void setWifiStatus(int wifiStatus) {
        this.wifiStatus = wifiStatus;
    }
}
