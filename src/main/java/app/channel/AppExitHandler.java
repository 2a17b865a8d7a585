/*
 * One static hook that ignores its Application argument and only flushes EventTracker, which
 * empties its held list.
 */
package app.channel;

import android.app.Application;

import app.statistics.EventTracker;

// Runs before the app ends its process (UserAppHelper.exitApp): writes out the held events.
public class AppExitHandler {

    public static void onExit(Application app) {
        EventTracker.flush();
    }
}
