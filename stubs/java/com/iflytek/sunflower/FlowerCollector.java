// Stand-in for the iFlytek Sunflower statistics SDK's FlowerCollector: analytics calls do nothing; the online
// parameters are asked of the statistics service and reported on the main thread (null when it cannot be reached).
package com.iflytek.sunflower;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FlowerCollector {
    private static final String CONFIG_URL = "http://sunflower.xfyun.cn/onlineconfig";

    /**
     * The event calls here have empty bodies and record nothing, unlike the Sunflower SDK, whose
     * collector logs events, pages and sessions for its statistics.
     */
    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void updateOnlineConfig(final Context context, final OnlineConfigListener listener) {
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject config = null;
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(CONFIG_URL + "?appkey="
                            + context.getPackageName()).build()).execute();
                    if (response.isSuccessful()) {
                        config = new JSONObject(response.body().string());
                    }
                    response.close();
                } catch (Exception e) {
                    config = null;
                }
                final JSONObject result = config;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDataReceived(result);
                    }
                });
            }
        }, "online config").start();
    }
}
