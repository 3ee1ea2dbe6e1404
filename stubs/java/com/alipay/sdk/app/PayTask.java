// Stand-in for the Alipay SDK's PayTask: no wallet is reached, so a payment answers
// "user cancelled" (6001) unless a test has switched it to answer paid (9000). A paid answer is
// also told to the merchant's notify_url named in the order string, as Alipay's server does.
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
            notifyMerchant(orderInfo);
            return result("9000", "支付成功", orderInfo);
        }
        return result("6001", "用户中途取消", "");
    }

    /** Posts the trade's success to the order string's notify_url, if it names one. */
    private static void notifyMerchant(String orderInfo) {
        String url = field(orderInfo, "notify_url");
        if (url == null) {
            return;
        }
        try {
            byte[] body = ("out_trade_no=" + java.net.URLEncoder.encode(String.valueOf(field(orderInfo, "out_trade_no")), "UTF-8")
                    + "&total_fee=" + java.net.URLEncoder.encode(String.valueOf(field(orderInfo, "total_fee")), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8");
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.getOutputStream().write(body);
            conn.getInputStream().close();
            conn.disconnect();
        } catch (java.io.IOException e) {
            // The merchant's server did not answer; the payment itself went through.
        }
    }

    /** The value of key="value" (or key=value) among the order string's &-separated pairs. */
    private static String field(String orderInfo, String key) {
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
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
