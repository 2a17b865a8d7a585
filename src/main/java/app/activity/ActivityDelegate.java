/*
 * Bridges an Android activity to a LifecycleCallbacks implementation found by reflection and held
 * in a process-wide singleton. attachActivity replaces the singleton and binds an activity.
 * onCreate then loads the callbacks if needed, forwards creation, and queues start, resume, focus
 * and delegate attachment on the main looper. Every other lifecycle and input method forwards to
 * the attached delegate, or runs the caller's callback directly while no delegate is set yet.
 * Views requested through the notify listener are set on the bound activity.
 */
package app.activity;

import lifecycle.LifecycleCallbacks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import bridge.ViewNotifyListener;
import bridge.HostWrapper;
import bridge.ConfigManagerHandle;
import bridge.ResultCallback;

public class ActivityDelegate{
    /**
     * Single shared delegate; each attachActivity call replaces it rather than resetting it, so
     * state tied to a previous activity goes with the old object.
     */
    private static ActivityDelegate instance;

    private Activity activity;

    private Bundle savedState;

    /**
     * Created by reflection in initCallbacks and called directly only during the onCreate sequence
     * and its posted tasks.
     */
    private LifecycleCallbacks callbacks;

    /**
     * Same object as callbacks, but assigned only in attachDelegate; while it is null every
     * forwarding method falls back to invoking the caller's callback itself.
     */
    private LifecycleCallbacks delegate;

    private HostWrapper host;
    /**
     * True for every instance built by the private constructor; setHost clears it only when the
     * host is also a Context.
     */
    private boolean standalone = false;

    private ActivityDelegate(){
        standalone = true;
    }


    /**
     * The class name is the application package plus the GameAct suffix, so the callbacks class
     * must live in that package. A failed lookup surfaces as a RuntimeException with an empty
     * message. The listener routes view and layout requests back to this instance, and onNotify is
     * ignored.
     */
    public void initCallbacks(Application context){
        String fqn = context.getPackageName() + ".GameAct";
        callbacks = createCallbacks(fqn);
        if (callbacks == null){
            throw new RuntimeException("");
        }
        callbacks.setNotifyState(new ViewNotifyListener() {
            @Override
            public void onContentView(View view) {
                setContentViewStatic(ActivityDelegate.this, view);
            }

            @Override
            public void onContentLayout(int res) {
                setContentViewById(ActivityDelegate.this, res);
            }

            @Override
            public void onNotify() {
            }
        });
    }

    /**
     * The old instance's callbacks receive onDetachedFromActivity before the reference is
     * overwritten; the new instance starts with no callbacks, so the next onCreate loads them
     * again.
     */
    public static void attachActivity(Activity activity){
        if (instance != null && instance.callbacks != null){
            instance.callbacks.onDetachedFromActivity();
        }
        instance = new ActivityDelegate();
        instance.activity = activity;
    }

    public static void setContentViewById(ActivityDelegate receiver, int id) {
        receiver.setContentViewRes(id);
    }

    private Activity findActivity() {
        return activity != null ? activity : null;
    }

    /**
     * An instance created here has no activity, so onCreate on it needs callbacks already
     * initialised, because initCallbacks reads the application from the activity.
     */
    public static ActivityDelegate getInstance(){
        if (instance == null){
            instance = new ActivityDelegate();
        }
        return instance;
    }

    /**
     * Runs last of the three posted tasks: it delivers a focus gain to the callbacks, then
     * publishes them as delegate, after which the forwarding methods stop short-circuiting.
     */
    private void attachDelegate(){
        callbacks.onWindowFocusChanged(true, () -> focusNoop());
        delegate = callbacks;
    }

    private void bindStart(){
        callbacks.onStart(() -> startNoop());
    }

    private void bindResume(){
        callbacks.onResume(() -> resumeNoop());
    }

    /**
     * Creation is forwarded synchronously. Start, resume and delegate attachment are then posted
     * to the main looper, whose handler runs them in post order after the current message
     * finishes. Until the third task runs, calls to the forwarding methods invoke their fallback
     * callbacks instead of reaching the callbacks object.
     */
    public void onCreate(Bundle savedState) {
        this.savedState = savedState;
        if (callbacks == null){
            initCallbacks(activity.getApplication());
        }
        callbacks.onCreate(savedState,()-> createNoop());
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(() -> bindStart());
        uiHandler.post(() -> bindResume());
        uiHandler.post(() -> attachDelegate());
    }



    /**
     * Pattern shared by all forwarders below: with a delegate, the call and the callback are
     * passed to it together; without one, the callback runs immediately.
     */
    public void onStart(ResultCallback<Object> callback) {
        if(delegate != null)delegate.onStart(callback);
        else callback.invoke();
    }

    public void onStop(ResultCallback<Object> callback) {
        if(delegate != null)delegate.onStop(callback);
        else callback.invoke();
    }

    public void onResume(ResultCallback<Object> callback) {
        if(delegate != null)delegate.onResume(callback);
        else callback.invoke();
    }

    public void onPause(ResultCallback<Object> callback) {
        if(delegate != null)delegate.onPause(callback);
        else callback.invoke();
    }

