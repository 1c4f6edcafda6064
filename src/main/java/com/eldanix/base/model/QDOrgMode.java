package com.eldanix.base.model;

import com.eldanix.base.bean.QDDept;
import com.eldanix.base.bean.QDUser;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Holds department and user lists under the SerializedName names "dept_list" and "user_list". Either list
 * stays null until it is set.
 */
public class QDOrgMode {
	@SerializedName("dept_list")
	public List<QDDept> deptList;
	@SerializedName("user_list")
	public List<QDUser> userList;

	public List<QDDept> getDeptList() {
		return deptList;
	}

	public void setDeptList(List<QDDept> deptList) {
		this.deptList = deptList;
	}

	public List<QDUser> getUserList() {
		return userList;
	}

	public void setUserList(List<QDUser> userList) {
		this.userList = userList;
	}

}
