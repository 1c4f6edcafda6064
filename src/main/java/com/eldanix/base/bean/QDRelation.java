/*
 * Describes one parent-to-child link, with the parent given only by id and name, and the child by
 * id, name, contact details, icon, sort position, count and sex. The four TYPE_OF constants run
 * from 0 to 3, but setType stores any int. All fields are public, their plain accessors never
 * validate, and the class implements no serialization interface.
 */
package com.eldanix.base.bean;

public class QDRelation {
    /**
     * type defaults to 0, which equals TYPE_OF_CD, so an object whose type is never set reads as
     * that kind.
     */
    public static final int TYPE_OF_CD = 0;
    public static final int TYPE_OF_DD = 1;
    public static final int TYPE_OF_CU = 2;
    public static final int TYPE_OF_DU = 3;

    /**
     * The string fields default to null. childDeptInfo, childSecLevelInfo and childIcon are kept
     * as opaque strings, and nothing here parses them.
     */
    public String parentId, parentName, childId, childName,
            childTitle, childDeptInfo, childSecLevelInfo,
            childSp, childMobile, childEmail, childIcon;
    /**
     * childSort, childCount and childSex default to 0. This class does no ordering by childSort
     * and does not keep childCount in step with any list.
     */
    public int childSort, childCount, childSex, type;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChildTitle() {
        return childTitle;
    }

    public void setChildTitle(String childTitle) {
        this.childTitle = childTitle;
    }

    public String getChildSp() {
        return childSp;
    }

    public void setChildSp(String childSp) {
        this.childSp = childSp;
    }

    public String getChildMobile() {
        return childMobile;
    }

    public void setChildMobile(String childMobile) {
        this.childMobile = childMobile;
    }

    public String getChildEmail() {
        return childEmail;
    }

    public void setChildEmail(String childEmail) {
        this.childEmail = childEmail;
    }

    public int getChildSort() {
        return childSort;
    }

    public void setChildSort(int childSort) {
        this.childSort = childSort;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public int getChildSex() {
        return childSex;
    }

    public void setChildSex(int childSex) {
        this.childSex = childSex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChildDeptInfo() {
        return childDeptInfo;
    }

    public void setChildDeptInfo(String childDeptInfo) {
        this.childDeptInfo = childDeptInfo;
    }

    public String getChildSecLevelInfo() {
        return childSecLevelInfo;
    }

    public void setChildSecLevelInfo(String childSecLevelInfo) {
        this.childSecLevelInfo = childSecLevelInfo;
    }

    public String getChildIcon() {
        return childIcon;
    }

    public void setChildIcon(String childIcon) {
        this.childIcon = childIcon;
    }
}
