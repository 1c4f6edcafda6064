package com.eldanix.base.model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * An app of the work area (api/users/get_apps). type is set by the screens: 0 app, 1 group
 * header, 2 footer, 3 empty, 4 custom copy.
 */
@Getter
@Setter
public class QDSelfApp {
    public String gid;
    public String name;
    public String code;
    public String icon;
    public String url;
    @SerializedName("group_name")
    public String groupName;
    public int sort;
    /**
     * Set by the screens to tell row kinds apart; 0 is a plain app.
     */
    public int type;
}
