/*
 * Tests SamplingManager. An event it reports is flushed as cmwm_thread_info through the callback
 * that the boot registers, even while sampled is false. init decides sampled from a rate string:
 * rate 1 always samples, 2 samples about one start in two, and zero, negative, non-numeric, empty
 * and null rates never do.
 */
package sampling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.statistics.EventTracker;
import app.statistics.StatisticHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import support.SdkTestBase;

public class SamplingManagerTest extends SdkTestBase {

    @Test
    public void reportedEventReachesStatisticsThroughTheCallbackTheBootRegisters() throws Exception {
        assertFalse(SamplingManager.sampled);
        HashMap<String, Object> data = new HashMap<>();
        data.put("thread", "io-3");
        SamplingManager.reportEvent(data);
        // Waiting on an empty task gives earlier queued statistics work the chance to finish
        // before flush.
        StatisticHelper.getExecutor().submit(() -> { }).get();
        EventTracker.flush();
        String flushed = ShadowLog.getLogsForTag("COM-EventTracker").toString();
        assertTrue(flushed, flushed.contains("\"event\":\"cmwm_thread_info\"") && flushed.contains("io-3"));
    }

    @Test
    public void rateNSamplesOneInNAndOtherRatesNever() {
        List<String> logs = new ArrayList<>();
        SamplingCallback callback = new SamplingCallback() {
            @Override
            public void onLog(String tag, String message) {
                logs.add(message);
            }

            @Override
            public void onEvent(HashMap<String, Object> data) {
            }
        };
        SamplingManager.init(true, "1", callback);
        assertTrue(SamplingManager.sampled && SamplingManager.enabled);
        assertTrue(SamplingManager.sampleTimeMillis > 0);
        assertTrue(logs.get(0).endsWith("samplingRate:1"));
        // The test expects a later init with enabled false to leave sampled true.
        SamplingManager.init(false, "0.5", callback);
        assertTrue(SamplingManager.sampled);

        for (String never : new String[]{"0", "-2", "x", "", null}) {
            SamplingManager.init(true, never, callback);
            assertFalse(never, SamplingManager.sampled);
        }
        Set<Boolean> seen = new HashSet<>();
        // Up to 100 tries to see both outcomes; at one in two, the chance of missing one of them
        // is 2 in 2^100.
        for (int i = 0; i < 100 && seen.size() < 2; i++) {
            SamplingManager.init(true, "2", callback);
            seen.add(SamplingManager.sampled);
        }
        assertEquals(2, seen.size());
    }
}
