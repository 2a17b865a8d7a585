package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
            "app.channel.ErrorReporter", "app.channel.LogService", "app.channel.PushManager",
            "app.statistics.NetworkMonitor", "app.statistics.StatisticsConfig",
            "events.EventFilterManager", "usage.UsageTracker",
            "com.common.common.helper.AdsManagerHelper",
            "com.common.common.utils.SharedPreferencesUtil",
    };

    @After
    public void resetSingletons() throws Exception {
        // The boot's online-config fetch runs on its own thread and reaches these singletons:
        // let it finish first, or it makes them again (with this test's app) after the reset.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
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
}
