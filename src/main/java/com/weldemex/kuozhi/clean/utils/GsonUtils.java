/*
 * Serializes any object to JSON with one shared Gson instance.
 */
package com.weldemex.kuozhi.clean.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String parseString(Object object) {
        return GSON.toJson(object);
    }
}
