package com.qd.teamwork.entity;

/**
 * A department of the logged-in user: id, name and the ';'-joined "id,name" path from the company
 * down to it.
 */
public class QDSelfDept {

    public String deptId;
    public String deptName;
    /**
     * For example, "1,Company;5,Sales". Split on ';' for the levels, then on ',' for the id and
     * name.
     */
    public String path;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
