/*
 * Computes sizes on storage. sizeOf walks a file or folder tree and adds up file lengths, and
 * getFileOrFilesSize converts that byte count into a unit chosen by a type code.
 */
package com.telbera.meshequ.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * Sizes of files and folders.
 */
public class FileSizeUtil {

    /**
     * Unit codes for getFileOrFilesSize. Any other code falls to the default branch and gives
     * bytes.
     */
    private static final int SIZETYPE_B = 1;
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    /**
     * Size of the file, or of everything in the folder, at path, in bytes (1), KB (2), MB (3) or
     * GB (4), rounded to two decimals. A missing path gives 0.
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        if (path == null) {
            return 0;
        }
        long size = sizeOf(new File(path));
        double value;
        switch (sizeType) {
            case SIZETYPE_KB:
                value = size / 1024d;
                break;
            case SIZETYPE_MB:
                value = size / (1024d * 1024d);
                break;
            case SIZETYPE_GB:
                value = size / (1024d * 1024d * 1024d);
                break;
            default:
                value = size;
                break;
        }
        // For example, 1,572,864 bytes with code 3 is 1.5 before rounding.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for a folder that cannot be read, and such a folder then counts as
        // 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
