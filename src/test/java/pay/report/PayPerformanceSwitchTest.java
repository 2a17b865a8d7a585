/*
 * Checks that with enable_pay_performance stored as "0" in the online cache, a started and
 * reported create-order stage logs nothing.
 */
package pay.report;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import support.OnlineCache;
import support.SdkTestBase;

/** A sandbox of its own, so that PayEventTracker reads its switch afresh when it is first used. */
@Config(instrumentedPackages = "com.pay")
public class PayPerformanceSwitchTest extends SdkTestBase {

    @Test
    public void onlineSwitchOffStopsTheReports() throws Exception {
        OnlineCache.store("{\"enable_pay_performance\":\"0\"}");
        ShadowLog.clear();
        PayEventTracker.startCreateOrder();
        // Without the switch, the 3 ms sleep would give a nonzero duration and a log line.
        Thread.sleep(3);
        PayEventTracker.reportCreateOrder(true, "o1");
        assertEquals(List.of(), PayEventTrackerTest.logs("COM-PayStatisticUtil"));
    }
}