    public void onRestart(ResultCallback<Object> callback) {
        if(delegate != null)delegate.onRestart(callback);
        else callback.invoke();
    }

    public void onDestroy(ResultCallback<Object> callback) {
        if(delegate != null)delegate.onDestroy(callback);
        else callback.invoke();
    }

    public void onSaveInstanceState(Bundle outState, ResultCallback<Object> callback) {
        if(delegate != null)delegate.onSaveInstanceState(outState, callback);
        else callback.invoke();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, ResultCallback<Object> callback) {
        if(delegate != null)delegate.onRestoreInstanceState(savedInstanceState, callback);
        else callback.invoke();
    }

    public void onPointerCaptureChanged(boolean hasCapture, ResultCallback<Object> callback) {
        if(delegate != null)delegate.onPointerCaptureChanged(hasCapture, callback);
        else callback.invoke();
    }

    public void onWindowFocusChanged(boolean hasFocus, ResultCallback<Object> callback) {
        if(delegate != null)delegate.onWindowFocusChanged(hasFocus, callback);
        else callback.invoke();
    }

    public void onLowMemory(ResultCallback<Object> callback) {
        if(delegate != null)delegate.onLowMemory(callback);
        else callback.invoke();
    }

    public void onConfigurationChanged(@NonNull Configuration newConfig, ResultCallback<Object> callback) {
        if(delegate != null)delegate.onConfigurationChanged(newConfig, callback);
        else callback.invoke();
    }

    public void onTrimMemory(int level, ResultCallback<Object> callback) {
        if(delegate != null)delegate.onTrimMemory(level, callback);
        else callback.invoke();
    }

    public void onBackPressed(ResultCallback<Object> callback) {
        if(delegate != null)delegate.onBackPressed(callback);
        else callback.invoke();
    }

    /**
     * The boolean variants return the delegate's answer, or the callback's own result when no
     * delegate is attached.
     */
    public boolean dispatchKeyEvent(KeyEvent event, ResultCallback<Boolean> callback) {
        return delegate != null ? delegate.dispatchKeyEvent(event, callback) : callback.invoke();
    }

    public boolean dispatchTouchEvent(MotionEvent ev, ResultCallback<Boolean> callback) {
        return delegate != null ? delegate.dispatchTouchEvent(ev, callback) : callback.invoke();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, ResultCallback<Boolean> callback) {
        return delegate != null ? delegate.onKeyDown(keyCode, event, callback) : callback.invoke();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, ResultCallback<Boolean> callback) {
        return delegate != null ? delegate.onKeyUp(keyCode, event, callback) : callback.invoke();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback<Object> callback) {
        if(delegate != null)delegate.onActivityResult(requestCode, resultCode, data, callback);
        else callback.invoke();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, ResultCallback<Object> callback) {
        if(delegate != null)delegate.onRequestPermissionsResult(requestCode, permissions, grantResults, callback);
        else callback.invoke();
    }

    public void onNewIntent(Intent intent, ResultCallback<Object> callback) {
        if(delegate != null)delegate.onNewIntent(intent, callback);
        else callback.invoke();
    }

    public boolean onTouchEvent(MotionEvent event, ResultCallback<Boolean> callback) {
        return delegate != null ? delegate.onTouchEvent(event, callback) : callback.invoke();
    }

    public boolean onGenericMotionEvent(MotionEvent event, ResultCallback<Boolean> callback) {
        return delegate != null ? delegate.onGenericMotionEvent(event, callback) : callback.invoke();
    }

    public ConfigManagerHandle getConfigManager(){ return null;}

    /**
     * Instantiates the named class through its no-argument constructor. A missing class, an
     * inaccessible constructor, an abstract type, or a class that is not a LifecycleCallbacks each
     * yields null after the stack trace is printed.
     */
    public LifecycleCallbacks createCallbacks(String className) {
        try {
            Class<?> cls = Class.forName(className);

            return (LifecycleCallbacks) cls.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing when no activity is bound; the same holds for the layout-id variant below.
     */
    private void setContentView(View view) {
        Activity activity = findActivity();
        if (activity != null){
            activity.setContentView(view);
        }
    }

    /**
     * Static entry used by the anonymous notify listener to reach the private setter.
     */
    public static void setContentViewStatic(ActivityDelegate receiver, View view) {
        receiver.setContentView(view);
    }

    private void setContentViewRes(int id) {
        Activity activity = findActivity();
        if (activity != null){
            activity.setContentView(id);
        }
    }

    public Activity getActivity(){
        return activity;
    }

    public HostWrapper getHost(){
        return host;
    }

    public boolean isStandalone() {
        return standalone;
    }

    /**
     * Completion callbacks that the posted tasks hand to the callbacks object; each returns null
     * and does nothing else.
     */
    private static Object createNoop() { return null;}

    private static Object startNoop() { return null;}

    private static Object resumeNoop() { return null;}

    private static Object focusNoop() { return null;}


    /**
     * Only a host that is also a Context clears standalone; other hosts are stored without
     * changing the flag, and nothing here sets it back to true.
     */
    public void setHost(HostWrapper host) {
        if (host instanceof Context){
            standalone = false;
        }
        this.host = host;
    }
}
