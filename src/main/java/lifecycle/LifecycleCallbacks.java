/*
 * Contract between ActivityDelegate and the game's handler. For every hook the activity forwards,
 * the implementation receives the arguments plus a callback that performs the activity's default,
 * which in MainGameAct is the matching super call. The implementation chooses whether to invoke
 * it, and for boolean hooks its own return value is what the activity returns.
 */
package lifecycle;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import bridge.ResultCallback;
import bridge.ViewNotifyListener;

// What the game's <package>.GameAct implements: ActivityDelegate forwards the activity's
// lifecycle and input to it; each callback runs the activity's own behaviour.
public interface LifecycleCallbacks {
    void setNotifyState(ViewNotifyListener listener);

    void onDetachedFromActivity();

    void onCreate(Bundle savedInstanceState, ResultCallback<Object> callback);

    /**
     * For onStart, onStop, onResume, onPause, onRestart and onDestroy, the callback has to run
     * before the method returns, or Android reports that super was not called.
     */
    void onStart(ResultCallback<Object> callback);

    void onStop(ResultCallback<Object> callback);

    void onResume(ResultCallback<Object> callback);

    void onPause(ResultCallback<Object> callback);

    void onRestart(ResultCallback<Object> callback);

    void onDestroy(ResultCallback<Object> callback);

    void onSaveInstanceState(Bundle outState, ResultCallback<Object> callback);

    void onRestoreInstanceState(Bundle savedInstanceState, ResultCallback<Object> callback);

    void onPointerCaptureChanged(boolean hasCapture, ResultCallback<Object> callback);

    void onWindowFocusChanged(boolean hasFocus, ResultCallback<Object> callback);

    void onLowMemory(ResultCallback<Object> callback);

    void onConfigurationChanged(Configuration newConfig, ResultCallback<Object> callback);

    void onTrimMemory(int level, ResultCallback<Object> callback);

    void onBackPressed(ResultCallback<Object> callback);

    /**
     * Boolean hooks get a ResultCallback<Boolean>, so the implementation can read the default
     * result, such as whether super consumed the key, and return either that result or its own
     * answer.
     */
    boolean dispatchKeyEvent(KeyEvent event, ResultCallback<Boolean> callback);

    boolean dispatchTouchEvent(MotionEvent event, ResultCallback<Boolean> callback);

    boolean onKeyDown(int keyCode, KeyEvent event, ResultCallback<Boolean> callback);

    boolean onKeyUp(int keyCode, KeyEvent event, ResultCallback<Boolean> callback);

    void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback<Object> callback);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, ResultCallback<Object> callback);

    void onNewIntent(Intent intent, ResultCallback<Object> callback);

    boolean onTouchEvent(MotionEvent event, ResultCallback<Boolean> callback);

    boolean onGenericMotionEvent(MotionEvent event, ResultCallback<Boolean> callback);
}
