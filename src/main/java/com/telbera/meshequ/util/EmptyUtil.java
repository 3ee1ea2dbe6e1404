/*
 * Treats null, empty and whitespace-only text as empty, and also the exact text "null", which is
 * compared untrimmed; noEmpty is its negation.
 */
package com.telbera.meshequ.util;

import android.text.TextUtils;

/**
 * 判空工具
 */
public class EmptyUtil {
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim()) || "null".equals(str);
    }

    public static boolean noEmpty(String str) {
        return !isEmpty(str);
    }
}
