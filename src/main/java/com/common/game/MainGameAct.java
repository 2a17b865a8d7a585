/*
 * Runs the game's Activity by passing nearly every lifecycle hook and input event to the
 * ActivityDelegate singleton, each with a lambda that performs the matching super call, so the
 * delegate decides whether and when the Activity's default behaviour runs. onCreate is the
 * exception: it calls super first, hands this activity to attachActivity and setHost, then
 * forwards the bundle. The activity is also the HostWrapper through which engine callbacks arrive,
 * and it writes those to the log as a JSON object with an id and a data field.
 */
package com.common.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.activity.ActivityDelegate;
import app.helper.UserAppHelper;
import app.ralvovia.OnlineConfigManager;
import bridge.HostWrapper;

/**
 * The game's activity: hands its lifecycle and input to ActivityDelegate, whose callback runs the
 * Activity's own behaviour. Callbacks for the game engine (not in this project) go to the log.
 */
public class MainGameAct extends Activity implements HostWrapper {
    private static final String TAG = "COM-MainGameAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs here directly rather than through a callback, so the Activity exists
        // before the delegate sees it; the app-start and online-config ready calls come last,
        // after the delegate's onCreate.
        super.onCreate(savedInstanceState);
        ActivityDelegate.attachActivity(this);
        ActivityDelegate.getInstance().setHost(this);
        ActivityDelegate.getInstance().onCreate(savedInstanceState);
        UserAppHelper.getInstance().onAppStart(this);
        OnlineConfigManager.getInstance().onReady();
    }

    @Override
    protected void onStart() {
        // The void hooks return null because the callback type yields a value. For onStart,
        // onStop, onResume, onPause, onRestart and onDestroy, Android throws
        // SuperNotCalledException unless super runs before the hook returns, so the delegate must
        // invoke the callback synchronously.
        ActivityDelegate.getInstance().onStart(() -> {
            super.onStart();
            return null;
        });
    }

    @Override
    protected void onStop() {
        ActivityDelegate.getInstance().onStop(() -> {
            super.onStop();
            return null;
        });
    }

    @Override
    protected void onResume() {
        ActivityDelegate.getInstance().onResume(() -> {
            super.onResume();
            return null;
        });
    }

    @Override
    protected void onPause() {
        ActivityDelegate.getInstance().onPause(() -> {
            super.onPause();
            return null;
        });
    }

    @Override
    protected void onRestart() {
        ActivityDelegate.getInstance().onRestart(() -> {
            super.onRestart();
            return null;
        });
    }

    @Override
    protected void onDestroy() {
        ActivityDelegate.getInstance().onDestroy(() -> {
            super.onDestroy();
            return null;
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super stores the view hierarchy state in this bundle, so if the delegate skips the
        // callback that state is not saved.
        ActivityDelegate.getInstance().onSaveInstanceState(outState, () -> {
            super.onSaveInstanceState(outState);
            return null;
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        ActivityDelegate.getInstance().onRestoreInstanceState(savedInstanceState, () -> {
            super.onRestoreInstanceState(savedInstanceState);
            return null;
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        ActivityDelegate.getInstance().onPointerCaptureChanged(hasCapture, () -> {
            super.onPointerCaptureChanged(hasCapture);
            return null;
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityDelegate.getInstance().onWindowFocusChanged(hasFocus, () -> {
            super.onWindowFocusChanged(hasFocus);
            return null;
        });
    }

    @Override
    public void onLowMemory() {
        ActivityDelegate.getInstance().onLowMemory(() -> {
            super.onLowMemory();
            return null;
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This hook also needs its super call: Android throws SuperNotCalledException if
        // Activity.onConfigurationChanged is not reached.
        ActivityDelegate.getInstance().onConfigurationChanged(newConfig, () -> {
            super.onConfigurationChanged(newConfig);
            return null;
        });
    }

    @Override
    public void onTrimMemory(int level) {
        ActivityDelegate.getInstance().onTrimMemory(level, () -> {
            super.onTrimMemory(level);
            return null;
        });
    }

    @Override
    public void onBackPressed() {
        ActivityDelegate.getInstance().onBackPressed(() -> {
            super.onBackPressed();
            return null;
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The boolean hooks return the delegate's answer, which matches super only if the delegate
        // passes on what the callback gives it; true marks the event as consumed.
        return ActivityDelegate.getInstance().dispatchKeyEvent(event, () -> super.dispatchKeyEvent(event));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return ActivityDelegate.getInstance().dispatchTouchEvent(ev, () -> super.dispatchTouchEvent(ev));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return ActivityDelegate.getInstance().onKeyDown(keyCode, event, () -> super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return ActivityDelegate.getInstance().onKeyUp(keyCode, event, () -> super.onKeyUp(keyCode, event));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityDelegate.getInstance().onActivityResult(requestCode, resultCode, data, () -> {
            super.onActivityResult(requestCode, resultCode, data);
            return null;
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityDelegate.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, () -> {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return null;
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ActivityDelegate.getInstance().onNewIntent(intent, () -> {
            super.onNewIntent(intent);
            return null;
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return ActivityDelegate.getInstance().onTouchEvent(event, () -> super.onTouchEvent(event));
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return ActivityDelegate.getInstance().onGenericMotionEvent(event, () -> super.onGenericMotionEvent(event));
    }

    /**
     * Hands a callback to the game engine: logs the id and the map as JSON.
     */
    public void commonCallbackByMap(String id, HashMap<String, Object> map) {
        // A null map becomes JSONObject.NULL, so the logged object still carries a data key
        // holding JSON null; putting plain null would drop the key.
        logCallback(id, map == null ? JSONObject.NULL : new JSONObject(map));
    }

    /**
     * Hands a list callback to the game engine: logs the id and the list as JSON.
     */
    public void commonCallbackByList(String id, List<Map<String, String>> list) {
        // The JSONArray wraps each map in the list as a JSON object; a null list is logged with
        // data as JSON null.
        logCallback(id, list == null ? JSONObject.NULL : new JSONArray(list));
    }

    /**
     * Builds {"id": id, "data": payload} and logs it at info level; if a put fails, only an error
     * line naming the id is written.
     */
    private void logCallback(String id, Object payload) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("data", payload);
        } catch (JSONException e) {
            Log.e(TAG, "callback " + id + " not written: " + e.getMessage());
            return;
        }
        Log.i(TAG, json.toString());
    }
}
