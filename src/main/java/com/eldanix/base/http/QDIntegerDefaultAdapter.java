/*
 * Lenient Gson adapter for int values: an empty string, the text "null" or anything that cannot be
 * read as an int yields 0 instead of an exception, so "12" gives 12 and "abc" gives 0. Serialising
 * writes the number unchanged.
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

public class QDIntegerDefaultAdapter implements JsonSerializer<Integer>,JsonDeserializer<Integer>{

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            String s = json.getAsString();
            if (TextUtils.isEmpty(s) || s.equals("null")){
                return 0;
            }
            return json.getAsInt();
        } catch (Exception e) {
            // A failure only prints its stack trace and falls through to the default 0.
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
	
}
