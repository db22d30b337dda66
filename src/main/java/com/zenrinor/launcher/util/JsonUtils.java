package com.zenrinor.launcher.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Gson in one place: the search page keeps its lists of apps as JSON. */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
