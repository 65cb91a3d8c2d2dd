/*
 * Reads the year, the 0-based month and the day of month from a Calendar; CalendarDay.from builds
 * its days from these three values.
 */
package com.torneren.V3.widget.calendar;

import java.util.Calendar;

public class CalendarUtils {

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    public static int getDay(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
