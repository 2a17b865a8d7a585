/*
 * Statistics start before the launch is counted; each call counts one more launch, as the tests do
 * after relaunching.
 */
package sdk;

import android.app.Application;

import app.channel.AppLaunchTracker;
import app.statistics.StatisticHelper;

/**
 * Starts the statistics and counts the launch.
 */
public class SdkInitializer {
    public static void init(Application app) {
        StatisticHelper.init(app);
        AppLaunchTracker.getInstance().onAppLaunch(app);
    }
}
