package com.torneren.V3.widget.calendar;

/**
 * Changes the look of the days it chooses; applied each time the month is shown or the
 * decorators are invalidated.
 */
public interface DayDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayDecoratorView view);
}
