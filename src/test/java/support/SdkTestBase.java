package support;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ralvovia.OnlineConfigManager;
import app.ralvovia.OnlineConfigScheduler;
import app.ralvovia.RemoteConfigManager;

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
        stopOnlineConfig();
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

    /** UserApp's boot starts the online config's fetch thread: stop it, so no fetch of this test runs on into the next. */
    private static void stopOnlineConfig() throws Exception {
        Object manager = field(OnlineConfigManager.class, "instance").get(null);
        if (manager != null) {
            OnlineConfigScheduler task = RemoteConfigManager.getSyncTask(
                    (RemoteConfigManager) field(OnlineConfigManager.class, "scheduler").get(manager));
            if (task != null) {
                task.stop();
                for (int i = 0; i < 1000 && task.isFetching(); i++) {
                    Thread.sleep(10);
                }
            }
        }
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
