/*
 * Tracks app launch statistics in stored preferences: per-version launch counts, per-day session
 * counts, the last launch time, a first-play time, and counters of distinct versions and distinct
 * days seen. The singleton constructor loads the version launch count and records the launch time,
 * and onAppLaunch then increments and saves the per-version and per-day counts. updateVersionCount
 * and getConsecutiveDays both pass through checkFirstRun, sharing firstRunValue and the enabled
 * flag with it. getConsecutiveDays reads the firstPlayTime field, which only getLaunchInterval
 * sets, so calling getLaunchInterval first changes its day index.
 */
package app.channel;

import android.content.Context;
import android.content.res.AssetManager;

import codec.StringDecoder;
import app.helper.UserAppHelper;
import app.time.DateFormatFactory;

import com.common.common.AppType;
import com.common.common.DeviceInfo;
import com.common.common.utils.SharedPreferencesUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;

public class AppLaunchTracker {

    /**
     * Volatile so that double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile AppLaunchTracker instance;
    // 启动次数- 每次启动记录次数
    // 当天启动次数- 每天记录
    private int launchCount = 0;
    /**
     * Launches recorded for the current launcher day, set by recordLauncherDays.
     */
    private int launchSessions = 0;
    /**
     * Set when no session count was stored for the current day; it is never reset to false within
     * this instance.
     */
    private boolean firstLaunch = false;


    /**
     * Null until checkFirstRun loads it; afterwards it holds the highest value passed to
     * updateVersionCount.
     */
    private Integer firstRunValue;

    /**
     * Once false, checkFirstRun returns false for the life of this instance, so updateVersionCount
     * and getConsecutiveDays return 0.
     */
    private boolean enabled = true;
    /**
     * dayCount, versionCount and launchDays are lazily loaded copies of stored values; null means
     * not yet read.
     */
    private Integer dayCount;
    private Integer versionCount;
    private Integer launchDays;
    /**
     * First-play time in milliseconds, 0 until getLaunchInterval has run.
     */
    private long firstPlayTime;
    private long lastLaunchTime = 0;

    private AppLaunchTracker() {
        String versionName = UserAppHelper.getNetworkType(UserAppHelper.getApplication());
        // Key is built the same way as in onAppLaunch, so this reads the count saved by earlier
        // launches before onAppLaunch adds this one.
        launchCount = UserAppHelper.getIntPref(StringDecoder.decode(new byte[]{}, new byte[]{}) + versionName, 0);
        // Called here so lastLaunchTime holds the time stored before this instance was created.
        this.recordLaunchTime();
    }

    /**
     * The first call reads preferences and writes the launch time as a side effect.
     */
    public static AppLaunchTracker getInstance() {
        if (instance == null) {
            synchronized (AppLaunchTracker.class) {
                if (instance == null) {
                    instance = new AppLaunchTracker();
                }
            }
        }
        return instance;
    }

    // 获取启动次数（当前版本app启动次数）
    public int getLaunchCount() {
        // Returns the stored count only when DeviceInfo.isInstallVersion reports false; otherwise
        // 0.
        if (!DeviceInfo.isInstallVersion(UserAppHelper.getApplication())) {
            return launchCount;
        }
        return 0;
    }

    /**
     * Counts distinct increasing values seen. Example: stored value 3 and count 2, called with 5
     * gives value 5 and count 3; a second call with 5 or any lower value leaves the count at 3.
     */
    public int updateVersionCount(int value) {
        if (!checkFirstRun(value)) return 0;

        if (versionCount == null) {
            // A missing value (-1) is seeded with 1 and stored, so the first value counts as one.
            int count = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (count == -1) {
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
                count = 1;
            }
            versionCount = count;
        }
        // firstRunValue is non-null here because checkFirstRun returned true.
        if (value > firstRunValue) {
            firstRunValue = value;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), value);

