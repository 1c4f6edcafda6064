package com.eldanix.base.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A menu entry of a service account (addon_acc menu_index); an entry with sub menus opens them
 * instead of its url.
 */
@Getter
@Setter
public class QDAccMenuModel {
    public String name;
    public String url;
    /**
     * Entries of the same type. Gson leaves this null when the JSON has no sub_menus.
     */
    @SerializedName("sub_menus")
    public List<QDAccMenuModel> subMenus;
}
