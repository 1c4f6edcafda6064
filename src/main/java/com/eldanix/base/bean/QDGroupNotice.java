/*
 * Holds one group notice that Gson fills through its SerializedName keys, with Lombok accessors
 * and Serializable support. Here the JSON key gid fills id, while in QDGroupMember the same key
 * fills account.
 */
package com.eldanix.base.bean;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import com.google.gson.annotations.SerializedName;

public class QDGroupNotice implements Serializable {
    @Setter
    @Getter
    @SerializedName("create_time")
    public long createTime;
    @Setter
    @Getter
    @SerializedName("create_uaccount")
    public String createrAccount;
    @Setter
    @Getter
    @SerializedName("create_uname")
    public String createrName;
    @Setter
    @Getter
    @SerializedName("group_id")
    public String groupId;
    @Setter
    @Getter
    @SerializedName("gid")
    public String id;
    @Setter
    @Getter
    public String notice;
}
