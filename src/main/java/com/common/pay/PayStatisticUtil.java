/*
 * Static sink for payment performance data: each call writes the map's toString to the info log,
 * and a null map logs as null.
 */
package com.common.pay;

import android.util.Log;

import java.util.Map;

/**
 * Receives pay performance data (no analytics service is in this project: it logs it).
 */
public class PayStatisticUtil {
    private static final String TAG = "COM-PayStatisticUtil";

    public static void payPerformanceEvent(Map<String, Object> data) {
        Log.i(TAG, "payPerformanceEvent: " + data);
    }
}
