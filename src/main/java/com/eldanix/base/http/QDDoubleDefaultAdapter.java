/*
 * Gson adapter that reads doubles leniently: an empty string, the text null, or anything that
 * cannot be read as a number gives 0.0 instead of an error, e.g. "" and "abc" both give 0.0 while
 * "2.5" gives 2.5. Serializing writes the value unchanged as a JSON number.
 */
package com.eldanix.base.http;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class QDDoubleDefaultAdapter implements JsonSerializer<Double>,JsonDeserializer<Double> {
    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // Numeric JSON also passes getAsString, so 3 is read as "3" and parsed normally;
            // objects and arrays throw and end up as 0.
            String asString = json.getAsString();
            if (TextUtils.isEmpty(asString) ){
                return 0d;
            }
            if (asString.equals("null")){
                return 0d;
            }
            return json.getAsDouble();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0d;
    }

    @Override
    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
