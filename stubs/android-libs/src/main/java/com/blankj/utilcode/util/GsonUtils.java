// Stand-in for utilcode 1.x (com.blankj.utilcode.util.GsonUtils): hands on to Gson.
package com.blankj.utilcode.util;

import com.google.gson.Gson;

public final class GsonUtils {

    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
