/*
 * Implements LifecycleCallbacks for the tests, in the place where ActivityDelegate looks for a
 * game's own class. Every callback appends its name to calls and then invokes the callback it was
 * handed, which runs the Activity's default behaviour and supplies the return value for the
 * boolean methods. onCreate also keeps the Bundle and hands a TextView to the listener that
 * setNotifyState stored, so setNotifyState must come before onCreate. The constructor publishes
 * each new instance in last, which is how the tests reach the instance the delegate made.
 */
package com.example.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.activity.ActivityDelegate;
import bridge.ResultCallback;
import bridge.ViewNotifyListener;
import lifecycle.LifecycleCallbacks;

/**
 * The game's part, as a game supplies it in the manifest's package: sets a TextView as the
 * content view, records each call it receives and runs the callback it is handed.
 */
public class GameAct implements LifecycleCallbacks {
    /**
     * MainGameActStartTest compares the content view's text with this value.
     */
    public static final String TEXT = "game view";
    /** The GameAct that ActivityDelegate created last. */
    public static GameAct last;
    /**
     * Names are kept in arrival order; the tests compare whole lists, so one extra or missing call
     * fails them.
     */
    public final List<String> calls = new ArrayList<>();
    public Bundle createdWith;
    /**
     * Null until setNotifyState runs; onCreate dereferences it.
     */
    private ViewNotifyListener listener;

    public GameAct() {
        last = this;
    }

    /**
     * Records the name first, so a callback that throws still leaves its entry. Returns the
     * callback's result unchanged, for example true for the tracked BACK key in the lifecycle
     * test.
     */
    private <T> T on(String name, ResultCallback<T> callback) {
        calls.add(name);
        return callback.invoke();
    }

    @Override public void setNotifyState(ViewNotifyListener l) { listener = l; }
    @Override public void onDetachedFromActivity() { calls.add("detached"); }

    @Override public void onCreate(Bundle state, ResultCallback<Object> c) {
        on("create", c);
        createdWith = state;
        // The delegate's current activity serves as the context; the view reaches the screen only
        // through listener.onContentView.
        TextView view = new TextView(ActivityDelegate.getInstance().getActivity());
        view.setText(TEXT);
        listener.onContentView(view);
    }

    @Override public void onStart(ResultCallback<Object> c) { on("start", c); }
    @Override public void onStop(ResultCallback<Object> c) { on("stop", c); }
    @Override public void onResume(ResultCallback<Object> c) { on("resume", c); }
    @Override public void onPause(ResultCallback<Object> c) { on("pause", c); }
    @Override public void onRestart(ResultCallback<Object> c) { on("restart", c); }
    @Override public void onDestroy(ResultCallback<Object> c) { on("destroy", c); }
    @Override public void onSaveInstanceState(Bundle b, ResultCallback<Object> c) { on("save", c); }
    @Override public void onRestoreInstanceState(Bundle b, ResultCallback<Object> c) { on("restore", c); }
    @Override public void onPointerCaptureChanged(boolean h, ResultCallback<Object> c) { on("pointerCapture", c); }
    @Override public void onWindowFocusChanged(boolean h, ResultCallback<Object> c) { on("focus", c); }
    @Override public void onLowMemory(ResultCallback<Object> c) { on("lowMemory", c); }
    @Override public void onConfigurationChanged(Configuration n, ResultCallback<Object> c) { on("configuration", c); }
    @Override public void onTrimMemory(int level, ResultCallback<Object> c) { on("trimMemory", c); }
    @Override public void onBackPressed(ResultCallback<Object> c) { on("back", c); }
    @Override public boolean dispatchKeyEvent(KeyEvent e, ResultCallback<Boolean> c) { return on("dispatchKey", c); }
    @Override public boolean dispatchTouchEvent(MotionEvent e, ResultCallback<Boolean> c) { return on("dispatchTouch", c); }
    @Override public boolean onKeyDown(int k, KeyEvent e, ResultCallback<Boolean> c) { return on("keyDown", c); }
    @Override public boolean onKeyUp(int k, KeyEvent e, ResultCallback<Boolean> c) { return on("keyUp", c); }
    @Override public void onActivityResult(int r, int s, Intent d, ResultCallback<Object> c) { on("activityResult", c); }
    @Override public void onRequestPermissionsResult(int r, String[] p, int[] g, ResultCallback<Object> c) { on("permissions", c); }
    @Override public void onNewIntent(Intent i, ResultCallback<Object> c) { on("newIntent", c); }
    @Override public boolean onTouchEvent(MotionEvent e, ResultCallback<Boolean> c) { return on("touch", c); }
    @Override public boolean onGenericMotionEvent(MotionEvent e, ResultCallback<Boolean> c) { return on("genericMotion", c); }
}
