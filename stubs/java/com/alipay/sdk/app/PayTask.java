// Stand-in for the Alipay SDK's PayTask: no wallet is reached, so a payment answers
// "user cancelled" (6001) unless a test has switched it to answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean answerPaid;
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Called off the main thread by the app; returns "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        if (orderInfo == null || orderInfo.trim().length() == 0) {
            return result("4000", "订单信息错误", "");
        }
        if (answerPaid) {
            return result("9000", "支付成功", orderInfo);
        }
        return result("6001", "用户中途取消", "");
    }

    private static String result(String status, String memo, String result) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }

    /** For tests only: make later payments answer paid (true) or cancelled (false, the default). */
    public static void setAnswerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    /** For tests only: the order string of the last pay call, or null. */
    public static String getLastOrderInfoForTests() {
        return lastOrderInfo;
    }
}
