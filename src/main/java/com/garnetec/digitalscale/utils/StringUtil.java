/*
 * Shares one default Gson instance for converting between JSON and objects, plus a helper that
 * uppercases a string's first character.
 */
package com.garnetec.digitalscale.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class StringUtil {

    private static final Gson jsonFormatter = new GsonBuilder()
        .create();

    public static String captureName(String name) {
        // Throws for an empty or null name, since it always takes the first character.
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * json 转 bean
     */
    public static <T> T toBean(String json, Class<T> clz) {
        return jsonFormatter.fromJson(json, clz);
    }

    /**
     * bean 转 json
     */
    public static String fromBean(Object object) {
        return jsonFormatter.toJson(object);
    }
}
