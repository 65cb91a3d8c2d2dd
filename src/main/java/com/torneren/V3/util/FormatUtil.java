/*
 * Builds file paths and thumbnail locations, and turns byte counts and durations into short
 * display strings. Thumbnail lookup first checks for a local thumbnail file, and only when none
 * exists does it derive a network thumbnail path. The size formatters differ in units and
 * rounding: formatSize uses DecimalFormat with up to two decimals, while the others round to
 * hundredths with Math.round and print the float, so whole values end in ".0".
 */
package com.torneren.V3.util;

import com.torneren.V3.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 字符串拼接工具
 */
public class FormatUtil {
    public static String joinPath(String path1, String path2) {
        return new StringBuilder(path1).append(File.separator).append(path2).toString();
    }

    public static String getThumbUrl(X1File file) {
        // A null file gives an empty string rather than a path.
        return file == null ? "" : getNetThumbPath(file.getUrl());
    }

    public static String getNetThumbPath(String path) {
        String localPath = getLocalThumbPath(path);
        File file = new File(localPath);
        if (file.exists()) {
            return "file:///" + localPath;
        }

        // The extension is deleted before the insert so that extIndex, measured on the original
        // path, is still valid; "a/b/c.mp4" becomes "a/b/.thumb/c_net.jpg".
        int displayIndex = path.lastIndexOf("/") + 1;
        int extIndex = path.lastIndexOf(".");
        StringBuilder sb = new StringBuilder(path);
        return sb.delete(extIndex, path.length())
                 .insert(displayIndex, ".thumb/")
                 .append("_net.jpg")
                 .toString();
    }

    public static String getLocalThumbPath(String path) {
        // The whole given path, separators included, is appended under LOCAL_THUMB_DIR, after
        // checkDir is called on that directory.
        CCGlobal.checkDir(CCGlobal.LOCAL_THUMB_DIR);
        return CCGlobal.LOCAL_THUMB_DIR + File.separator + path + "_thumb.jpg";
    }

    public static String formatSize(long size) {
        DecimalFormat df;
        String fileSizeString = "";
        // Thresholds are 1024, 1024² and 1024³: 1536 gives "1.5KB" and 1,048,576 gives "1MB".
        if (size < 1024) {
            fileSizeString = String.valueOf(size) + "B";
        }
        else if (size < 1048576) {
            df = new DecimalFormat("###0.##");
            fileSizeString = df.format((float) size / 1024) + "KB";
        }
        else if (size < 1073741824) {
            df = new DecimalFormat("###0.##");
            fileSizeString = df.format((float) size / 1048576) + "MB";
        }
        else {
            df = new DecimalFormat("#######0.##");
            fileSizeString = df.format((float) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public static String formatSizeGbOrMb(long size) {
        float fSize = (float) size / 1024 / 1024;
        // 1,610,612,736 bytes is 1536 MB, which is above 1024, so it becomes "1.5G"; exactly 1024
        // MB stays "1024.0M".
        if (fSize > 1024) {
            fSize /= 1024;
            fSize = (float) Math.round(fSize * 100) / 100;
            return fSize + "G";
        } else {
            fSize = (float) Math.round(fSize * 100) / 100;
            return fSize + "M";
        }
    }

    public static String formatSizeMb(long size) {
        float fSize = (float) size / 1024 / 1024;
        fSize = (float) Math.round(fSize * 100) / 100;
        return fSize + "M";
    }

    public static String formatSizeGb(long sizeMb) {
        // Takes megabytes, not bytes: 512 gives "512MB" and 1536 gives "1.5GB".
        if (sizeMb < 1024) {
            return sizeMb + "MB";
        } else {
            float fSize = (float) sizeMb / 1024;
            fSize = (float) Math.round(fSize * 100) / 100;
            return fSize + "GB";
        }
    }

    /**
     * 格式化秒
     *
     * @param msecond    millisecond
     * @param digitCount 保留小数位数，可为0, 1, 2, 3
     */
    public static String formatSeconds(long msecond, int digitCount) {
        DecimalFormat df;

        // A digitCount of 0 or 1 both give one decimal place; 1234 ms with 2 gives "1.23".
        if (digitCount >= 3) {
            df = new DecimalFormat("0.000");
        } else if (digitCount == 2) {
            df = new DecimalFormat("0.00");
        } else {
            df = new DecimalFormat("0.0");
        }
        return df.format((float) msecond / 1000);
    }

    public static String formatMinSecTenths(float time) {
        // time is in seconds: 3725.5 gives min 62, hour 1 and sec 5.5, so the result is
        // "01:02:05.5".
        long min = (long) (time / 60);
        long hour = min / 60;
        float sec = time - 60 * min;

        DecimalFormat df = new DecimalFormat("00.0");
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%s", hour, min % 60, df.format(sec));
        } else {
            return String.format(Locale.getDefault(), "%02d:%s", min, df.format(sec));
        }
    }

    public static String formatHms(long seconds) {
        long totalSecond = seconds;
        long totalMinute = totalSecond / 60;
        long hour = totalMinute / 60;
        long second = totalSecond % 60;
        long min = totalMinute % 60;
        // The hour field appears only when it is non-zero, so 125 gives "02:05".
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, second);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", min, second);
        }
    }
}
