/*
 * Keeps one shared Gson, built on first use, with lenient adapters for int, long and double
 * values; QDHttpUtil gives it to Retrofit's converter and QDFriendManager parses with it directly.
 */
package com.eldanix.base.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class QDGson {
    public static Gson gson;
    public static Gson buildGson() {
        GsonBuilder builder = new GsonBuilder();
        // Boxed and primitive classes are both registered because Gson matches adapters by exact
        // type.
        builder.registerTypeAdapter(Integer.class, new QDIntegerDefaultAdapter());
        builder.registerTypeAdapter(int.class, new QDIntegerDefaultAdapter());
        builder.registerTypeAdapter(Long.class, new QDLongDefaultAdapter());
        builder.registerTypeAdapter(long.class, new QDLongDefaultAdapter());
        builder.registerTypeAdapter(Double.class, new QDDoubleDefaultAdapter());
        builder.registerTypeAdapter(double.class, new QDDoubleDefaultAdapter());
        gson = builder.create();
        return gson;
    }

    public static Gson getGson(){
        return gson==null? buildGson(): gson;
    }
}
