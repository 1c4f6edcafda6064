package com.eldanix.base.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class QDGsonDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            return jsonObject;
        } else if (json.isJsonArray()) {
            JsonArray asJsonArray = json.getAsJsonArray();
            return asJsonArray;
        } else {
            String asString = json.getAsString();
            return asString;
        }
    }
}
