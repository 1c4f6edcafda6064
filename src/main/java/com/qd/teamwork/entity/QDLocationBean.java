package com.qd.teamwork.entity;

/**
 * A place of the location list: a short name and the full address under it.
 */
public class QDLocationBean {

    /**
     * The short name shown on top. detailLocationInfo is the full address under it.
     */
    public String sampleLocationInfo;
    public String detailLocationInfo;

    public String getSampleLocationInfo() {
        return sampleLocationInfo;
    }

    public String getDetailLocationInfo() {
        return detailLocationInfo;
    }
}
