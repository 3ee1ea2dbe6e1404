// Stand-in for Umeng analytics' MobclickAgent: nothing is reported anywhere; events are dropped.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }

    // The next four are called by the app's UmengUtil.
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
