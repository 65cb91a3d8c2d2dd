/*
 * Static helpers that turn strings into numbers with a fallback instead of an exception, test
 * collections and arrays for null-or-empty, and read external storage sizes through StatFs. Each
 * parse method without a default hands off to its Or variant with 0. Each storage total is block
 * size times block count, and is 0 when StatFs rejects the path. Used space and the two text forms
 * are built from those totals.
 */
package com.torneren.V3.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 解析字符串，避免 NumberFormatException
 */
public class CommonUtil {
    public static final String TAG = "CommonUtil";


    /**
     * Private and throwing, so the class is used only through its static methods, even by
     * reflection.
     */
    private CommonUtil() {
        throw new IllegalStateException("Should not instanitiate this class");
    }

    /**
     * 转换字符串为整型数，出错时返回def
     */
    public static int parseIntOr(String s, int def) {
        try {
            // Integer.parseInt throws NumberFormatException for null, empty or out-of-range text
            // such as "2147483648", so each of these yields def.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * 转换字符串为整型数，出错时返回0
     */
    public static int parseInt(String s) {
        return parseIntOr(s, 0);
    }

    /**
     * 转换字符串为长整型
     */
    public static long parseLongOr(String s, int def) {
        try {
            // Long.parseLong reports null as NumberFormatException too, so null text also ends in
            // the catch and gives def.
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * 转换字符串为长整型
     */
    public static long parseLong(String s) {
        return parseLongOr(s, 0);
    }

    /**
     * 转换字符串为浮点数
     */
    public static float parseFloatOr(String s, float def) {
        // Float.parseFloat throws NullPointerException on null, which the catch below does not
        // take, hence this check first.
        if (s == null) {
            return def;
        }
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * 转换字符串为浮点数
     */
    public static float parseFloat(String s) {
        return parseFloatOr(s, 0);
    }

    /**
     * 转换字符串为双精度浮点数
     */
    public static double parseDoubleOr(String s, int def) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return def;
        }

    }

    /**
     * 转换字符串为双精度浮点数
     */
    public static double parseDouble(String s) {
        return parseDoubleOr(s, 0);
    }

    /**
     * 判断列表（ArrayList）是否为空
     *
     * @param list ArrayList列表
     */
    public static <T> boolean isListEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 判断映射（Map）是否为空
     *
     * @param map 映射
     */
    public static <T, V> boolean isMapEmpty(Map<T, V> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 判断数组（Array）是否为空
     *
     * @param array 数组
     */
    public static <T> boolean isArrayEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 判断byte数组是否为空
     *
     * @param arr byte数组
     */
    public static boolean isByteArrayEmpty(byte[] arr) {
        return arr == null || arr.length == 0;
    }

    /**
     * 从byte数组中剔除掉控制字符（保留制表符、换行符和回车符）
     */
    private static byte[] stripControlChars(byte[] arr) {
        if (!isByteArrayEmpty(arr)) {
            String s = new String(arr);
            // Removes the characters 0x00–0x08, 0x0B–0x0C and 0x0E–0x1F, which keeps tab (0x09),
            // line feed (0x0A) and carriage return (0x0D); both conversions use the platform
            // default charset.
            s = s.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
            return s.getBytes();
        }
        // Null or empty input gives null, not an empty array.
        return null;
    }

    /**
     * 获取可用磁盘空间
     *
     * @return 可用空间，单位为 byte
     */
    public static long getAvailableStorageBytes() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = null;
        long blockSize = 0;
        long availCount = 0;
        // If StatFs rejects the path, both factors stay 0 and the method returns 0.
        try {
            sf = new StatFs(sdcardDir.getPath());
            blockSize = sf.getBlockSize();
            availCount = sf.getAvailableBlocks();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Both factors are long, so the product is computed in long and large volumes do not
        // overflow int.
        return blockSize * availCount;
    }

    /**
     * 获取外部存储器总空间
     *
     * @return 总空间，单位为 byte
     */
    public static long getTotalStorageBytes() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = null;
        long blockSize = 0;
        long blockCount = 0;
        try {
            sf = new StatFs(sdcardDir.getPath());
            blockSize = sf.getBlockSize();
            blockCount = sf.getBlockCount();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return blockSize * blockCount;
    }

    /**
     * 获取已用空间
     *
     * @return 已用空间，单位为 byte
     */
    public static long getUsedStorageBytes() {
        // Two separate StatFs reads; if either fails, its term counts as 0.
        return getTotalStorageBytes() - getAvailableStorageBytes();
    }

    /**
     * 获取已用空间，格式化为方便阅读的文本
     *
     * @return 已用空间 - 适合阅读的格式, 如 27MB
     */
    public static String getUsedStorageText(Context context) {
        String usedText = Formatter.formatFileSize(context, getUsedStorageBytes());
        // Formatter.formatFileSize gives text such as "27 MB", and removing the spaces turns it
        // into "27MB".
        return usedText.replace(" ", "");
    }

    /**
     * 获取外部存储器空间，格式化成方便阅读的文本
     */
    public static String getTotalStorageText(Context context) {
        String totalText = Formatter.formatFileSize(context, getTotalStorageBytes());
        // Same space removal as getUsedStorageText, applied to the total.
        return totalText.replace(" ", "");
    }
}
