package com.eldanix.base.model;

import com.google.gson.JsonObject;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The sign-in records of api/sign/users|notifiers/{user_id}: data {list:[record]}.
 */
@Getter
@Setter
public class QDSignModel {
    /**
     * Records stay raw JsonObjects, so callers read their fields by key.
     */
    public List<JsonObject> list;
}
