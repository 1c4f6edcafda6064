/*
 * Holds a text, an int resId, a long time and two extra strings behind plain getters and setters,
 * with no logic or Gson annotations, so any JSON mapping uses the field names as written. resId
 * and time start at 0 until set.
 */
package com.eldanix.base.bean;

public class QDExpression {

    public String txt;
    public int resId;
    public long time;
    public String extData;
    public String extData1;

    public String getExtData() {
        return extData;
    }

    public String getExtData1() {
        return extData1;
    }

    public int getResId() {
        return resId;
    }

    public long getTime() {
        return time;
    }

    public String getTxt() {
        return txt;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setExtData1(String extData1) {
        this.extData1 = extData1;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
