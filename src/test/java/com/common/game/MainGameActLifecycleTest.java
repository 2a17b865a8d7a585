/*
 * Drives MainGameAct through Robolectric and direct calls, then checks which callbacks reached the
 * game's part and in what order, using the calls list of the GameAct that ActivityDelegate
 * creates. Each GameAct callback runs the callback it is handed, so the recorded order also shows
 * that the Activity's own behaviour ran, such as the BACK press finishing it. Further tests cover
 * three more cases: the previous GameAct is detached when a new activity starts, the saved Bundle
 * reaches onCreate, and ActivityDelegate runs the default callback when no GameAct is attached.
 */
package com.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.example.game.GameAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.activity.ActivityDelegate;
import bridge.ResultCallback;
import support.SdkTestBase;

public class MainGameActLifecycleTest extends SdkTestBase {

    @Test
    public void lifecycleAndInputReachGameActAndRunTheActivitysOwnBehaviour() {
        ActivityController<MainGameAct> controller = Robolectric.buildActivity(MainGameAct.class).setup();
        MainGameAct act = controller.get();
        // Captured right after setup, since every new GameAct replaces GameAct.last.
        GameAct game = GameAct.last;
        // Robolectric fails any lifecycle step whose super method did not run.
        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved).stop().restart().restoreInstanceState(saved).resume()
                .newIntent(new Intent()).windowFocusChanged(false);
        // These calls go straight to the activity rather than through the controller, and each one
        // adds exactly one entry to the expected list.
        act.onLowMemory();
        act.onTrimMemory(20);
        act.onConfigurationChanged(new Configuration());
        act.onPointerCaptureChanged(true);
        act.onActivityResult(1, 0, null);
        act.onRequestPermissionsResult(1, new String[0], new int[0]);
        act.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 0, 0, 0));
        act.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        act.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // The Activity's own key handling turns a tracked BACK press into onBackPressed, then finish.
        assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(act.isFinishing());
        controller.pause().stop().destroy();
        // Setup gives create, start, resume and focus, and the controller chain adds the entries
        // up to the second focus. Each direct call adds one entry. Each key event adds
        // dispatchKey, then the keyDown or keyUp that default dispatch reaches, and the UP also
        // adds back. The final pause, stop and destroy close the list.
        assertEquals(List.of("create", "start", "resume", "focus", "pause", "save", "stop", "restart", "start",
                "restore", "resume", "newIntent", "focus", "lowMemory", "trimMemory", "configuration",
                "pointerCapture", "activityResult", "permissions", "genericMotion", "dispatchTouch", "touch",
                "dispatchKey", "keyDown", "dispatchKey", "keyUp", "back", "pause", "stop", "destroy"), game.calls);
    }

    @Test
    public void aNewActivityDetachesThePreviousGameAct() {
        Robolectric.buildActivity(MainGameAct.class).setup();
        GameAct first = GameAct.last;
        Robolectric.buildActivity(MainGameAct.class).setup();
        // Building a second activity makes the delegate tell the first GameAct that it is
        // detached, so that is its last recorded call.
        assertEquals("detached", first.calls.get(first.calls.size() - 1));
        // The new GameAct sees only the setup steps and none of the first one's calls.
        assertEquals(List.of("create", "start", "resume", "focus"), GameAct.last.calls);
    }

    @Test
    public void aRecreatedActivityHandsItsSavedStateToGameAct() {
        Bundle saved = new Bundle();
        saved.putInt("level", 3);
        // setup(saved) passes the Bundle into onCreate as on a recreation, and GameAct keeps it in
        // createdWith.
        Robolectric.buildActivity(MainGameAct.class).setup(saved);
        assertEquals(3, GameAct.last.createdWith.getInt("level"));
    }

    @Test
    public void withNoGameActAttachedTheDefaultRuns() {
        ActivityDelegate delegate = ActivityDelegate.getInstance();
        int[] ran = {0};
        // c adds one per void callback; b adds one and returns true, so each boolean method passes
        // true on.
        ResultCallback<Object> c = () -> ran[0]++;
        ResultCallback<Boolean> b = () -> ++ran[0] > 0;
        delegate.onStart(c);
        delegate.onStop(c);
        delegate.onResume(c);
        delegate.onPause(c);
        delegate.onRestart(c);
        delegate.onDestroy(c);
        delegate.onSaveInstanceState(new Bundle(), c);
        delegate.onRestoreInstanceState(new Bundle(), c);
        delegate.onPointerCaptureChanged(true, c);
        delegate.onWindowFocusChanged(true, c);
        delegate.onLowMemory(c);
        delegate.onConfigurationChanged(new Configuration(), c);
        delegate.onTrimMemory(20, c);
        delegate.onBackPressed(c);
        delegate.onActivityResult(1, 0, null, c);
        delegate.onRequestPermissionsResult(1, new String[0], new int[0], c);
        delegate.onNewIntent(new Intent(), c);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        MotionEvent motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // The && chain short-circuits, so it is true only if all six return true. 17 void calls
        // plus 6 boolean calls give 23, which shows every default ran exactly once.
        assertTrue(delegate.dispatchKeyEvent(key, b) && delegate.dispatchTouchEvent(motion, b)
                && delegate.onKeyDown(1, key, b) && delegate.onKeyUp(1, key, b)
                && delegate.onTouchEvent(motion, b) && delegate.onGenericMotionEvent(motion, b));
        assertEquals(23, ran[0]);
    }
}
