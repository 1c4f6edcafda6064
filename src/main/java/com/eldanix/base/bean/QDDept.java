package com.eldanix.base.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * A department of the DEPTS table, as sent in the dept_list of GOM/GOI replies. index is kept in
 * the SORT column.
 */
@Getter
@Setter
public class QDDept {
    public String id;
    public String name;
    public int index;
    /**
     * The JSON key is lowercase createdate; keep the annotation when renaming the field.
     */
    @SerializedName("createdate")
    public long createDate;
    public String code;
    public int count;
    @SerializedName("fullname")
    public String fullName;
}
