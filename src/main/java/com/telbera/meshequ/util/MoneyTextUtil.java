/*
 * Formats a typed amount in four steps: it splits the text at the first dot, sets aside a leading
 * minus, groups the whole digits in threes, and then rejoins the sign, the grouped digits and the
 * untouched rest.
 */
package com.telbera.meshequ.util;

/**
 * Money amounts as typed: thousands separators in the whole part.
 */
public class MoneyTextUtil {

    /**
     * Puts a comma between each group of three digits of the whole part, keeping the decimal
     * part as typed: "1234567.5" gives "1,234,567.5", "1234." gives "1,234.". The text must come
     * without commas; null gives "".
     */
    public static String ConversionThousandUnit(String amount) {
        if (amount == null) {
            return "";
        }
        String whole = amount;
        String rest = "";
        int dot = amount.indexOf('.');
        if (dot >= 0) {
            whole = amount.substring(0, dot);
            rest = amount.substring(dot);
        }
        String sign = "";
        if (whole.startsWith("-")) {
            sign = "-";
            whole = whole.substring(1);
        }
        StringBuilder sb = new StringBuilder();
        int len = whole.length();
        for (int i = 0; i < len; i++) {
            sb.append(whole.charAt(i));
            // left counts the digits still to come, and a comma follows when that count is a
            // positive multiple of three. In 1234567, commas follow 1 (six left) and 4 (three
            // left).
            int left = len - 1 - i;
            if (left > 0 && left % 3 == 0) {
                sb.append(',');
            }
        }
        return sign + sb + rest;
    }
}
