/*
 * A static field set by UserApp.onCreate. getAppMain returns null if it is read before that call.
 */
package com.common;

import android.content.Context;

/**
 * Holds the application object that the SDK works with.
 */
public class UserAppEnv {
    private static Context appMain;

    public static Context getAppMain() {
        return appMain;
    }

    public static void setAppMain(Context app) {
        appMain = app;
    }
}
