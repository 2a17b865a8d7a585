/*
 * Checks PayEventTracker's stage timings and PayConstantReader, both through the android.util.Log
 * lines that Robolectric captures. A stage started for an order is reported once, with a nonzero
 * duration, by the first report for that same order. Reports for another order or a null one, and
 * any second report, log nothing. The reader test looks up fields of com.pay.PayConstant by name.
 */
package pay.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.helper.PayConstantReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import support.SdkTestBase;

public class PayEventTrackerTest extends SdkTestBase {

    /**
     * Returns the messages logged under tag, in order.
     */
    static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) msgs.add(item.msg);
        return msgs;
    }

    @Test
    public void stageTimingsAreReportedForTheOrderThatStartedThem() throws Exception {
        ShadowLog.clear();
        PayEventTracker.startPaymentFlow();
        PayEventTracker.startCreateOrder();
        // The sleeps keep every duration at 1 ms or more, which the duration pattern requires.
        Thread.sleep(3);
        PayEventTracker.reportCreateOrderPre();
        PayEventTracker.reportCreateOrder(true, "o1");
        PayEventTracker.startPayResult("o1");
        PayEventTracker.startOrderVerify("o1");
        PayEventTracker.startSendProperty("o1");
        PayEventTracker.startAfterPay("o1");
        Thread.sleep(3);
        // The o2 report is ignored. The failed o1 report is logged, and the later success finds no
        // pending timing.
        PayEventTracker.reportPayResult(true, "o2");
        PayEventTracker.reportPayResult(false, "o1");
        PayEventTracker.reportPayResult(true, "o1");
        PayEventTracker.reportOrderVerify(true, "o1");
        // The null order, the reportCallPaySdkApi call and the o2 report add no lines, per the
        // expected action list.
        PayEventTracker.reportSendProperty(true, null);
        PayEventTracker.reportSendProperty(true, "o1");
        PayEventTracker.reportAfterPay(true, "o1");
        PayEventTracker.reportCallPaySdkApi(true, "o1");
        PayEventTracker.reportAllScene(true, "o2", null);
        PayEventTracker.reportAllScene(false, "o1", "cancel");
        PayEventTracker.reportBeforePay(true, "o1", null);

        List<String> actions = new ArrayList<>();
        for (String msg : logs("COM-PayStatisticUtil")) {
            actions.add(msg.replaceAll(".*action=(\\w+).*", "$1"));
            // Only the first line, create_order_pre, may lack the o1 order id.
            assertTrue(msg, msg.matches(".*_duration_ms=[1-9].*") && (msg.contains("=o1") || actions.size() == 1));
        }
        assertEquals(List.of("create_order_pre", "create_order", "pay_result", "order_verify", "send_property",
                "after_pay", "all_scene", "before_pay"), actions);
        List<String> reports = logs("COM-PayStatisticUtil");
        assertTrue(reports.get(2).contains("result=failed"));
        assertTrue(reports.get(6).contains("fail_scene=cancel"));
    }

    @Test
    public void payConstantFieldsDefaultsAndTheMissingFieldReport() {
        assertEquals("app-1", PayConstantReader.getPayString("APP_ID", "", "none"));
        ShadowLog.clear();
        assertEquals("none", PayConstantReader.getPayString("NO_SUCH", "", "none"));
        // PAY_TIMES exists but is an int, so the string reader gives the default and reports it
        // like a missing field.
        assertEquals("none", PayConstantReader.getPayString("PAY_TIMES", "", "none"));
        List<String> reports = logs("COM-ErrorReporter");
        assertTrue(reports.get(0), reports.get(0).contains("NO_SUCH"));
        assertTrue(reports.get(1), reports.get(1).contains("PAY_TIMES"));
        // the other class name is blank in the source: these readers give their defaults
        assertEquals(7, PayConstantReader.getPayInt("PAY_TIMES", 7));
        assertFalse(PayConstantReader.getPayBoolean("PAY_ON", false));
        assertEquals("d", PayConstantReader.getPayStringOr("APP_ID", "d"));
    }
}
