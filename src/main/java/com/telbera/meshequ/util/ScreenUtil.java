/*
 * Reads the display metrics of the given context for dp conversion and screen size.
 */
package com.telbera.meshequ.util;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtil {
    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 rounds positive results: 3 dip at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
