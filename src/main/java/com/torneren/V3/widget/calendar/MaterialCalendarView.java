/*
 * Keeps a current month, always stored as its first day, an optional selected day and optional
 * minimum and maximum days. It rebuilds every cell through showMonth whenever any of these, the
 * selection colour, the other-dates flag or the decorators change. Paging and setSelectedDate go
 * through setCurrentMonth, which tells the month listener only when the month really moves. A tap
 * selects a cell, switches the month if the day lies outside the shown one, and then tells the
 * date listener. Cells are created anew on each rebuild, so the views handed to decorators do not
 * survive a month change.
 */
package com.torneren.V3.widget.calendar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A month calendar: a top bar (previous, title, next) and six weeks of day cells from Sunday.
 * Days outside the minimum and maximum dates can't be picked. Decorators style the cells.
 */
public class MaterialCalendarView extends LinearLayout implements View.OnClickListener {

    /**
     * Six weeks of seven days cover any month: a 31-day month starting on a Saturday needs 6 + 31
     * = 37 cells.
     */
    private static final int CELLS = 42;

    private final LinearLayout topbar;
    private final TextView titleView;
    private final GridLayout grid;
    private final List<DayDecorator> decorators = new ArrayList<>();
    private final List<DayDecoratorView> cells = new ArrayList<>();
    /**
     * Set before the constructor body runs, so the first showMonth shows the current month.
     */
    private CalendarDay currentMonth = firstOfMonth(CalendarDay.today());
    private CalendarDay selectedDate;
    private CalendarDay minimumDate;
    private CalendarDay maximumDate;
    private Drawable selectionDrawable = new ColorDrawable(0xff333333);
    private boolean showOtherDates;
    private OnDateChangedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topbar = new LinearLayout(context);
        topbar.setGravity(Gravity.CENTER_VERTICAL);
        ImageButton previous = new ImageButton(context);
        previous.setImageResource(android.R.drawable.ic_media_previous);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrevious();
            }
        });
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        ImageButton next = new ImageButton(context);
        next.setImageResource(android.R.drawable.ic_media_next);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNext();
            }
        });
        topbar.addView(previous);
        topbar.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        topbar.addView(next);
        addView(topbar);
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // grid exists by now, so this call builds the first set of cells.
        showMonth();
    }

    private static CalendarDay firstOfMonth(CalendarDay day) {
        return new CalendarDay(day.getYear(), day.getMonth(), 1);
    }

    public void setTopbarVisible(boolean visible) {
        topbar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShowOtherDates(boolean show) {
        showOtherDates = show;
        showMonth();
    }

    public void setSelectionColor(int color) {
        selectionDrawable = new ColorDrawable(color);
        showMonth();
    }

    /**
     * A bound is a whole day; a later call replaces the earlier bound, and the cells are rebuilt
     * at once.
     */
    public void setMinimumDate(Calendar calendar) {
        minimumDate = CalendarDay.from(calendar);
        showMonth();
    }

    public void setMaximumDate(Calendar calendar) {
        maximumDate = CalendarDay.from(calendar);
        showMonth();
    }

    public void addDecorators(DayDecorator... items) {
        // Decorators accumulate, and adding the same one twice makes it run twice for each day.
        decorators.addAll(Arrays.asList(items));
        invalidateDecorators();
    }

    /**
     * Cells are decorated again only when showMonth runs, so call this after a decorator's own
     * data changes.
     */
    public void invalidateDecorators() {
        showMonth();
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void setSelectedDate(Calendar calendar) {
        setSelectedDate(CalendarDay.from(calendar));
    }

    /**
     * Selects the day and shows its month, without calling the date listener.
     */
    public void setSelectedDate(CalendarDay day) {
        // The minimum and maximum are not checked here, so a day outside them can still be
        // selected this way.
        selectedDate = day;
        // A null day clears the selection and keeps the month shown.
        if (day != null) {
            setCurrentMonth(firstOfMonth(day));
        } else {
            showMonth();
        }
    }

    public void goToPrevious() {
        Calendar calendar = currentMonth.getCalendar();
        calendar.add(Calendar.MONTH, -1);
        CalendarDay month = CalendarDay.from(calendar);
        // Compares with the minimum's month, so that month stays reachable: with a minimum of the
        // 20th of March, March is allowed but February is refused.
        if (minimumDate == null || !month.isBefore(firstOfMonth(minimumDate))) {
            setCurrentMonth(month);
        }
    }

    public void goToNext() {
        Calendar calendar = currentMonth.getCalendar();
        calendar.add(Calendar.MONTH, 1);
        CalendarDay month = CalendarDay.from(calendar);
        // The new month's first day must not lie after the maximum: with a maximum of the 10th of
        // June, June is allowed and July is refused.
        if (maximumDate == null || !maximumDate.isBefore(month)) {
            setCurrentMonth(month);
        }
    }

    private void setCurrentMonth(CalendarDay month) {
        // Compared before the assignment, so the listener hears only real moves; the cells are
        // rebuilt either way.
        boolean changed = !month.equals(currentMonth);
        currentMonth = month;
        showMonth();
        if (changed && monthListener != null) {
            monthListener.onMonthChanged(this, month);
        }
    }

    /**
     * Inclusive at both ends: the minimum and maximum days themselves stay selectable.
     */
    private boolean isInRange(CalendarDay day) {
        return (minimumDate == null || !day.isBefore(minimumDate))
                && (maximumDate == null || !maximumDate.isBefore(day));
    }

    /**
     * Rebuilds the six weeks around the current month and applies the decorators to each day.
     */
    private void showMonth() {
        // grid is null until the constructor creates it, so any earlier call does nothing.
        if (grid == null) {
            return;
        }
        titleView.setText(new SimpleDateFormat("yyyy.MM", Locale.getDefault())
                .format(currentMonth.getCalendar().getTime()));
        grid.removeAllViews();
        cells.clear();
        Calendar calendar = currentMonth.getCalendar();
        // Steps back to the Sunday on or before the 1st: if the 1st is a Wednesday (4), it moves 1
        // - 4 = -3 days.
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        // Each cell is a seventh of the screen width and three quarters of that high: on a
        // 1080-pixel-wide screen, 154 by 115 pixels.
        int cellWidth = getResources().getDisplayMetrics().widthPixels / 7;
        for (int i = 0; i < CELLS; i++) {
            CalendarDay day = CalendarDay.from(calendar);
            // Advanced after the day is read, so the loop walks 42 consecutive days.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            // Comparing the month alone is enough, because 42 days never reach the same month of
            // another year.
            boolean inMonth = day.getMonth() == currentMonth.getMonth();
            DayDecoratorView cell = new DayDecoratorView(getContext(), day);
            cell.reset(selectionDrawable);
            // Disabled cells get no clicks, so days outside the bounds, and other-month days while
            // they are hidden, can't be tapped.
            cell.setEnabled(isInRange(day) && (inMonth || showOtherDates));
            // A null selection equals no day, so no cell is checked when nothing is selected.
            cell.setChecked(day.equals(selectedDate));
            cell.setOnClickListener(this);
            for (DayDecorator decorator : decorators) {
                // Decorators run in the order they were added, so a later one can replace the
                // background an earlier one set.
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(cell);
                }
            }
            // Runs after the decorators so that their spans reach the text.
            cell.apply(inMonth);
            // INVISIBLE rather than GONE keeps the slot, so each day stays in its weekday column.
            if (!inMonth && !showOtherDates) {
                cell.setVisibility(INVISIBLE);
            }
            grid.addView(cell, new LayoutParams(cellWidth, cellWidth * 3 / 4));
            cells.add(cell);
        }
    }

    @Override
    public void onClick(View v) {
        // Only day cells are registered with this listener, so the cast holds.
        CalendarDay day = ((DayDecoratorView) v).getDay();
        selectedDate = day;
        // A tapped day of the previous or next month pages there; the rebuild checks the new
        // selection.
        if (day.getMonth() != currentMonth.getMonth()) {
            setCurrentMonth(firstOfMonth(day));
        } else {
            // Same month: only the checked states change, with no rebuild and no new run of the
            // decorators.
            for (DayDecoratorView cell : cells) {
                cell.setChecked(cell.getDay().equals(day));
            }
        }
        // Called after the cells are updated, and again when the same day is tapped twice.
        if (dateListener != null) {
            dateListener.onDateChanged(this, day);
        }
    }
}
