/*
 * Robolectric tests of launch bookkeeping. They cover launch counts per version and per day, first
 * play time and play count, the launch interval, the version and consecutive-day counters, the
 * last launch time, and readiness after an online config fetch. Boot.relaunch and Boot.reinstall
 * reset the tracker the way a restart or a fresh install would, and SdkTestBase supplies the
 * starting state.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import app.helper.MarketConfig;
import app.helper.UserAppHelper;
import app.ralvovia.OnlineConfigManager;

import com.common.common.AppType;
import com.common.common.DeviceInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sdk.SdkInitializer;
import support.Boot;
import support.SdkTestBase;

public class AppLaunchTrackerTest extends SdkTestBase {
    /**
     * Seconds per day; first play times are int seconds, as nowSeconds produces them.
     */
    private static final int DAY = 86400;
    private final Application app = RuntimeEnvironment.getApplication();

    private static int nowSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    @Test
    public void eachLaunchIsCountedPerVersionAndPerDay() throws Exception {
        Boot.settle();
        AppLaunchTracker tracker = AppLaunchTracker.getInstance();
        assertEquals(1, tracker.getLaunchCountValue());
        assertTrue(tracker.isFirstLaunch());
        // The day counter's key is the launcher day number as a string; for example, day 3 gives
        // "3".
        String today = "" + DeviceInfo.getLauncherDays(app);
        assertEquals(1, UserAppHelper.getIntPref(today, 0));

        Boot.relaunch(AppLaunchTracker.class);
        SdkInitializer.init(app);
        tracker = AppLaunchTracker.getInstance();
        assertEquals(2, tracker.getLaunchCountValue());
        assertFalse(tracker.isFirstLaunch());
        assertEquals(2, UserAppHelper.getIntPref(today, 0));
        // getLaunchCount stays 0 on a second start of the same version but is 1 on the first start
        // after the version name changes, while the day counter reaches 3.
        assertEquals(0, tracker.getLaunchCount());

        Boot.pkg().versionName = "2.0";
        Boot.relaunch(AppLaunchTracker.class);
        SdkInitializer.init(app);
        assertEquals(1, AppLaunchTracker.getInstance().getLaunchCount());
        assertEquals(3, UserAppHelper.getIntPref(today, 0));
    }

    @Test
    public void playTimesAndIntervalComeFromTheOldStoreForCGames() {
        assertEquals(1, AppLaunchTracker.getInstance().getLaunchInterval(app));
        assertEquals(1, AppLaunchTracker.getPlayTimes(app));
        // Three days and a minute ago: the interval is whole days passed plus one, 3 + 1 = 4, and
        // the extra minute keeps the time off the exact boundary.
        int firstPlay = nowSeconds() - 3 * DAY - 60;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("user_firstPlayTime", firstPlay).putInt("user_playTimes", 5).commit();
        assertEquals(4, AppLaunchTracker.getInstance().getLaunchInterval(null));
        assertEquals(firstPlay, AppLaunchTracker.getFirstPlayTime(app));
        assertEquals(5, AppLaunchTracker.getPlayTimes(app));
    }

    @Test
    public void otherAppTypesKeepFirstPlayTimeAndPlayTimesInTheirOwnStore() {
        // Non-C app types write the first play time and the play count to UserAppHelper's
        // preferences; the finally restores C_GAME_APP so later tests see the default.
        MarketConfig.appType = AppType.U3D_GAME_APP;
        try {
            int before = nowSeconds();
            assertEquals(1, AppLaunchTracker.getInstance().getLaunchInterval(app));
            int firstPlay = UserAppHelper.getIntPref("user_firstPlayTime", 0);
            assertTrue(firstPlay >= before && firstPlay <= nowSeconds());
            assertEquals(firstPlay, AppLaunchTracker.getFirstPlayTime(app));
            assertEquals(1, AppLaunchTracker.getPlayTimes(app));
            assertEquals(1, UserAppHelper.getIntPref("user_playTimes", 0));
            UserAppHelper.setIntPref("user_firstPlayTime", firstPlay - 2 * DAY);
            assertEquals(3, AppLaunchTracker.getInstance().getLaunchInterval(app));
        } finally {
            MarketConfig.appType = AppType.C_GAME_APP;
        }
    }

    @Test
    public void versionCountGrowsWithEachNewerVersion() throws Exception {
        Boot.reinstall(AppLaunchTracker.class);
        AppLaunchTracker tracker = AppLaunchTracker.getInstance();
        // Only a higher version raises the count: the inputs 1, 1, 3, 2, 4 give 1, 1, 2, 2, 3.
        assertEquals(1, tracker.updateVersionCount(1));
        assertEquals(1, tracker.updateVersionCount(1));
        assertEquals(2, tracker.updateVersionCount(3));
        assertEquals(2, tracker.updateVersionCount(2));
        assertEquals(3, tracker.updateVersionCount(4));

        Boot.reinstall(AppLaunchTracker.class);
        tracker = AppLaunchTracker.getInstance();
        // After another reinstall, the first call with version 2 gives 0, and so does
        // getConsecutiveDays(1).
        assertEquals(0, tracker.updateVersionCount(2));
        assertEquals(0, tracker.getConsecutiveDays(1));
    }

    @Test
    public void consecutiveDaysCountEachNewDayOnce() throws Exception {
        Boot.reinstall(AppLaunchTracker.class);
        AppLaunchTracker tracker = AppLaunchTracker.getInstance();
        tracker.getLaunchInterval(app);
        assertEquals(1, tracker.getConsecutiveDays(1));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("user_firstPlayTime", nowSeconds() - 2 * DAY - 60).commit();
        tracker.getLaunchInterval(app);
        // Moving the first play two days back adds one day, and asking again on that day leaves it
        // at 2.
        assertEquals(2, tracker.getConsecutiveDays(1));
        assertEquals(2, tracker.getConsecutiveDays(1));
    }

    @Test
    public void lastLaunchTimeIsTheTimeOfThePreviousStart() throws Exception {
        Boot.reinstall(AppLaunchTracker.class);
        long before = System.currentTimeMillis();
        // The value is 0 on a fresh install; after a relaunch it is the millisecond time of the
        // previous start.
        assertEquals(0, AppLaunchTracker.getInstance().getLastLaunchTime());
        Boot.relaunch(AppLaunchTracker.class);
        long last = AppLaunchTracker.getInstance().getLastLaunchTime();
        assertTrue(last >= before && last <= System.currentTimeMillis());
    }

    @Test
    public void readyOnlyOnceAConfigWithAVersionIsFetched() throws Exception {
        assertFalse(AppLaunchTracker.getInstance().isReady());
        // An empty version makes the cache valid but not ready; the version "h1" makes it ready.
        Boot.fetchConfig("{}", "");
        assertTrue(OnlineConfigManager.getInstance().isCacheValid());
        assertFalse(AppLaunchTracker.getInstance().isReady());
        Boot.fetchConfig("{}", "h1");
        assertTrue(AppLaunchTracker.getInstance().isReady());
    }
}
