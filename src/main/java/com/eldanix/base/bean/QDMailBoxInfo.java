/*
 * Holds per-mailbox state keyed by an email string, with two time values, a load-more switch and
 * two free extension strings, as a plain bean whose setters store values unchecked. It implements
 * neither Serializable nor Parcelable.
 */
package com.eldanix.base.bean;

public class QDMailBoxInfo {
    public String email, extData1, extData2;
    public long loadTime, refreshTime;
    /**
     * enableLoadMore is an int rather than a boolean, so callers decide which values mean on and
     * off.
     */
    public int enableLoadMore;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExtData1() {
        return extData1;
    }

    public void setExtData1(String extData1) {
        this.extData1 = extData1;
    }

    public String getExtData2() {
        return extData2;
    }

    public void setExtData2(String extData2) {
        this.extData2 = extData2;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public int getEnableLoadMore() {
        return enableLoadMore;
    }

    public void setEnableLoadMore(int enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
    }
}
