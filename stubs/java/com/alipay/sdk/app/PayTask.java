// Stand-in for Alipay's PayTask (com.alipay.sdk.app, served as com.alipay.sdk:alipaysdk-android):
// a payment service that can't be had here (the real payV2 talks to fixed outside hosts). This
// plain stand-in pays nothing: payV2 answers "6001" (not paid, cancelled by the user) unless a
// test has called answerPaidForTest(true), which makes the next payV2 answer "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 answers paid (true) or not paid (false). */
    public static synchronized void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** The result map of a payment of the order string: resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Answers at once and ignores showPayLoading, unlike Alipay's payV2, which blocks while
        // paying and can show a loading dialog.
        boolean paid;
        synchronized (PayTask.class) {
            paid = answerPaid;
            answerPaid = false;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "not paid");
        return result;
    }
}
