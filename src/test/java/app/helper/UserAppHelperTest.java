/*
 * Covers UserAppHelper's task bookkeeping, saved debug level and prefs, app and device facts, push
 * params, notifications, intents for URLs and APKs, the activity stack, and the work done on exit.
 * The tests build their cases with Robolectric shadows: package info, Build values, settings,
 * telephony, the notification and activity managers, and logs. Boot.settle and Boot.relaunch come
 * first wherever a test needs the app fully booted or restarted. AppExitHandler.onExit flushes
 * queued events and kills the app's processes.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.channel.AppExitHandler;
import app.channel.DebugFlags;

import com.common.UserAppEnv;
import com.common.common.DeviceInfo;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import support.Boot;
import support.SdkTestBase;

public class UserAppHelperTest extends SdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startIsDoneOnceEveryLoadedTaskIsMarkedAndOneTimeTasksStayDone() throws Exception {
        Boot.settle();
        UserAppHelper helper = UserAppHelper.getInstance();
        // No task has been loaded yet, so nothing can be pending and the check passes.
        assertTrue(helper.isAllTasksDone());
        helper.loadTaskState("ads", false);
        helper.loadTaskState("login", true);
        helper.markTaskDone("ads", false);
        // Only "ads" is marked, so the loaded "login" task still keeps the start from being done.
        assertFalse(helper.isAllTasksDone());
        helper.markTaskDone("login", true);
        assertTrue(helper.isAllTasksDone());

        Boot.relaunch(UserAppHelper.class);
        helper = UserAppHelper.getInstance();
        // "ads" was loaded with false and marked before the relaunch, so it still counts as done.
        helper.loadTaskState("ads", false);
        assertTrue(helper.isAllTasksDone());
        // "login" was loaded with true, so after the relaunch it must be marked again before the
        // start is done.
        helper.loadTaskState("login", true);
        assertFalse(helper.isAllTasksDone());
    }

    @Test
    public void debugLevelAndPrefsOutliveARelaunch() throws Exception {
        Boot.settle();
        assertEquals(0, DeviceInfo.getAppDebugStatic());
        // setAppDebugLevel is persisted: after the relaunch the static value read through
        // DeviceInfo is 1.
        UserAppHelper.setAppDebugLevel(1);
        UserAppHelper.saveDebugLevel(3);
        UserAppHelper.setStringPref("name", "Ann");
        UserAppHelper.setBoolPref("muted", true);
        Boot.relaunch(UserAppHelper.class);
        assertEquals(1, DeviceInfo.getAppDebugStatic());
        // Without DebugFlags.isDebug, getAppDebugLevel returns 0 whatever the argument.
        assertEquals(0, UserAppHelper.getAppDebugLevel(2));
        assertEquals(0, UserAppHelper.getAppDebugLevel(3));
        DebugFlags.isDebug = true;
        try {
            assertEquals(1, UserAppHelper.getAppDebugLevel(3));
        } finally {
            // isDebug is a static flag, so it is reset in finally to keep it from leaking into
            // later tests.
            DebugFlags.isDebug = false;
        }
        // The level saved with saveDebugLevel is kept apart from the app debug level and is read
        // back unchanged.
        assertEquals(3, UserAppHelper.getStoredDebugLevel());
        assertEquals("Ann", UserAppHelper.getStringPref("name", ""));
        assertTrue(UserAppHelper.getBoolPref("muted", false));
    }

    @Test
    public void appAndDeviceInfo() throws Exception {
        Boot.pkg().firstInstallTime = 1234L;
        // A Signature made from the hex text "cafe" holds the two bytes 0xca 0xfe, which is why
        // the expected MD5 below is taken over those bytes.
        Boot.pkg().signatures = new Signature[]{new Signature("cafe")};
        assertEquals("com.example.game", UserAppHelper.getAppName(app));
        assertEquals("1.0", UserAppHelper.getPackageVersion());
        // getStorageSpace returns the package's firstInstallTime, so the 1234 set above comes
        // back.
        assertEquals(1234L, UserAppHelper.getStorageSpace());
        byte[] md5 = MessageDigest.getInstance("MD5").digest(new byte[]{(byte) 0xca, (byte) 0xfe});
        // The digest is printed as zero-padded lowercase hex, always 32 digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), UserAppHelper.getAppSignature());

        ShadowBuild.setManufacturer("Big Co");
        ShadowBuild.setModel("X 1");
        assertEquals("Big Co X 1", UserAppHelper.getDeviceInfo(false));
        // With true, spaces become underscores: "Big Co X 1" becomes "Big_Co_X_1".
        assertEquals("Big_Co_X_1", UserAppHelper.getDeviceInfo(true));
        assertEquals(Build.VERSION.RELEASE, UserAppHelper.getOsVersion(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", UserAppHelper.getDeviceId());
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46001");
        assertEquals("46001", UserAppHelper.getSimOperator(app));
        // With no IMEI available, the result is an empty string, not null.
        assertEquals("", UserAppHelper.getDeviceImei(app));
        assertFalse(UserAppHelper.isDevelopMode());
        // The developer settings flag is read live from Settings.Global, so the change shows at
        // once.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        assertTrue(UserAppHelper.isDevelopMode());
    }

    @Test
    public void pushParamsNotificationUrlAndApkInstall() {
        Map<String, Object> params = UserAppHelper.getPushParams("{\"page\":\"shop\",\"n\":2}");
        assertEquals("shop", params.get("page"));
        // JSON numbers come back as Integer, so 2 equals the boxed int.
        assertEquals(2, params.get("n"));
        // Text that is not JSON gives an empty map instead of an exception.
        assertTrue(UserAppHelper.getPushParams("not json").isEmpty());

        UserAppHelper.showNotification(app, "Gift", true);
        UserAppHelper.showNotification(app, "News", false);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification id is the title's hashCode, which is how each notification is found
        // here.
        Notification gift = shadowOf(manager).getNotification("Gift".hashCode());
        assertEquals("Gift", gift.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(gift.contentIntent);
        // Passing false leaves the notification without a content intent.
        assertNull(shadowOf(manager).getNotification("News".hashCode()).contentIntent);

        UserAppHelper.openUrl(app, "https://example.com/event");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/event", view.getDataString());

        File apk = new File(app.getCacheDir(), "update.apk");
        assertEquals(0, UserAppHelper.installApk(app, apk));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // From here on, starting an activity that nothing handles fails, so installApk reports -1.
        shadowOf(app).checkActivities(true);
        assertEquals(-1, UserAppHelper.installApk(app, apk));
    }

    @Test
    public void activityStackFollowsCreatedAndDestroyedActivities() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        // Activities appear in creation order, and the last one created is the top.
        assertEquals(Arrays.asList(first.get(), second.get()), UserAppHelper.getActivityStack());
        assertSame(second.get(), UserAppHelper.getTopActivity());
        second.destroy();
        first.destroy();
        assertFalse(UserAppHelper.hasActivityAlive());
        assertNull(UserAppHelper.getTopActivity());
    }

    @Test
    public void exitWritesOutTheEventsHeldTillThen() throws Exception {
        Boot.settle();
        // The first exit flushes whatever boot queued, so the log cleared next holds only this
        // test's events.
        AppExitHandler.onExit(app);
        ShadowLog.clear();
        DeviceInfo.onEvent("app", "app_close");
        DeviceInfo.onNewEvent("app_close");
        AppExitHandler.onExit(app);
        String flushed = ShadowLog.getLogsForTag("COM-EventTracker").toString();
        // Both events are held until exit and written out together; onEvent's second argument ends
        // up as the label property.
        assertTrue(flushed, flushed.contains("flush 2 events")
                && flushed.contains("\"event\":\"app\",\"properties\":{\"label\":\"app_close\"}")
                && flushed.contains("\"event\":\"app_close\""));
    }

    @Test
    public void exitKillsEveryProcessOfTheAppAndNoOther() {
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 101, null);
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":push", 102, null);
        // This name only starts with the package name; it is neither the package itself nor one of
        // its ":" processes, so it must survive.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + "x", 103, null);
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(main, push, other));
        UserAppHelper.killOtherProcesses(app);
        assertTrue(ShadowProcess.wasKilled(101));
        assertTrue(ShadowProcess.wasKilled(102));
        assertFalse(ShadowProcess.wasKilled(103));
    }
}
