/*
 * Shared instance whose three methods only write their arguments to the info log under one tag; no
 * state is kept between calls.
 */
package com.common.common.helper;

import android.util.Log;

/**
 * Logs the game's events, its current game and mode level (no ad service is in this project).
 */
public class AdsManagerHelper {
    private static final String TAG = "COM-AdsManagerHelper";
    private static final AdsManagerHelper instance = new AdsManagerHelper();

    public static AdsManagerHelper getInstance() {
        return instance;
    }

    public void onNewEvent(String eventName) {
        Log.i(TAG, "onNewEvent: " + eventName);
    }

    public void onEnterGame(String gameName) {
        Log.i(TAG, "onEnterGame: " + gameName);
    }

    public void modeLevel(String eventName, String level) {
        Log.i(TAG, "modeLevel: " + eventName + ", level: " + level);
    }
}
