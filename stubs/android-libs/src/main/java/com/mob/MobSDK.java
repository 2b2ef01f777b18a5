// Stand-in for MobSDK (com.mob.MobSDK): records the key it was started with.
package com.mob;

import android.content.Context;

public final class MobSDK {

    public static String appKey;
    public static String appSecret;

    private MobSDK() {
    }

    public static void init(Context context, String key, String secret) {
        appKey = key;
        appSecret = secret;
    }
}
