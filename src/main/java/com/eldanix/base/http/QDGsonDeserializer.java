/*
 * Deserializes any JSON value into a loosely typed result: objects and arrays come back as Gson
 * tree nodes, and any other value as its string form, so the number 5 becomes "5".
 */
package com.eldanix.base.http;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class QDGsonDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            return json.getAsJsonObject();
        } else if (json.isJsonArray()) {
            return json.getAsJsonArray();
        } else {
            return json.getAsString();
        }
    }
}
