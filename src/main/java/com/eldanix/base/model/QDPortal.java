package com.eldanix.base.model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * A work portal (api/users/get_portal). type 1 shows url in a web view; other types load the
 * portal's layout.
 */
@Getter
@Setter
public class QDPortal {
    public String id;
    /**
     * The JSON key is org_id; keep the annotation when renaming.
     */
    @SerializedName("org_id")
    public String orgId;
    public String title;
    public int type;
    public String url;
}
