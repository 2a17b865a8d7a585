/*
 * Saving a union id sets the login token, and encryptWithPrefix writes that token in front of the
 * text it stores, which decryptWithPrefix strips off again. The second test checks that the
 * install UUID survives a relaunch but is made again after a reinstall.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.helper.UserAppHelper;
import app.ralvovia.ConfigUtils;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import support.Boot;
import support.SdkTestBase;

public class UnionIdStoreTest extends SdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedUnionIdIsTheLoginTokenThatPrefixesStoredConfig() {
        Boot.settle();
        UnionIdStore.saveUnionId(app, "u-42");
        assertEquals("u-42", UserAppHelper.getLoginToken());
        // The union id is saved before this call, so the stored text must begin with "u-42".
        String stored = ConfigUtils.encryptWithPrefix("{\"a\":1}");
        assertTrue(stored.startsWith("u-42"));
        assertEquals("{\"a\":1}", ConfigUtils.decryptWithPrefix(stored));

        assertTrue(UnionIdStore.getCompanyName().matches("[0-9a-f]{32}"));
    }

    @Test
    public void uuidIsMadeOnceAnInstall() throws Exception {
        Boot.settle();
        String uuid = UserAppHelper.getUuid();
        // Parsing and printing the value again must give the same string, so it has to be a
        // canonical UUID and not just any text.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        Boot.relaunch(ChannelUtil.class);
        assertEquals(uuid, ChannelUtil.getInstance().getUuid());
        // Unlike the relaunch above, a reinstall clears what was stored, so a new UUID is made.
        Boot.reinstall(ChannelUtil.class);
        assertNotEquals(uuid, ChannelUtil.getInstance().getUuid());
    }
}
