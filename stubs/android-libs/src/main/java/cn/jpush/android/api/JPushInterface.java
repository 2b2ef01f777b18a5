// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api): no push service, records what it was asked.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class JPushInterface {

    public static boolean debugMode;
    public static boolean initialized;
    public static BasicPushNotificationBuilder defaultBuilder;
    public static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<>();

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        builders.put(id, builder);
    }

    /**
     * Does nothing in this stub, unlike JPush, whose deleteAlias asks its server to drop the
     * alias.
     */
    public static void deleteAlias(Context context, int sequence) {
    }
}
