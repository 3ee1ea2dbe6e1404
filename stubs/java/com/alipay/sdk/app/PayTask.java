// Stand-in for the Alipay SDK's PayTask: no wallet is reached, so a payment answers
// "user cancelled" (6001) unless a test has switched it to answer paid (9000); a paid order is
// then reported to its notify_url, as Alipay's server reports it to the seller's server.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean answerPaid;
    private static volatile String lastOrderInfo;

    /**
     * The activity is ignored here; the real PayTask uses it to open the Alipay app or its web
     * checkout.
     */
    public PayTask(Activity activity) {
    }

    /** Called off the main thread by the app; returns "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        if (orderInfo == null || orderInfo.trim().length() == 0) {
            return result("4000", "订单信息错误", "");
        }
        if (answerPaid) {
            notifyPaid(orderInfo);
            return result("9000", "支付成功", orderInfo);
        }
        return result("6001", "用户中途取消", "");
    }

    /** Posts trade_status TRADE_SUCCESS with the order's out_trade_no and total_fee to its notify_url. */
    private static void notifyPaid(String orderInfo) {
        String url = field(orderInfo, "notify_url");
        if (url.isEmpty()) {
            return;
        }
        try {
            String body = "out_trade_no=" + java.net.URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
                    + "&total_fee=" + java.net.URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS";
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes("UTF-8"));
            c.getResponseCode();
            c.disconnect();
        } catch (java.io.IOException e) {
            // The seller's server is unreachable: the notice is lost.
        }
    }

    /** The value of key="value" (or key=value) in the order string's &-separated pairs, or "". */
    private static String field(String orderInfo, String key) {
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1).replaceAll("^\"|\"$", "");
            }
        }
        return "";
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
