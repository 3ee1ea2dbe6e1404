/*
 * Converts between dates and the texts shown on the robot and event screens, always with
 * Locale.CHINA patterns. Each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads. convertString02 tries a list of day patterns in turn, and the other methods
 * format a Date or the current time.
 */
package com.telbera.meshequ.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for the robot and event screens.
 */
public class DateUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar numbers Sunday 1 through Saturday
     * 7.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * Tried in this order and the first that parses wins, so the patterns with a year come before
     * those without.
     */
    private static final String[] DAY_PATTERNS = {"yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd", "yyyy年MM月dd日", "MM-dd", "MM月dd日"};

    /** 星期日 ... 星期六 for the date; null gives "". */
    public static String getWeekOfDate(Date date) {
        if (date == null) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Reads a day written as yyyy-MM-dd (or yyyy/MM/dd, yyyyMMdd, yyyy年MM月dd日; a day without a
     * year is taken in the current year). Text that is no day gives null.
     */
    public static Date convertString02(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String s = str.trim();
        for (String p : DAY_PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
            // Strict parsing rejects impossible fields such as month 13 instead of rolling them
            // into the next year.
            f.setLenient(false);
            try {
                Date d = f.parse(s);
                // A pattern without a year parses into 1970, so the year is replaced by the
                // current one while the month and day stay.
                if (!p.contains("yyyy")) {
                    Calendar now = Calendar.getInstance();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(d);
                    cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
                    d = cal.getTime();
                }
                return d;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** yyyy年MM月dd日. */
    public static String formatDate4(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date);
    }

    /** The birthday (yyyy-MM-dd) of someone who is age years old today. */
    public static String getBirthDay(int age) {
        Calendar cal = Calendar.getInstance();
        // Subtracts whole years from now: age 30 gives today's month and day thirty years back.
        cal.add(Calendar.YEAR, -age);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(cal.getTime());
    }

    /** The current time as yyyy-MM-dd HH:mm:ss. */
    public static String getDatetime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
