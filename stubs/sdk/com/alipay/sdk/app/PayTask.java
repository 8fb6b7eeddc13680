// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing, not available here).
// It answers "no account" and unpaid (resultStatus 4000); only a test's own call to setNextResult
// makes an account exist and the next pay() return the given result (e.g. "resultStatus={9000};result={};memo={}").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result the next pay() returns. */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    public boolean checkAccountIfExist() {
        return nextResult != null;
    }

    public String pay(String payInfo) {
        String result = nextResult;
        nextResult = null;
        return result != null ? result : "resultStatus={4000};result={};memo={no account}";
    }
}
