/*
 * Holds five strings (code, text, icon, parentId and extData) with plain getters and setters and
 * no Gson annotations, so a JSON mapping uses these field names as keys. parentId is only stored,
 * and nothing in the class looks it up.
 */
package com.eldanix.base.bean;

public class QDEmotsPath {

    public String code;
    public String extData;
    public String icon;
    public String parentId;
    public String text;

    public String getCode() {
        return code;
    }

    public String getExtData() {
        return extData;
    }

    public String getIcon() {
        return icon;
    }

    public String getParentId() {
        return parentId;
    }

    public String getText() {
        return text;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setText(String text) {
        this.text = text;
    }
}
