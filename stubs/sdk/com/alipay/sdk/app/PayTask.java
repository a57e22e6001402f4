// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask): not the real SDK. No payment is
// made: payV2 answers that the user cancelled (resultStatus "6001"), unless a test has set another
// answer with setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String resultStatus = "6001";
    private static String result = "";

    public PayTask(Activity activity) {
    }

    /** Sets the answer of the following payV2 calls; only a test calls this. */
    public static void setResultForTest(String status, String resultText) {
        resultStatus = status;
        result = resultText;
    }

    /** Pays the signed order: here, always the set answer ("6001", cancelled). Called off the UI thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", resultStatus);
        answer.put("result", result);
        return answer;
    }
}