            this.versionCount = this.versionCount + 1;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), this.versionCount);
        }

        return this.versionCount;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void recordLaunchTime() {
        // The same decoded key is used for the read and the write.
        String LAST_LAUNCH_TIME_STR = StringDecoder.decode(new byte[]{}, new byte[]{});
        // Read before overwriting, so lastLaunchTime is the previous launch's time, or 0 if none
        // was stored.
        this.lastLaunchTime = SharedPreferencesUtil.getInstance().getLong(LAST_LAUNCH_TIME_STR, 0);
        long curTime = System.currentTimeMillis();
        // Writes only when the clock is ahead of the stored time, so a clock set backwards leaves
        // the later stored time in place.
        if (curTime > lastLaunchTime) {
            SharedPreferencesUtil.getInstance().setLong(LAST_LAUNCH_TIME_STR, curTime);
        }
        DebugFlags.logDebug("COM-AppLuncherDay", "appLastLaunchTime.>" + lastLaunchTime + "<..curTime..>" + curTime);
    }

    private void recordLauncherDays(Context context) {
        int launcherDay = DeviceInfo.getLauncherDays(context);
        // One key per launcher day number, so each day keeps its own session count.
        String key_day_time = StringDecoder.decode(new byte[]{}, new byte[]{}) + launcherDay;
        int pr_session_count = UserAppHelper.getIntPref(key_day_time, 0);
        this.launchSessions = pr_session_count;
        // 如果不存在记录 本次为首次启动
        if (pr_session_count == 0) {
            // A zero or missing count marks this as the first launch of that day.
            this.firstLaunch = true;
        }
        // 启动次数加 1 并且存储
        this.launchSessions = pr_session_count + 1;
        // 记录本次的值（天数的键-pr_session_count+1）
        UserAppHelper.setIntPref(key_day_time, this.launchSessions);
    }

    /**
     * 获取第一次闯关时间
     */
    public static int getFirstPlayTime(Context context) {
        // A null context returns 0.
        if (context != null) {
            if (AppType.C_GAME_APP.name.equals(UserAppHelper.getAppTypeName())) {
                // Game-type apps read seconds from SpHelper and do not store the fallback, so each
                // call returns the current time until something else writes the value.
                int firstPlayTime = SpHelper.getInstance(context).getInt("user_firstPlayTime", 0);
                if (firstPlayTime == 0) {
                    firstPlayTime = (int) (System.currentTimeMillis() / 1000);
                }
                return firstPlayTime;
            } else {
                // Stored in seconds as an int.
                long firstTime = UserAppHelper.getIntPref("user_firstPlayTime", 0);
                // When the asset exists, the value is migrated once from SpHelper into
                // UserAppHelper preferences.
                if (firstTime == 0 && assetExists("oldVersion.txt")) {
                    firstTime = SpHelper.getInstance(context).getInt("user_firstPlayTime", 0);
                    UserAppHelper.setIntPref("user_firstPlayTime", (int) firstTime);
                }

                // Still 0 after migration means no earlier record exists, so the current time in
                // seconds is stored and returned.
                if (firstTime == 0) {
                    firstTime = System.currentTimeMillis() / 1000;
                    UserAppHelper.setIntPref("user_firstPlayTime", (int) firstTime);
                }
                return (int) firstTime;
            }
        }
        return 0;
    }

    /**
     * Opens and closes the asset to test that it exists; any exception, such as a missing file, is
     * logged and gives false.
     */
    private static boolean assetExists(String fileName) {
        AssetManager assets = UserAppHelper.getApplication().getAssets();
        try {
            InputStream open = assets.open(fileName);
            open.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugFlags.logDebug("COM-AppLuncherDay", fileName + "");
        }
        return false;
    }

    /**
     * 获取闯关次数
     */
    public static int getPlayTimes(Context context) {
        if (context != null) {
            if (AppType.C_GAME_APP.name.equals(UserAppHelper.getAppTypeName())) {
                int times = SpHelper.getInstance(context).getInt("user_playTimes", 0);
                // Never returns less than 1, but game-type apps do not store that 1.
                if (times == 0) {
                    times = 1;
                }
                return times;
            } else {
                int playTimes = UserAppHelper.getIntPref("user_playTimes", 0);
                // Same one-time migration from SpHelper as getFirstPlayTime.
                if (playTimes == 0 && assetExists("oldVersion.txt")) {
                    playTimes = SpHelper.getInstance(context).getInt("user_playTimes", 0);
                    UserAppHelper.setIntPref("user_playTimes", playTimes);
                }
                // Stores 1 so later calls read a non-zero count.
                if (playTimes == 0) {
                    playTimes = 1;
                    UserAppHelper.setIntPref("user_playTimes", 1);
                }
                return playTimes;
            }
        }
        return 0;
    }

    /**
     * Decides once per instance whether tracking runs. With nothing stored (-1), only value 1 is
     * accepted and stored; any other value, such as 2, disables tracking. Once a value is stored,
     * it is loaded and any value is accepted.
     */
    public boolean checkFirstRun(int value) {
        if (!enabled) return false;

        if (firstRunValue == null) {
            int first = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (first == -1) {
                if (value == 1) {
                    SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), value);
                    firstRunValue = value;
                } else {
                    // The disable is not stored, so a new process checks again.
                    enabled = false;
                    return false;
                }
            } else {
                firstRunValue = first;
            }
        }
        return true;
    }

    /**
     * Both checks must pass; both read from ConfigStore for the application context.
     */
    public boolean isReady() {
        boolean configLoaded = ConfigStore.getInstance().isConfigLoaded(UserAppHelper.getApplication());
        boolean configValid = ConfigStore.getInstance().isConfigValid(UserAppHelper.getApplication());
        return configLoaded && configValid;
    }

    /**
     * 获取累计打开天数
     */
    public int getConsecutiveDays(int value) {
        // Counts distinct day indexes on which it is called, not an unbroken run of days.
        if (!checkFirstRun(value)) return 0;

        int dayIndex;
        // firstPlayTime is 0 unless getLaunchInterval ran earlier, and then the day index is 1.
        if (firstPlayTime == 0) {
            dayIndex = 1;
        } else {
            long curTime = System.currentTimeMillis();
            // Whole days since the first play. Example: 2.5 days ago is 216,000,000 ms, which
            // gives 2 days and day index 3.
            long day = (curTime - firstPlayTime) / 86400L / 1000L;
            dayIndex = (int) day + 1;
        }
        // Clamps to 1 when the clock is before the first-play time.
        if (dayIndex <= 0) {
            dayIndex = 1;
        }
        if (launchDays == null) {
            int launchdays = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            // A missing stored day is seeded with today's index, so today is not counted again
            // below.
            if (launchdays == -1) {
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), dayIndex);
                launchdays = dayIndex;
            }
            launchDays = launchdays;
        }
        if (dayCount == null) {
            int daycount = SharedPreferencesUtil.getInstance().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (daycount == -1) {
                // A missing count starts at 1 for the first day.
                SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
                daycount = 1;
            }
            dayCount = daycount;
        }

        // Any later day adds exactly one, whatever the gap. Example: stored day 3 with count 2,
        // called on day 6, gives day 6 and count 3.
        if (dayIndex > launchDays) {
            launchDays = dayIndex;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), dayIndex);

            this.dayCount = this.dayCount + 1;
            SharedPreferencesUtil.getInstance().setInt(StringDecoder.decode(new byte[]{}, new byte[]{}), this.dayCount);
        }

        return this.dayCount;
    }


    /**
     * 获取当前app启动次数
     */
    public int getLaunchCountValue() {
        // Unlike getLaunchCount, this skips the install-version check.
        return this.launchCount;
    }

    /**
     * 每次启动记录启动次数
     */
    public void onAppLaunch(Context context) {
        String versionName = UserAppHelper.getNetworkType(context);
        // 启动次数加 1 并且存储
        String launchCountKey = StringDecoder.decode(new byte[]{}, new byte[]{}) + versionName;
        // 先获取旧值
        int storedCount = UserAppHelper.getIntPref(launchCountKey, 0);
        // Each call adds one, so it must run exactly once per launch.
        this.launchCount = storedCount + 1;
        // 把新值记录
        UserAppHelper.setIntPref(launchCountKey, this.launchCount);
        // 记录当天启动次数
        this.recordLauncherDays(context);
        if (DebugFlags.isDebug)
            UserAppHelper.logDebug("COM-AppLuncherDay", versionName + "" + launchCount + "" + launchSessions + "");
    }

    public int getLaunchInterval(Context context) {
        // A null context falls back to the application.
        if (context == null) {
            context = UserAppHelper.getApplication();
        }
        if (context != null) {
            long firstPlayTime = 0;
            if (AppType.C_GAME_APP.name.equals(UserAppHelper.getAppTypeName())) {
                // The cast to long before multiplying by 1000 keeps the seconds-to-milliseconds
                // result from overflowing int.
                firstPlayTime = (long) SpHelper.getInstance(context).getInt("user_firstPlayTime", 0) * 1000;
            } else {
                firstPlayTime = UserAppHelper.getIntPref("user_firstPlayTime", 0);
                // Same migration and seeding as getFirstPlayTime, so this path never leaves the
                // time at 0.
                if (firstPlayTime == 0 && assetExists("oldVersion.txt")) {
                    firstPlayTime = SpHelper.getInstance(context).getInt("user_firstPlayTime", 0);
                    UserAppHelper.setIntPref("user_firstPlayTime", (int) firstPlayTime);
                }

                if (firstPlayTime == 0) {
                    firstPlayTime = System.currentTimeMillis() / 1000;
                    UserAppHelper.setIntPref("user_firstPlayTime", (int) firstPlayTime);
                }
                // Converts the stored seconds to milliseconds.
                firstPlayTime *= 1000L;
            }
            // Shared with getConsecutiveDays, which reads this field.
            this.firstPlayTime = firstPlayTime;
            // Reached only on the game-type path when nothing is stored; day 1 is returned.
            if (firstPlayTime == 0) {
                if (DebugFlags.isDebug) {
                    long currentTime = System.currentTimeMillis();
                    java.util.TimeZone timeZone = java.util.TimeZone.getTimeZone("Asia/Shanghai");
                    String timeString = AppUtils.formatTime(currentTime, DateFormatFactory.create(), timeZone);
                    UserAppHelper.logDebug("COM-AppLuncherDay", String.format(java.util.Locale.ENGLISH, "首次运行，记录时间:%s", timeString));
                }
                return 1;
            }
            if (firstPlayTime > 0) {
                long curTime = System.currentTimeMillis();
                if (DebugFlags.isDebug) {
                    java.util.TimeZone timeZone = java.util.TimeZone.getTimeZone("Asia/Shanghai");
                    SimpleDateFormat format = DateFormatFactory.create();

                    String fpt = AppUtils.formatTime(firstPlayTime, format, timeZone);
                    String curt = AppUtils.formatTime(curTime, format, timeZone);

                    UserAppHelper.logDebug("COM-AppLuncherDay", String.format(java.util.Locale.ENGLISH, "获取启动日期，首次运行时间:%s, 当前时间:%s", fpt, curt));
                }

                // Day 1 is the day of first play, so AppUtils.daysBetween plus one.
                return (int) AppUtils.daysBetween(firstPlayTime, curTime) + 1;
            }
        }
        return 0;
    }

    /**
     * The launch time stored before this instance recorded its own, or 0.
     */
    public long getLastLaunchTime() {
        return this.lastLaunchTime;
    }
}
