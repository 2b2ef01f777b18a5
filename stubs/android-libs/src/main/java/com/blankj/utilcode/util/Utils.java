// Stand-in for utilcode 1.x (com.blankj.utilcode.util.Utils): finds the running Application.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {

    private Utils() {
    }

    /** The app never calls an init, so the Application is asked of the platform's ActivityThread. */
    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no current Application", e);
        }
    }
}
