package com.torneren.V3.widget.calendar;

public interface OnDateChangedListener {

    /**
     * A day was tapped; day is null when the selection was cleared.
     */
    void onDateChanged(MaterialCalendarView widget, CalendarDay day);
}
