/*
 * Plain holder for a company id, a name and a list of QDSelfDept entries; with no SerializedName,
 * JSON keys must match the field names, such as deptList.
 */
package com.qd.teamwork.entity;

import java.util.List;

public class QDSelfCompany {

    public String id;
    public String name;
    public List<QDSelfDept> deptList;

    public List<QDSelfDept> getDeptList() {
        return deptList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setDeptList(List<QDSelfDept> deptList) {
        this.deptList = deptList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
