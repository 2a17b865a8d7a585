/*
 * Keeps a list of the app's live activities in creation order, fed by the lifecycle callbacks it
 * registers on the Application. get() creates and registers the shared tracker. onActivityCreated
 * appends to the list and onActivityDestroyed removes from it. The readers return the last entry,
 * a copy of the list, or whether any entry remains. Every method that touches the list is
 * synchronized on the tracker, so readers on other threads see a consistent list.
 */
package app.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

// The stack of live activities, kept from the application's lifecycle callbacks.
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityTracker instance;
    private final Application app;
    private final List<Activity> stack = new ArrayList<>();

    private ActivityTracker(Application app) {
        this.app = app;
    }

    public static synchronized ActivityTracker get(Application app) {
        // A call with a different Application builds and registers a fresh tracker, which starts
        // with an empty list.
        if (instance == null || instance.app != app) {
            instance = new ActivityTracker(app);
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public synchronized Activity getTopActivity() {
        // The most recently created activity that has not yet been destroyed; null when there is
        // none.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public synchronized List<Activity> getActivityStack() {
        // A copy, so callers can iterate it while activities come and go.
        return new ArrayList<>(stack);
    }

    public synchronized boolean hasActivityAlive() {
        return !stack.isEmpty();
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        stack.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Removes the entry wherever it sits, not only from the top.
        stack.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
