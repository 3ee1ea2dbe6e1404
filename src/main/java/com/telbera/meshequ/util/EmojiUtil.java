/*
 * str2Unicode and unicode2Str work as a pair. The first escapes only surrogate chars before text
 * goes to the server, and the second turns every four-digit escape back into a char, which rejoins
 * the two halves of each emoji.
 */
package com.telbera.meshequ.util;

import android.text.TextUtils;

/**
 * Emoji in texts sent to the server: characters outside the basic plane (emoji) are written as
 * backslash-u escapes (four hex digits) of their two UTF-16 halves, and read back from those escapes.
 */
public class EmojiUtil {

    /** Writes every surrogate char (the halves of an emoji) as a backslash-u escape; other text is kept. */
    public static String str2Unicode(String str) {
        if (TextUtils.isEmpty(str)) {
            return str == null ? "" : str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isSurrogate(c)) {
                // Each half is escaped on its own in lower-case hex, so U+1F600 becomes the two
                // escapes for d83d and de00.
                sb.append("\\u").append(String.format("%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Turns every backslash-u escape back into its char; other text is kept. null gives "". */
    public static String unicode2Str(String str) {
        if (TextUtils.isEmpty(str)) {
            return str == null ? "" : str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            // Decodes only when a backslash, a u or U and four hex digits are all present. A
            // shorter or broken escape is copied as it stands.
            if (c == '\\' && i + 6 <= str.length()
                    && (str.charAt(i + 1) == 'u' || str.charAt(i + 1) == 'U') && isHex(str, i + 2, i + 6)) {
                sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from, int to) {
        for (int i = from; i < to; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
