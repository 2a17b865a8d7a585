/*
 * Checks small helpers one by one: SafeConverter's fallback rules and date text, main-thread
 * dispatch, SafeRunner's error handling, list and log helpers, and the ad network id tables. Each
 * test stands alone and shares no state with the others.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.adnetwork.AdConstants;
import app.adnetwork.AdNetworkIds;
import app.collections.ListHelper;

import config.LogConfig;

import io.bidmachine.rendering.utils.SafeRunnable;
import io.bidmachine.rendering.utils.SafeRunner;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import pay.report.HexDigest;
import support.SdkTestBase;

public class UtilitiesTest extends SdkTestBase {

    @Test
    public void safeConverterRules() throws Exception {
        assertEquals(5, SafeConverter.toInt(null, 5));
        assertEquals(5, SafeConverter.toInt("null", 5));
        assertEquals(5, SafeConverter.toInt("", 5));
        // "1.5" is not integer text, so toInt returns the default instead of cutting it to 1.
        assertEquals(5, SafeConverter.toInt("1.5", 5));
        // A Double is truncated toward zero rather than parsed, so 3.9 becomes 3.
        assertEquals(3, SafeConverter.toInt(3.9, 0));
        assertEquals(12L, SafeConverter.toLong("12", 0));
        assertEquals(2.5f, SafeConverter.toFloat(new StringBuilder("2.5"), 0), 0);
        assertEquals(7.0, SafeConverter.toDouble("x", 7.0), 0);
        assertTrue(SafeConverter.toBooleanOr("TRUE", false));
        // Only the word true counts, in any case; "yes" gives false even though the default is
        // true.
        assertFalse(SafeConverter.toBooleanOr("yes", true));
        // The text "null" counts as missing, so the default is returned.
        assertTrue(SafeConverter.toBooleanOr("null", true));
        // parseInt treats "null" as 0 but throws on any other text that is not a number.
        assertEquals(0, SafeConverter.parseInt("null"));
        assertThrows(NumberFormatException.class, () -> SafeConverter.parseInt("x"));
        assertNull(SafeConverter.toStr(null));
        assertEquals("d", SafeConverter.toStringOr(null, "d"));
        String when = "2020-01-02 03:04:05";
        // toStr of a Date uses the yyyy-MM-dd HH:mm:ss pattern, so parsing and formatting again
        // returns the same text.
        assertEquals(when, SafeConverter.toStr(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(when)));
    }

    @Test
    public void runOnMainThreadRunsMainThreadWorkInPlaceAndPostsOtherWorkToTheMainThread() throws Exception {
        Thread main = Thread.currentThread();
        List<Thread> ran = new ArrayList<>();
        // The caller is already on the main thread, so the work runs at once and ran is filled
        // before the assert.
        MainThread.runOnMainThread(() -> ran.add(Thread.currentThread()));
        assertEquals(List.of(main), ran);

        Thread worker = new Thread(() -> MainThread.runOnMainThread(() -> ran.add(Thread.currentThread())));
        worker.start();
        worker.join();
        // Work posted from the worker waits in the main looper's queue until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(main, main), ran);
    }

    @Test
    public void datesFormattedOnSeveralThreadsAtOnceStayRight() throws Exception {
        List<String> wrong = Collections.synchronizedList(new ArrayList<>());
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            // Each thread starts 400 days after the one before and steps one hour at a time, so
            // the eight threads format different dates at the same moment.
            long base = t * 86_400_000L * 400;
            threads.add(new Thread(() -> {
                SimpleDateFormat own = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (int i = 0; i < 2000; i++) {
                    Date date = new Date(base + i * 3_600_000L);
                    // A SimpleDateFormat that only this thread uses gives the expected text; any
                    // difference means toStr gave a wrong date while other threads were using it.
                    if (!own.format(date).equals(SafeConverter.toStr(date))) {
                        wrong.add(own.format(date));
                    }
                }
            }));
        }
        for (Thread thread : threads) {
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertTrue("wrong dates: " + wrong.size(), wrong.isEmpty());
    }

    @Test
    public void runSafelyHandsTheFailureOnAndSwallowsTheHandlersOwn() {
        RuntimeException boom = new RuntimeException("boom");
        List<Throwable> handled = new ArrayList<>();
        // onRun's exception must reach onThrows, and the exception onThrows throws must not escape
        // runSafely, or the test would fail before its assert.
        SafeRunner.runSafely(new SafeRunnable() {
            @Override
            public void onRun() {
                throw boom;
            }

            @Override
            public void onThrows(Throwable throwable) {
                handled.add(throwable);
                throw new IllegalStateException("handler");
            }
        });
        assertEquals(List.of(boom), handled);
    }

    @Test
    public void smallHelpersAndData() {
        // A null argument is kept in the list.
        assertEquals(Arrays.asList("a", null), ListHelper.toList("a", null));
        // its switch is off: nothing is written
        ShadowLog.clear();
        LogConfig.logInfo("info");
        LogConfig.logWarn("warn");
        assertTrue(ShadowLog.getLogsForTag("COM-LogService").isEmpty());
        // the digest's algorithm name is hidden (blank) in the source
        assertThrows(IllegalStateException.class, () -> HexDigest.toHexString(new byte[]{1}));
        // The names "facebook" and "meta" map to the same id, and so do "mintegral" and "mbridge".
        assertEquals("4", AdNetworkIds.networkIds.get("ad manager"));
        assertEquals("19", AdNetworkIds.networkIds.get("dt exchange"));
        assertEquals(AdNetworkIds.networkIds.get("facebook"), AdNetworkIds.networkIds.get("meta"));
        assertEquals(AdNetworkIds.networkIds.get("mintegral"), AdNetworkIds.networkIds.get("mbridge"));
        assertEquals(List.of(4, 6, 7), List.of(AdConstants.primaryType, AdConstants.secondaryType, AdConstants.tertiaryType));
    }
}
