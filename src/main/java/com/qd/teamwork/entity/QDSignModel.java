package com.qd.teamwork.entity;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The sign-in records of api/sign/users|notifiers/{user_id}; each record of "list" is a ListBean
 * with the fields that api/sign was sent (note, place, attachments, notified users).
 */
public class QDSignModel {

    public static class ListBean {
        public String id;
        public int type;
        public String note;
        public String latitude;
        public String longitude;
        public String area;
        /**
         * Kept as raw JSON objects, so their fields pass through without a bean of their own.
         */
        public List<JsonObject> attachs;
        public List<JsonObject> users;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("user_name")
        public String userName;
        @SerializedName("create_time")
        public long createTime;
    }
}
