/*
 * Lenient Gson adapter for long values with the same rules as the int one: empty text, the text
 * "null" or an unreadable value yields 0, so "9000000000" gives that long and "x" gives 0.
 * Serialising writes the number unchanged.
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

public class QDLongDefaultAdapter implements JsonSerializer<Long>,JsonDeserializer<Long>{

    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            String s = json.getAsString();
            if (TextUtils.isEmpty(s) || s.equals("null")){
                return Long.valueOf(0);
            }
            return json.getAsLong();
        } catch (Exception e) {
            // A failure only prints its stack trace and falls through to the default 0.
            e.printStackTrace();
        }
        return Long.valueOf(0);
    }

    @Override
    public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
	
}
