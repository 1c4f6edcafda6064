/*
 * Carries one service account as a Serializable bean with Lombok accessors.
 */
package com.eldanix.base.model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * A service account (addon_acc index/read). The flags are 0/1 ints.
 */
@Getter
@Setter
public class QDAccModel implements java.io.Serializable {
    public String id;
    public String name;
    public String icon;
    public String intro;
    @SerializedName("is_follow")
    public int isFollow;
    @SerializedName("is_white")
    public int isWhite;
    /**
     * Gson matches this field to the JSON key is_public by its own name.
     */
    public int is_public;
}
