/*
 * Lets a String field accept any JSON value: objects and arrays are kept as their compact JSON
 * text, e.g. {"a":1} becomes the string {"a":1}, and other values use their string form.
 */
package com.eldanix.base.http;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class QDJsonTextDeserializer implements JsonDeserializer<String> {
    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            return json.getAsJsonObject().toString();
        } else if (json.isJsonArray()) {
            return json.getAsJsonArray().toString();
        } else {
            return json.getAsString();
        }
    }
}
