/*
 * Times the stages of a payment flow and reports each stage's duration, result and order id
 * through PayStatisticUtil.payPerformanceEvent. A start method stores the current time under a
 * stage name in startTimes; the matching report computes elapsed milliseconds, sends them and
 * removes the entry, so a report without a prior start sends nothing. The pay result, verify,
 * send-property and after-pay stages remember the order id they were started with and drop reports
 * carrying another id. All timing is skipped when the online config switch disables tracking.
 */
package pay.report;

import app.channel.SafeConverter;

import android.text.TextUtils;

import com.common.common.DeviceInfo;
import com.common.pay.PayStatisticUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import codec.StringDecoder;

public class PayEventTracker {
  public static String allScene = "all_scene"; // 全流程成功率
  public static String beforePay = "before_pay"; // 支付前准备操作成功率
  private static String enablePayPerformance = "enable_pay_performance"; // 支付流程性能监控开关
  public static String createOrderPre = "create_order_pre";
  public static String createOrder = "create_order"; // 创单接口阶段的响应时间
  public static String callPaySdkApi = "call_pay_sdk_api"; // 调起支付通道接口阶段的响应时间
  public static String payResult = "pay_result"; // 支付结果回调接口阶段的响应时间
  public static String orderVerify = "order_verify"; // 订单校验接口阶段的响应时间
  public static String sendProperty = "send_property";
  public static String afterPay = "after_pay"; // 支付后续流程阶段的响应时间

  /**
   * <p/>
   * Description 记录各阶段的开始时间
   */
  private static ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap();
  /**
   * Computed once when the class initializes; later changes to the config value are not read
   * again.
   */
  private static boolean performanceEnabled = SafeConverter.toInt(DeviceInfo.getOnlineConfigParams(enablePayPerformance), 1) == 1;
  /**
   * Set only by a successful reportCreateOrder; reportAllScene sends only when its id matches,
   * then clears it.
   */
  private static String orderId = "";
  /**
   * Each of these ids is set by its stage's start method and reset to empty after a matching
   * report, pairing a start with one report.
   */
  private static String payResultId = "";
  private static String verifyId = "";
  private static String sendPropertyId = "";
  private static String afterPayId = "";

  /**
   * Opens three timers at once: createOrderPre is closed by reportCreateOrderPre, beforePay by
   * reportBeforePay, and allScene by reportAllScene.
   */
  public static void startPaymentFlow() {
    recordStart(allScene);
    recordStart(beforePay);
    recordStart(createOrderPre);
  }

  public static void reportCreateOrderPre() {
    // Sends only the action and duration, with no result or order id.
    reportDuration(createOrderPre, new HashMap<String, Object>());
  }

