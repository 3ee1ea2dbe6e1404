/*
 * Forwards analytics calls to MobclickAgent through static methods with no state of their own:
 * events named by string resources, session resume and pause, and page start and end.
 */
package com.telbera.meshequ.util;

import android.content.Context;

import com.telbera.meshequ.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计
 */
public class UmengUtil {
    /**
     * The one page name for onPageStart and onPageEnd, so every page reported through them is
     * counted under it.
     */
    private static final String PAGE = "fragment";

    /** Counts the event whose id is the given string resource's text. */
    public static void eventById(int stringId) {
        MobclickAgent.onEvent(MyApplication.applicationContext, MyApplication.applicationContext.getString(stringId));
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onPageStart() {
        MobclickAgent.onPageStart(PAGE);
    }

    public static void onPageEnd() {
        MobclickAgent.onPageEnd(PAGE);
    }
}
