/*
 * Turns server dates into display text. StringToDate reads millisecond text directly, or tries
 * SERVER_PATTERNS through parse, then writes the date in the caller's pattern. formatDate and
 * dateDiff both pass a pair of instants to describeDiff, which picks a relative phrase or falls
 * back to a plain day.
 */
package com.telbera.meshequ.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats server dates and texts for display.
 */
public class FormatUtil {

    /**
     * Millisecond units used by describeDiff. The L keeps the products in long arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** Date patterns the server may send a date in, longest first. */
    private static final String[] SERVER_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"};

    /**
     * Shows a server date in the given pattern. The server sends dates as millisecond text
     * ("1514736000000"); a date already written as text is re-written in the pattern. Empty text
     * or "null" gives "", and text that is no date is returned as it came.
     */
    public static String StringToDate(String dateStr, String pattern) {
        if (TextUtils.isEmpty(dateStr) || "null".equals(dateStr.trim())) {
            return "";
        }
        String s = dateStr.trim();
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.CHINA);
        // Digits only, with an optional minus, are taken as epoch milliseconds. A number too long
        // for a long throws and is returned unchanged.
        if (s.matches("-?\\d+")) {
            try {
                return out.format(new Date(Long.parseLong(s)));
            } catch (NumberFormatException e) {
                return s;
            }
        }
        Date date = parse(s);
        return date == null ? s : out.format(date);
    }

    /**
     * How long ago a date was, as shown beside comments and lives: 刚刚, N分钟前, N小时前, N天前;
     * dates a month or more ago (or in the future) are shown as yyyy-MM-dd.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        return describeDiff(date.getTime(), System.currentTimeMillis());
    }

    /** The date part only, yyyy-MM-dd; null gives "". */
    public static String formatDateWithoutTime(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * How long before endMillis the time startMillis was (both millisecond text), in the words of
     * formatDate. Text that is no number gives "".
     */
    public static String dateDiff(String startMillis, String endMillis) {
        try {
            // A null argument throws NullPointerException here, and the RuntimeException catch
            // turns that into "" as well.
            long start = Long.parseLong(startMillis.trim());
            long end = Long.parseLong(endMillis.trim());
            return describeDiff(start, end);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** null or the text "null" gives "", anything else comes back as it is. */
    public static String nullFormat(String str) {
        if (str == null || "null".equals(str.trim())) {
            return "";
        }
        return str;
    }

    private static String describeDiff(long time, long now) {
        long diff = now - time;
        // The 30-day limit is counted in exact milliseconds, not calendar months.
        if (diff < 0 || diff >= 30 * DAY) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
        }
        if (diff < MINUTE) {
            return "刚刚";
        }
        // Counts are whole units by integer division: 90 minutes is 5,400,000 ms, under DAY, so it
        // shows 1小时前, and 29.9 days shows 29天前.
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        return diff / DAY + "天前";
    }

    private static Date parse(String s) {
        for (String p : SERVER_PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
            f.setLenient(false);
            try {
                // parse(String) needs only a leading part of the text to match, so a shorter
                // pattern tried first would accept a full date-time and drop its time. That is why
                // the patterns are tried longest first.
                return f.parse(s);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
