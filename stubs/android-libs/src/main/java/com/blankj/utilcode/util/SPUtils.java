// Stand-in for utilcode 1.x (com.blankj.utilcode.util.SPUtils): named SharedPreferences stores.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(String spName) {
        sp = Utils.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance("");
    }

    /** A blank name means the default store "spUtils". */
    public static SPUtils getInstance(String spName) {
        // Each call builds a new wrapper here, while utilcode keeps one per name in a map. The
        // platform returns the same SharedPreferences for a name either way.
        return new SPUtils(spName == null || spName.trim().isEmpty() ? "spUtils" : spName);
    }

    public void put(String key, boolean value) {
        put(key, value, false);
    }

    public void put(String key, boolean value, boolean isCommit) {
        SharedPreferences.Editor editor = sp.edit().putBoolean(key, value);
        if (isCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }
}
