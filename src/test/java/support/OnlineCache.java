/*
 * Stores online params in the preference cache that a restarted OnlineConfigManager loads. It
 * first ends the online-config fetch thread, as the test base does after each test, then stores
 * the params encrypted under tag onlineSp2, key onlineJson2, and nulls the manager's instance
 * field so that a new manager is made on next use.
 */
package support;

import app.ralvovia.ConfigUtils;
import app.ralvovia.OnlineConfigManager;

import com.common.common.utils.SharedPreferencesUtil;

import java.lang.reflect.Field;

/** Holds online params the way the program keeps them between runs: its encrypted preference cache. */
public final class OnlineCache {
    public static void store(String paramValueMapJson) throws Exception {
        SdkTestBase.stopOnlineConfigFetch();
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", "onlineJson2",
                ConfigUtils.encryptWithPrefix(paramValueMapJson));
        // the next OnlineConfigManager (as after a restart) loads the cache
        Field instance = OnlineConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
