/*
 * Tests whole strings against three fixed patterns after trimming; null always gives false.
 */
package com.telbera.meshequ.util;

import java.util.regex.Pattern;

/**
 * Checks of typed or received text.
 */
public class RegexManager {

    /**
     * matches needs the whole trimmed text to fit: " -12 " is true, while "1.5" and "+3" are
     * false.
     */
    private static final Pattern NUM = Pattern.compile("-?\\d+");
    /** A mainland mobile number: 11 digits starting with 1 and 3-9. */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    /** Whole number text (digits, an optional leading minus), as millisecond times and temperatures are. */
    public static boolean isNum(String str) {
        return str != null && NUM.matcher(str.trim()).matches();
    }

    /** A mobile phone number of 11 digits. */
    public static boolean isPhoneNum(String str) {
        return str != null && PHONE.matcher(str.trim()).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }
}
