/*
 * Checks the boot that Robolectric runs from the manifest: the application object is a UserApp,
 * UserAppHelper returns that very instance, and ChannelUtil's channel getter reports "google" once
 * the boot has run.
 */
package com.common.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.channel.ChannelUtil;
import app.helper.UserAppHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import support.SdkTestBase;

public class UserAppStartTest extends SdkTestBase {

    @Test
    public void manifestApplicationBootsTheSdk() {
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UserApp);
        assertSame(app, UserAppHelper.getApplication());
        assertEquals("google", ChannelUtil.getInstance().getUmengChannel());
    }
}
