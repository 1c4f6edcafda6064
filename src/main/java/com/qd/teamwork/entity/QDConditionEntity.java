/*
 * Gson-mapped filter condition that forms a tree: each node has an id and a name and may hold
 * child conditions in list.
 */
package com.qd.teamwork.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QDConditionEntity {

    public String id;
    public String name;
    /**
     * Stays null when the JSON has no list key, so a leaf node may hold null rather than an empty
     * list.
     */
    public List<QDConditionEntity> list;
    /**
     * Read from the JSON key "is_multi"; a missing key leaves it at 0.
     */
    @SerializedName("is_multi")
    public int isMulti;

    public String getId() {
        return id;
    }

    public int getIsMulti() {
        return isMulti;
    }

    public List<QDConditionEntity> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsMulti(int isMulti) {
        this.isMulti = isMulti;
    }

    public void setList(List<QDConditionEntity> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }
}
