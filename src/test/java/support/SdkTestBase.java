/*
 * Runs each subclass test under Robolectric and, after each, nulls every static non-final field
 * whose type is one of the listed classes, looked up by name. The fetch thread is ended before
 * that reset, not after, so nothing is rebuilt between the two steps.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric creates a new UserApp for each test while the SDK's singletons stay in the
 * sandbox: this base clears them after each test so that the next app starts from scratch.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    private static final String[] SINGLETONS = {
            "app.helper.UserAppHelper", "app.channel.ChannelUtil", "app.channel.UnionIdStore",
            "app.channel.AppLaunchTracker", "app.activity.ActivityDelegate",
            "app.ralvovia.OnlineConfigManager", "app.statistics.EventFilter",
            "game.callback.GameCallback", "com.jh.utils.NumUtil", "app.channel.ActivityTracker",
            "events.EventFilterManager",
            "com.common.common.utils.SharedPreferencesUtil",
    };

    @After
    public void resetSingletons() throws Exception {
        stopOnlineConfigFetch();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Ends the online config fetch thread that the app started, so that it does not recreate the
     * singletons (with this test's app) after the reset. Its request answers on the main looper.
     */
    public static void stopOnlineConfigFetch() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "OCTaskScheduler".equals(thread.getName())) {
                ((HandlerThread) thread).quit();
                // Each round idles the main looper, where the thread's request is answered, then
                // joins for 50 ms; after 300 rounds, about 15 seconds, it gives up and leaves the
                // thread alive without error.
                for (int i = 0; i < 300 && thread.isAlive(); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    thread.join(50);
                }
            }
        }
    }
}
