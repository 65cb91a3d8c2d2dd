/*
 * Immutable day value whose order, equality and hash all come from one packed integer key, so days
 * with the same year, month and day are equal. Days are made by the constructor or from a Calendar
 * through CalendarUtils.
 */
package com.torneren.V3.widget.calendar;

import java.util.Calendar;

/**
 * One day of the calendar; month is 0-based as in java.util.Calendar.
 */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay today() {
        return from(Calendar.getInstance());
    }

    public static CalendarDay from(Calendar calendar) {
        return new CalendarDay(CalendarUtils.getYear(calendar), CalendarUtils.getMonth(calendar),
                CalendarUtils.getDay(calendar));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * clear() drops the current time, so the returned Calendar holds the start of this day.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    /**
     * A null other gives false.
     */
    boolean isBefore(CalendarDay other) {
        return other != null && toKey() < other.toKey();
    }

    /**
     * Packs the fields as decimal digits: year 12, month 3, day 9 gives (1200 + 3) * 100 + 9 =
     * 120309, so comparing keys compares days in date order.
     */
    private int toKey() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && ((CalendarDay) o).toKey() == toKey();
    }

    @Override
    public int hashCode() {
        return toKey();
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
    }
}
