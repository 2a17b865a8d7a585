/*
 * The order in onCreate matters. The app is stored in UserAppEnv and the activity tracker is
 * registered before UserAppHelper starts the SDK, so both are in place when the SDK's start code
 * runs.
 */
package com.common.common;

import android.app.Application;

import com.common.UserAppEnv;

import app.channel.ActivityTracker;
import app.helper.UserAppHelper;

/**
 * The application: boots the SDK.
 */
public class UserApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UserAppEnv.setAppMain(this);
        ActivityTracker.get(this);
        UserAppHelper.getInstance().initApp();
    }

    public static String getAppType() {
        return UserAppHelper.getAppTypeName();
    }
}
