/*
 * Keeps only the resultStatus entry of a payment result map; a null map gives a null status.
 */
package com.ts.hongmenyan.user.alipay;

import java.util.Map;

/**
 * The result map of Alipay's PayTask.payV2; resultStatus "9000" is paid, "6001" cancelled.
 */
public class PayResult {

    private final String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
