package com.eldanix.base.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * A customer service account of the ServiceAccounts table, as listed by api/customer/list.
 * point 1 means the account was added by the user.
 */
@Getter
@Setter
public class QDServiceAccount {
    public String id;
    /**
     * Snake-case JSON keys map onto camel-case fields; keep the annotations when renaming.
     */
    @SerializedName("user_id")
    public String userId;
    @SerializedName("user_name")
    public String userName;
    @SerializedName("user_avatar")
    public String userAvatar;
    @SerializedName("org_id")
    public String orgId;
    /**
     * 1 marks an account the user added; other values are kept as sent.
     */
    public int point;
    public int status;
}
