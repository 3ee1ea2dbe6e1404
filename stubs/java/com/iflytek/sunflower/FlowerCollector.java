// Stand-in for the iFlytek Sunflower statistics SDK's FlowerCollector: analytics calls do nothing; the online
// parameters are whatever setOnlineConfig() holds (none by default, reported as null).
package com.iflytek.sunflower;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class FlowerCollector {
    private static volatile JSONObject onlineConfig;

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

    public static void updateOnlineConfig(Context context, final OnlineConfigListener listener) {
        if (listener == null) {
            return;
        }
        final JSONObject config = onlineConfig;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataReceived(config);
            }
        });
    }

    /** Sets the online parameters that updateOnlineConfig reports (null: none). */
    public static void setOnlineConfig(JSONObject config) {
        onlineConfig = config;
    }
}
