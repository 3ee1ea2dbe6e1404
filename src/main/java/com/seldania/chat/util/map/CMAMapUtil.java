/*
 * Formats whole meters and seconds as short Chinese text for route lengths and travel times.
 */
package com.seldania.chat.util.map;

/**
 * Readable route lengths and durations.
 */
public class CMAMapUtil {

    /** 850 gives "850米", 1530 gives "1.5公里". */
    public static String getFriendlyLength(int meters) {
        if (meters < 1000) {
            return meters + "米";
        }
        // The format prints one decimal place, so 12345 meters gives 12.345 and prints "12.3公里".
        return String.format(java.util.Locale.CHINA, "%.1f公里", meters / 1000f);
    }

    /** 45 gives "1分钟", 1500 gives "25分钟", 5400 gives "1小时30分钟". */
    public static String getFriendlyTime(int seconds) {
        // Adding 59 rounds up to whole minutes, so 61 seconds gives 2 minutes, 60 gives 1, and 0
        // gives "0分钟".
        int minutes = (seconds + 59) / 60;
        if (minutes < 60) {
            return minutes + "分钟";
        }
        int hours = minutes / 60;
        int rest = minutes % 60;
        // A whole number of hours drops the minutes, so 3600 gives "1小时" and not "1小时0分钟".
        return rest == 0 ? hours + "小时" : hours + "小时" + rest + "分钟";
    }
}
