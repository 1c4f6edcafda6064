/*
 * Gson adapter for a single LabelBean field whose JSON may come as one object or as an array of
 * objects. For an array, only the first element is used and the rest are ignored. An empty array,
 * or any JSON value that is neither an array nor an object, yields a LabelBean with every field
 * unset.
 */
package com.qd.teamwork.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.eldanix.base.http.QDGson;

import java.lang.reflect.Type;

/**
 * Accepts a footer given either as a single object or as an array (first element is used).
 */
public class MessageDeserializer implements JsonDeserializer<QDAppItem.LabelBean> {
    @Override
    public QDAppItem.LabelBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json.isJsonArray()){
            JsonArray jsonArray = json.getAsJsonArray();
            if (jsonArray.size() > 0){
                JsonElement jsonElement = jsonArray.get(0);
                // Turns the element back into text and parses it with the Gson from QDGson;
                // getAsJsonObject throws if the first element is not an object.
                return QDGson.getGson().fromJson(jsonElement.getAsJsonObject().toString(), QDAppItem.LabelBean.class);
            }
            // Empty array: an empty bean is returned instead of null, so callers can read footer
            // fields without a null check on the bean.
            return new QDAppItem.LabelBean();
        }
        if (json.isJsonObject()) {
            return QDGson.getGson().fromJson(json.getAsJsonObject().toString(), QDAppItem.LabelBean.class);
        }
        return new QDAppItem.LabelBean();
    }

}
