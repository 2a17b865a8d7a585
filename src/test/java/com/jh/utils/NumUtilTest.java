/*
 * Tests NumUtil's per-key request counters, its daily caps and the play time it adds up on a
 * timer, all kept in SharedPreferences. started() runs initUtil and waits until the first tick has
 * written the expected play time. The @After hook clears the singleton's ticking so that it cannot
 * run into the next test. Values under key_day, key_num and key_time are written directly to show
 * what a new day resets.
 */
package com.jh.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.helper.UserAppHelper;

import com.common.common.utils.SharedPreferencesUtil;

import config.AdzConfig;

import org.junit.After;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import support.SdkTestBase;

public class NumUtilTest extends SdkTestBase {
    private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();

    private static AdzConfig slot(String timesLimit) {
        AdzConfig adz = new AdzConfig();
        adz.adzType = 1;
        adz.adzId = "ab";
        adz.timesLimit = timesLimit;
        return adz;
    }

    /** initUtil, then waits for its first tick (it runs at once and adds 10 s of play time). */
    private static NumUtil started(int playTimeAfterTick) throws Exception {
        NumUtil util = NumUtil.getInstance();
        util.initUtil(UserAppHelper.getApplication());
        // Polls every 10 ms for up to 5 s, then waits 20 ms more and asserts again, so that a
        // second, unexpected tick would show.
        for (int i = 0; i < 500 && util.getSavePlayTime() != playTimeAfterTick; i++) Thread.sleep(10);
        Thread.sleep(20);
        assertEquals(playTimeAfterTick, util.getSavePlayTime());
        return util;
    }

    @After
    public void stopTicks() {
        if (NumUtil.instance != null) NumUtil.instance.clear();
    }

    @Test
    public void requestsStopAtTheDailyCaps() throws Exception {
        NumUtil util = started(10);
        // The test expects the second field of timesLimit, 2, to cap the all-key count that
        // canBaseConfigReqMaxNum checks.
        AdzConfig adz = slot("0,2,0,0");
        util.setNumCount("1_ab_235_0");
        util.setNumCount("1_ab_235_0");
        // With 2 counts against a first field of 3 the request is allowed; the next count reaches
        // the cap.
        assertTrue(util.canReqMaxNum(adz, "3,x,0,0", 235));
        util.setNumCount("1_ab_235_0");
        assertFalse(util.canReqMaxNum(adz, "3,0,0,0", 235));
        // A different last argument counts under a different key, and a zero or empty limit string
        // means no cap.
        assertTrue(util.canReqMaxNum(adz, "3,0,0,0", 236));
        assertTrue(util.canReqMaxNum(adz, "0,0,0,0", 235));
        assertTrue(util.canReqMaxNum(adz, "", 235));

        util.setNumCount("1_ab_all_1");
        assertTrue(util.canBaseConfigReqMaxNum(adz));
        util.setNumCount("1_ab_all_1");
        assertFalse(util.canBaseConfigReqMaxNum(adz));
        assertTrue(util.canBaseConfigReqMaxNum(slot("0,0,0,0")));
        util.clearNumCount("1_ab_all_1");
        assertTrue(util.canBaseConfigReqMaxNum(adz));
    }

    @Test
    public void countsPersistAndPlayTimeGrowsOnlyWhileResumed() throws Exception {
        NumUtil.getInstance().setNumCount("k");
        // Before initUtil, setNumCount has no effect and the count reads 0.
        assertEquals(0, NumUtil.getInstance().getNumCount("k"));

        NumUtil util = started(10);
        util.setNumCount("k");
        util.setNumCount("k");
        util.pause();
        util.PutData();
        assertEquals(10, util.getSavePlayTime());
        util.resume();
        util.PutData();
        assertEquals(20, util.getSavePlayTime());
        util.clear();

        // Clearing instance forces a new NumUtil, which must read the count of 2 back from
        // storage.
        NumUtil.instance = null;
        NumUtil next = started(40);
        assertEquals(2, next.getNumCount("k"));
    }

    @Test
    public void aNewDayClearsCountsAndPlayTime() throws Exception {
        prefs.setString("key_day", "2000-01-01");
        prefs.setString("key_num", "{\"k\":5}");
        prefs.setInt("key_time", 40);
        NumUtil util = started(10);
        assertEquals(0, util.getNumCount("k"));
        assertNull(prefs.getString("key_num", null));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs.getString("key_day", null));
    }
}
