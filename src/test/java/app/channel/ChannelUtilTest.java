/*
 * Robolectric tests of how the channel is chosen from the app's meta-data. They cover weighted
 * draws on first run, what is kept across relaunches, the A/B split of the first channel,
 * test-model files, store groups, external and ad ids, and the choice of store package. install
 * and draws re-create ChannelUtil as a fresh install, so each draw is new.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;

import app.helper.UserAppHelper;

import com.common.common.utils.DevicesUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import support.Boot;
import support.SdkTestBase;

public class ChannelUtilTest extends SdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh install whose meta-data holds the given UMENG_CHANNEL; ChannelUtil re-initialised as initApp does. */
    private ChannelUtil install(String umengChannel) throws Exception {
        Boot.pkg().applicationInfo.metaData.putString("UMENG_CHANNEL", umengChannel);
        Boot.reinstall(ChannelUtil.class);
        ChannelUtil.getInstance().init(app);
        return ChannelUtil.getInstance();
    }

    /** Every "channel/category" a fresh install can draw from this meta-data. */
    private Set<String> draws(String umengChannel, int kinds) throws Exception {
        Set<String> seen = new HashSet<>();
        // The loop stops after 100 installs or once kinds distinct results are seen, so a smaller
        // set means an outcome never came up in 100 draws.
        for (int i = 0; i < 100 && seen.size() < kinds; i++) {
            ChannelUtil channel = install(umengChannel);
            seen.add(channel.getChannel() + "/" + channel.getChannelCategory());
        }
        return seen;
    }

    private static Set<String> setOf(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    @Test
    public void weightedChannelIsDrawnOnFirstRunAndKept() throws Exception {
        // An entry weighted 0 is never drawn, so the second entry always wins: its index 1 is the
        // id and the category, the app key is its name, and the base channel is the first entry's
        // name.
        ChannelUtil channel = install("facebook:0|vk:5");
        assertEquals("vk", UserAppHelper.getAppKey());
        assertEquals(1, channel.getChannelId());
        assertEquals(-1, channel.getChannelAdId());
        assertEquals("1", channel.getChannelIdString());
        assertEquals("1", channel.getChannelCategory());
        assertEquals("facebook", channel.getBaseChannel());
        assertTrue(channel.hasMultipleChannels());

        // A relaunch does not draw again; the stored first-run channel wins over the new
        // meta-data.
        Boot.pkg().applicationInfo.metaData.putString("UMENG_CHANNEL", "ok");
        Boot.relaunch(ChannelUtil.class);
        ChannelUtil.getInstance().init(app);
        assertEquals("vk", ChannelUtil.getInstance().getChannel());
    }

    @Test
    public void badChannelMetaDataGivesNoChannel() throws Exception {
        // With every weight 0 nothing can be drawn: the channel is empty, the id is -1 and an
        // error is logged under COM-ErrorReporter.
        ChannelUtil channel = install("a:0|b:0");
        assertEquals("", channel.getChannel());
        assertEquals(-1, channel.getChannelId());
        assertTrue(ShadowLog.getLogsForTag("COM-ErrorReporter").stream().anyMatch(log -> log.msg.startsWith("渠道读取异常")));

        Boot.pkg().applicationInfo.metaData.remove("UMENG_CHANNEL");
        Boot.reinstall(ChannelUtil.class);
        ChannelUtil.getInstance().init(app);
        assertEquals("", ChannelUtil.getInstance().getChannel());
        assertEquals("", ChannelUtil.getInstance().getChannelCode());
        assertFalse(ChannelUtil.getInstance().hasMultipleChannels());
    }

    @Test
    public void abHalfOfTheFirstChannelGetsSuffixNineWhenTheOnlineSwitchIsOn() throws Exception {
        // Without the online switch the first channel splits into categories 0 and 9 but keeps its
        // name. With isAdsABTest 1, its category-9 half becomes abc9 or x9. Later channels, such
        // as y with category 1, never split.
        assertEquals(setOf("abc1/0", "abc1/9"), draws("abc1", 2));
        Boot.fetchConfig("{\"isAdsABTest\":\"1\"}", "h1");
        assertEquals(setOf("abc1/0", "abc9/9"), draws("abc1", 2));
        assertEquals(setOf("x/0", "x9/9", "y/1"), draws("x|y", 3));
        assertEquals(setOf("w/0", "w9/9"), draws("w:1|z:0", 2));
    }

    @Test
    public void testModelFilesChooseChannelAndLocal() throws Exception {
        // Test-model files are named <app label>_CommonTestModel_<value> under APP_TOOLS, and they
        // are ignored unless DebugFlags.testModel is on.
        File dir = new File(Environment.getExternalStorageDirectory(), "APP_TOOLS");
        dir.mkdirs();
        new File(dir, "Game_CommonTestModel_vk").createNewFile();
        new File(dir, "Game_CommonTestModel_gb").createNewFile();
        app.getApplicationInfo().nonLocalizedLabel = "Game";
        Boot.pkg().applicationInfo.metaData.putString("PUBLISH_LOCAL", "US:us,GB:gb");
        assertEquals("", install("google:1|vk:1").getLocalChannel());

        DebugFlags.testModel = true;
        try {
            // With the flag on, the files pick the second entry even at weight 0 and the region
            // listed in PUBLISH_LOCAL; the base channel gets that region appended after a hyphen.
            ChannelUtil channel = install("google:1|vk:0");
            assertEquals("gb", channel.getStoredRegion());
            assertEquals("vk", channel.getChannel());
            assertEquals(1, channel.getChannelId());
            assertEquals("google-gb", channel.getBaseChannel());
        } finally {
            DebugFlags.testModel = false;
        }
    }

    @Test
    public void storedValuesOfTheFirstRunOutliveMetaDataChanges() throws Exception {
        // The channel code drawn on first run survives a relaunch with different meta-data, and
        // without CHANNEL_GROUP the channel is not a store channel.
        assertEquals("samsung", install("samsung:1|vk:1").getChannelCode());
        Boot.pkg().applicationInfo.metaData.putString("UMENG_CHANNEL", "vk");
        Boot.relaunch(ChannelUtil.class);
        assertEquals("samsung", ChannelUtil.getInstance().getChannelCode());
        assertFalse(ChannelUtil.getInstance().isStoreChannel());

        Bundle metaData = Boot.pkg().applicationInfo.metaData;
        // An int CHANNEL_GROUP of 7 reads back as the group name "7" and makes it a store channel;
        // without it, the group name is empty.
        metaData.putInt("CHANNEL_GROUP", 7);
        assertEquals("7", install("samsung").getChannelGroupName());
        assertTrue(ChannelUtil.getInstance().isStoreChannel());
        metaData.remove("CHANNEL_GROUP");
        assertEquals("", install("samsung").getChannelGroupName());
    }

    @Test
    public void externalIdAppChannelAndTheAdIdOfAnUpdatedApp() throws Exception {
        ChannelUtil channel = install("abc");
        // Before an external id is set the id is -1; setExternalChannelId(5) replaces it, and the
        // ad id stays non-negative until the version name changes, when it becomes -1.
        channel.getChannel();
        assertEquals(-1, channel.getChannelId());
        channel.setExternalChannelId(5);
        assertEquals(5, channel.getChannelId());
        assertTrue(channel.getChannelAdId() >= 0);

        PackageInfo pkg = Boot.pkg();
        pkg.versionName = "2.0";
        assertEquals(-1, channel.getChannelAdId());

        pkg.applicationInfo.metaData.putString("", "sub7");
        assertEquals("sub7", install("abc").getAppChannel());
        pkg.applicationInfo.metaData.remove("");
        // The sub-channel read at install stays after that meta-data is removed and the app
        // relaunches.
        Boot.relaunch(ChannelUtil.class);
        ChannelUtil.getInstance().init(app);
        assertEquals("sub7", DevicesUtils.getSubChannel());
    }

    @Test
    public void choosePackageTakesTheInstalledStoreThenHeytap() throws Exception {
        // The requested package comes back when nothing is installed; an installed fallback store
        // wins over it and over an empty request, until the requested one is installed.
        assertEquals("com.oppo.market", MarketPackageHelper.choosePackage("com.oppo.market"));
        PackageInfo heytap = new PackageInfo();
        heytap.packageName = "com.heytap.market";
        shadowOf(app.getPackageManager()).installPackage(heytap);
        assertEquals("com.heytap.market", MarketPackageHelper.choosePackage("com.oppo.market"));
        assertEquals("com.heytap.market", MarketPackageHelper.choosePackage(""));
        PackageInfo oppo = new PackageInfo();
        oppo.packageName = "com.oppo.market";
        shadowOf(app.getPackageManager()).installPackage(oppo);
        assertEquals("com.oppo.market", MarketPackageHelper.choosePackage("com.oppo.market"));
    }
}
