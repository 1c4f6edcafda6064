/*
 * Gson fills the fields from the server JSON: fields with SerializedName read the snake_case key,
 * and the rest read the key equal to the field name. Keys absent from the JSON leave their field
 * at its default, null for the lists and 0 for the ints.
 */
package com.qd.teamwork.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A shared cloud space (root) as root_get.html returns it: creator, forward and share switches,
 * the powers of ordinary members and the member list.
 */
public class QDCloudSpace {

    public String id;
    public String name;
    @SerializedName("create_uid")
    public String creatorId;
    @SerializedName("create_uname")
    public String creatorName;
    /**
     * "other_move" is mapped to isForward and "other_share" to isShare, both kept as ints rather
     * than booleans.
     */
    @SerializedName("other_move")
    public int isForward;
    @SerializedName("other_share")
    public int isShare;
    @SerializedName("other_powers")
    public List<String> otherPowers;
    public List<UserBean> users;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getIsForward() {
        return isForward;
    }

    public int getIsShare() {
        return isShare;
    }

    public List<String> getOtherPowers() {
        return otherPowers;
    }

    public List<UserBean> getUsers() {
        return users;
    }

    /**
     * A member of the space, with an int power level that the model stores without interpreting.
     */
    public static class UserBean {
        public String id;
        public String name;
        public String avatar;
        public int power;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getPower() {
            return power;
        }
    }
}
