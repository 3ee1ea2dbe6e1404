/*
 * String checks that treat the text "null" like a missing value.
 */
package com.telbera.meshequ.util;

import android.text.TextUtils;

/**
 * 字符串工具
 */
public class StringUtil {
    /** null, "" and the text "null" count as empty. */
    public static boolean isEmpty(String str) {
        // The comparison is exact: "NULL" and " " are not empty.
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String a, String b) {
        // Two nulls are equal; null and "" are not.
        return a == null ? b == null : a.equals(b);
    }
}
