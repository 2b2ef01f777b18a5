// Stand-in for the JPush SDK's BasicPushNotificationBuilder (cn.jpush.android.api): holds the style the app sets.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
