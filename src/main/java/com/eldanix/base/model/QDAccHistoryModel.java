package com.eldanix.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * An article of a service account (addon_acc article_index), passed to the web screens as the
 * "accArticle" extra.
 */
@Getter
@Setter
public class QDAccHistoryModel implements Serializable {
    /**
     * Serializable because it travels as an Intent extra, so every field must stay serializable.
     */
    public String title;
    public String intro;
    public String cover;
    @SerializedName("mobile_url")
    public String mobileUrl;
    @SerializedName("pc_url")
    public String pcUrl;
}