  public static void reportBeforePay(boolean success, String orderId, String failReason) {
    Map<String, Object> params = new HashMap<>();
    // On failure the reason goes under fail_scene; the order id is attached only when non-empty.
    if (success) {
      params.put("result", "success");
    } else {
      params.put("result", "failed");
      params.put("fail_scene", failReason);
    }
    if (!TextUtils.isEmpty(orderId)) {
      params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), orderId);
    }
    reportDuration(beforePay, params);
  }

  public static void startCreateOrder() {
    recordStart(createOrder);
  }

  public static void reportCreateOrder(boolean success, String orderId) {
    Map<String, Object> params = new HashMap<>();
    if (success) {
      params.put("result", "success");
      params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), orderId);
      // Only a successful creation records the id that reportAllScene later requires.
      PayEventTracker.orderId = orderId;
    } else {
      params.put("result", "failed");
    }
    reportDuration(createOrder, params);
  }

  public static void startCallPaySdkApi() {
    recordStart(callPaySdkApi);
  }

  public static void reportCallPaySdkApi(boolean success, String orderId) {
    Map<String, Object> params = new HashMap<>();
    if (success) {
      params.put("result", "success");
    } else {
      params.put("result", "failed");
    }
    // Unlike reportCreateOrder, the order id is attached on failure too.
    params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), orderId);
    reportDuration(callPaySdkApi, params);
  }

  public static void startPayResult(String orderId) {
    payResultId = orderId;
    recordStart(payResult);
  }

  public static void reportPayResult(boolean success, String orderId) {
    // Example: after startPayResult("A"), a report for "B" returns with the timer still pending; a
    // report for "A" sends and clears the id, so a second "A" report is then ignored.
    if (null == orderId || !TextUtils.equals(orderId, payResultId)) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    if (success) {
      params.put("result", "success");
    } else {
      params.put("result", "failed");
    }
    params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), orderId);
    reportDuration(payResult, params);
    payResultId = "";
  }

  public static void startOrderVerify(String orderId) {
    verifyId = orderId;
    recordStart(orderVerify);
  }

  public static void reportOrderVerify(boolean success, String orderId) {
    // Same id gate as reportPayResult, keyed on verifyId; reportSendProperty and reportAfterPay
    // repeat it with their own ids.
    if (null == orderId || !TextUtils.equals(orderId, verifyId)) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    if (success) {
      params.put("result", "success");
    } else {
      params.put("result", "failed");
    }
    params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), orderId);
    reportDuration(orderVerify, params);
    verifyId = "";
  }

  public static void startSendProperty(String orderId) {
    sendPropertyId = orderId;
    recordStart(sendProperty);
  }

  public static void reportSendProperty(boolean success, String orderId) {
    if (null == orderId || !TextUtils.equals(orderId, sendPropertyId)) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    if (success) {
      params.put("result", "success");
    } else {
      params.put("result", "failed");
    }
    params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), orderId);
    reportDuration(sendProperty, params);
    sendPropertyId = "";
  }

  public static void startAfterPay(String orderId) {
    afterPayId = orderId;
    recordStart(afterPay);
  }

  public static void reportAfterPay(boolean success, String orderId) {
    if (null == orderId || !TextUtils.equals(orderId, afterPayId)) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    if (success) {
      params.put("result", "success");
    } else {
      params.put("result", "failed");
    }
    params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), orderId);
    reportDuration(afterPay, params);
    afterPayId = "";
  }

  public static void reportAllScene(boolean success, String orderId, String failReason) {
    // 只上报本次创单得到的订单
    if (!TextUtils.equals(orderId, PayEventTracker.orderId)) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    if (success) {
      params.put("result", "success");
    } else {
      params.put("result", "failed");
      params.put("fail_scene", failReason);
    }
    if (!TextUtils.isEmpty(orderId)) {
      params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), orderId);
    }
    reportDuration(allScene, params);
    PayEventTracker.orderId = "";
  }

  /**
   * <p/>
   * Description 记录各阶段的开始时间
   *
   * @param stage 支付事件类型
   */
  private static void recordStart(String stage) {
    // No time is stored while tracking is off; a repeated start for the same stage overwrites the
    // earlier time.
    if (!performanceEnabled) {
      return;
    }
    startTimes.put(stage, System.currentTimeMillis());
  }

  /**
   * <p/>
   * Description 记录持续时间
   *
   * @param stage  支付事件名称
   * @param params 附带参数
   */
  private static void reportDuration(String stage, Map<String, Object> params) {
    if (!performanceEnabled) {
      return;
    }
    // A stage reported without a pending start, or reported a second time, sends nothing, because
    // the first report removes the entry.
    if (startTimes.containsKey(stage)) {
      long startTime = startTimes.get(stage);
      long duration = System.currentTimeMillis() - startTime;
      // A zero or negative duration is not sent, for example start and report both at 1000 ms, yet
      // the entry is still removed below.
      if (duration > 0) {
        Map<String, Object> data = new HashMap<>();
        data.put("action", stage);
        data.put("_duration_ms", duration);
        // params are added after action and _duration_ms, so a params key with either name would
        // replace that value.
        data.putAll(params);
        PayStatisticUtil.payPerformanceEvent(data);
      }
      startTimes.remove(stage);
    }
  }
}
