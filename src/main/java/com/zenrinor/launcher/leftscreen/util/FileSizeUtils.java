/*
 * Reports the total and free bytes of the data partition through StatFs, and turns byte counts
 * into short strings with B, K, M or G suffixes. formatFileSize picks the unit from the thresholds
 * 1024, 1048576 and 1073741824. It formats bytes and K values, and whole M values, with the two
 * shared static DecimalFormat patterns. It sends fractional M values and all G values through
 * formatTwoDecimals.
 */
package com.zenrinor.launcher.leftscreen.util;

import android.os.Environment;
import android.os.StatFs;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Use to format long to string with specified directions
 */
public class FileSizeUtils {
    /**
     * "#0" prints at least one integer digit and no fraction, and "#0.#" allows at most one
     * fraction digit.
     */
    private static DecimalFormat integerFormat = new DecimalFormat("#0");
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");

    /**
     * 获取data路径的可用空间
     */
    public static long getAvailableSpace() {
        StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        // Free bytes are the count of available blocks times the block size.
        return availCount * blockSize;
    }

    /**
     * Fix double number to two decimal places
     */
    public static String formatTwoDecimals(double value) {
        // A fresh instance uses the default locale's decimal separator, and turning grouping off
        // keeps large values free of thousands separators.
        NumberFormat tempFormat = NumberFormat.getNumberInstance();
        tempFormat.setMaximumFractionDigits(2);
        tempFormat.setRoundingMode(RoundingMode.HALF_UP);
        tempFormat.setGroupingUsed(false);

        return tempFormat.format(value);
    }

    public static String formatFileSize(long size, boolean isInteger) {
        DecimalFormat df = isInteger ? integerFormat : decimalFormat;
        String fileSizeString;
        // Zero and negative sizes skip this branch and fall into the K branch, so 0 becomes "0K".
        if (size < 1024 && size > 0) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            if (isInteger) {
                fileSizeString = df.format((double) size * 1.0 / 1048576) + "M";
            } else {
                fileSizeString = formatTwoDecimals((double) size * 1.0 / 1048576) + "M";
            }
        } else {
            // For example, 1610612736 / 1073741824 = 1.5, which gives "1.5G".
            fileSizeString = formatTwoDecimals((double) size * 1.0 / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 得到data路径总空间
     */
    public static long getTotalSpace() {
        StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = sf.getBlockSize();
        long countSize = sf.getBlockCount();
        return countSize * blockSize;
    }
}
