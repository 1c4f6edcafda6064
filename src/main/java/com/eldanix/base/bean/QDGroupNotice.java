package com.eldanix.base.bean;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import unnamed.gq1;

/**
 * Fields are plain and mutable. Instances are Serializable, so renaming or retyping a field
 * changes the serialized form.
 */
public class QDGroupNotice implements Serializable {
    @Setter
    @Getter
    @gq1("create_time")
    public long createTime;
    @Setter
    @Getter
    @gq1("create_uaccount")
    public String createrAccount;
    @Setter
    @Getter
    @gq1("create_uname")
    public String createrName;
    @Setter
    @Getter
    @gq1("group_id")
    public String groupId;
    @Setter
    @Getter
    @gq1("gid")
    public String id;
    @Setter
    @Getter
    public String notice;
}
