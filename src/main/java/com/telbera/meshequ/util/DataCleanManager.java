/*
 * Measures the app's cache folders for the clear-cache screen. Each getter passes one folder path
 * from MyConstant to FileSizeUtil.sizeOf, which adds up every file below it. getTotalCacheSize
 * sums the five folders and formats the result with getFormatSize.
 */
package com.telbera.meshequ.util;

import android.content.Context;

import java.math.BigDecimal;

/**
 * Sizes of the app's own folders on storage, for the clear-cache screen: temp, image, apk,
 * download and error-log folders (the ones that screen can empty).
 */
public class DataCleanManager {

    /** The five folders together, formatted. */
    public static String getTotalCacheSize(Context context) {
        // A missing folder counts as 0, so the total shows 0K when none of the folders exist.
        long total = getTempCacheSize() + getImageSize() + getaApkSize() + getDownloadSize() + getErrorSize();
        return getFormatSize(total);
    }

    /** Bytes in MyConstant.TEMP_DIR. */
    public static long getTempCacheSize() {
        return FileSizeUtil.sizeOf(new java.io.File(MyConstant.TEMP_DIR));
    }

    /** Bytes in MyConstant.IMAGE_DIR. */
    public static long getImageSize() {
        return FileSizeUtil.sizeOf(new java.io.File(MyConstant.IMAGE_DIR));
    }

    /** Bytes in MyConstant.APK_DIR. */
    public static long getaApkSize() {
        return FileSizeUtil.sizeOf(new java.io.File(MyConstant.APK_DIR));
    }

    /** Bytes in MyConstant.DOWNLOAD_DIR. */
    public static long getDownloadSize() {
        return FileSizeUtil.sizeOf(new java.io.File(MyConstant.DOWNLOAD_DIR));
    }

    /** Bytes in MyConstant.ErrorLog_DIR. */
    public static long getErrorSize() {
        return FileSizeUtil.sizeOf(new java.io.File(MyConstant.ErrorLog_DIR));
    }

    /** A byte count as 0K, 12.34KB, 1.5MB, 2.01GB or TB, two decimals at most. */
    public static String getFormatSize(double size) {
        // Each step divides by 1024 and stops at the first unit whose value reaches 1. For
        // example, 1536 bytes gives 1.5KB, while anything under 1024 bytes gives 0K.
        double kb = size / 1024;
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return plain(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return plain(mb) + "MB";
        }
        double tb = gb / 1024;
        if (tb < 1) {
            return plain(gb) + "GB";
        }
        return plain(tb) + "TB";
    }

    private static String plain(double value) {
        // Rounds half up to two places, then strips trailing zeros so that 1.50 shows as 1.5.
        // Stripping would turn a value such as 100 into 1E+2, and toPlainString writes it back as
        // 100.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}
