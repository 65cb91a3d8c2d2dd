package com.torneren.V3.widget.calendar;

public interface OnMonthChangedListener {

    /**
     * date is the first day of the month now shown.
     */
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
