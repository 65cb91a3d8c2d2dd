/*
 * Formats and parses times for display, mostly in the default locale and time zone. Many methods
 * accept either seconds or milliseconds: a value below MILLIS_THRESHOLD is taken as seconds and
 * multiplied by 1000 before use. String inputs go through CommonUtil.parseLong, so unparsable text
 * becomes 0. formatRelativeTime picks a string resource according to how old the time is, and
 * falls back to a plain date once the time is more than 30 days old.
 */
package com.torneren.V3.util;

import android.content.Context;

import com.torneren.V3.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化帮助类
 */
public class DateUtil {

    /**
     * Fixed spans in milliseconds; a month is counted as exactly 30 days.
     */
    private static final long MINUTE_MILLIS = 60 * 1000;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    private static final long MONTH_MILLIS = 30 * DAY_MILLIS;

    /**
     * Cutoff between seconds and milliseconds: 1,500,000,000 is below it and becomes
     * 1,500,000,000,000 ms, while 1,500,000,000,000 is left as is.
     */
    private static final long MILLIS_THRESHOLD = 1000000000000L;

    /**
     * Reads the start of the name as yyyyMMdd_HHmmss in local time, and trailing text such as an
     * extension is ignored. If parsing fails, the calendar still holds the current time, so the
     * method returns now.
     */
    public static long parseFileTime(String fileName) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).parse(fileName));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();
    }

    public static String formatTimestamp(String timeString, boolean isPhoto) {
        long time = CommonUtil.parseLong(timeString);
        // Unparsable text has become 0 by this point; 0 stays 0 here, so it formats as the epoch.
        if (time < MILLIS_THRESHOLD) {
            time *= 1000;
        }
        return formatDate(time, isPhoto);
    }

    public static String formatDate(long time, boolean isPhoto) {
        // Photo dates use the compact yyyyMMdd form, and other dates use the locale's default date
        // style.
        if (isPhoto) {
            return formatWithPattern(time, "yyyyMMdd");
        } else {
            return DateFormat.getDateInstance().format(new Date(time));
        }
    }

    public static String formatTime(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
    }

    public static String formatWithPattern(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatRelativeTime(Context context, long time) {
        if (time < MILLIS_THRESHOLD) {
            time *= 1000;
        }
        long delta = System.currentTimeMillis() - time;

        String relativeTime;

        // A time in the future still reads as one day ago.
        if (delta < 0) {
            relativeTime = context.getString(R.string.days_ago, 1);
        } else if (delta >= 0 && delta <= HOUR_MILLIS) {
            int mins = (int) (delta / MINUTE_MILLIS);
            if (mins == 0) {
                mins = 1;
            }
            relativeTime = context.getString(R.string.minutes_ago, mins);
        } else if (delta > HOUR_MILLIS && delta < DAY_MILLIS) {
            // Whole hours, truncated: a delta of 90 minutes gives 1.
            int hours = (int) (delta / HOUR_MILLIS);
            relativeTime = context.getString(R.string.hours_ago, hours);
        } else if (delta >= DAY_MILLIS && delta <= MONTH_MILLIS) {
            int days = (int) (delta / DAY_MILLIS);
            relativeTime = context.getString(R.string.days_ago, days);
        } else {
            relativeTime = formatDateOnly(time);
        }

        return relativeTime;
    }

    public static String formatDateString(String time) {
        long longTime = CommonUtil.parseLong(time);
        return formatDateOnly(longTime);
    }

    public static String formatDateOnly(long time) {
        if (time < MILLIS_THRESHOLD) {
            time *= 1000;
        }
        return DateFormat.getDateInstance().format(new Date(time));
    }

    public static String formatDateTimeString(String time) {
        long longTime = CommonUtil.parseLong(time);
        return formatDateTime(longTime);
    }

    public static String formatDateTime(long time) {
        if (time < MILLIS_THRESHOLD) {
            time *= 1000;
        }
        return DateFormat.getDateTimeInstance().format(new Date(time));
    }

    public static String formatDateTimeShort(long time) {
        if (time < MILLIS_THRESHOLD) {
            time *= 1000;
        }
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time));
    }

    public static String formatDateTimeMedium(long time) {
        if (time < MILLIS_THRESHOLD) {
            time *= 1000;
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    public static String formatMillisAsHourMin(long time) {
        // Any positive time whose minute field is 0 is shown with minute 1: 30,000 ms gives
        // "00:01".
        long totalMin = time / MINUTE_MILLIS;
        long min = totalMin % 60;
        if (min <= 0 && time > 0) {
            min = 1;
        }
        long hour = totalMin / 60;
        return String.format(Locale.getDefault(), "%02d:%02d", hour, min);
    }

    public static String formatSecondsStringAsHourMin(String sSec) {
        // Unparsable text counts as 0 seconds and gives "00:00"; 3,725 seconds gives "01:02", and
        // the leftover seconds are dropped.
        long second = CommonUtil.parseLongOr(sSec, 0);
        long min = second / 60L;
        long hour = min / 60L;
        min = min % 60L;
        return String.format(Locale.getDefault(), "%02d:%02d", hour, min);
    }

    public static String formatSecondsAsMinSec(long totalSecond) {
        // Minutes are not wrapped into hours, so 3,725 seconds gives "62:05".
        long min = totalSecond / 60L;
        long second = totalSecond % 60L;
        return String.format(Locale.getDefault(), "%02d:%02d", min, second);
    }

    public static String formatSecondsAsHms(long totalSecond) {
        // 3,725 seconds gives "01:02:05"; hours are not wrapped into days.
        long totalMin = totalSecond / 60L;
        long hour = totalMin / 60L;
        long min = totalMin % 60L;
        long second = totalSecond % 60L;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, second);
    }

    /**
     * 格式化GMT信息
     */
    public static String formatGmtOffset(int offset) {
        // offset is in seconds, and the capacity of 9 fits "GMT+hh:mm".
        final StringBuilder sb = new StringBuilder(9);
        sb.append("GMT");

        // After this division the variable named seconds holds whole minutes, which are split into
        // hours and minutes: 19,800 gives "GMT+05:30", -18,000 gives "GMT-05:00", and 0 gets a
        // plus sign.
        int seconds = offset / 60;
        if (seconds < 0) {
            sb.append('-');
            seconds = -seconds;
        } else {
            sb.append('+');
        }

        appendPadded(sb, 2, seconds / 60);
        sb.append(':');
        appendPadded(sb, 2, (seconds % 60));

        return sb.toString();
    }

    private static void appendPadded(StringBuilder sb, int precision, int value) {
        String s = Integer.toString(value);

        // Adds zeros up to precision digits, so 7 becomes "07"; longer values are appended whole,
        // so 123 stays "123".
        for (int i = 0; i < precision - s.length(); i++) {
            sb.append('0');
        }
        sb.append(s);
    }
}
