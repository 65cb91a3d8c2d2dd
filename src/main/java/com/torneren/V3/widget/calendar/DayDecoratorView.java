/*
 * Keeps the decorator background and the selection drawable apart and chooses which one to show
 * whenever either of them changes or the checked state flips. Spans added by decorators wait in a
 * list until apply writes them onto the day number. MaterialCalendarView calls reset, then the
 * decorators, then apply for each cell.
 */
package com.torneren.V3.widget.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One day cell of MaterialCalendarView. Decorators add spans to its number and set its
 * backgrounds; the selection drawable shows while the day is checked.
 */
public class DayDecoratorView extends CheckedTextView {

    private final CalendarDay day;
    /**
     * Each span is set over the whole day number when apply runs.
     */
    private final List<Object> spans = new ArrayList<>();
    private Drawable background;
    private Drawable selectionDrawable;

    public DayDecoratorView(Context context, CalendarDay day) {
        super(context);
        this.day = day;
        setGravity(Gravity.CENTER);
    }

    public CalendarDay getDay() {
        return day;
    }

    public void addSpan(Object span) {
        spans.add(span);
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // Stored rather than shown at once, so a checked day keeps showing its selection drawable.
        background = drawable;
        updateBackground();
    }

    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
        updateBackground();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateBackground();
    }

    /**
     * Clears what decorators added and takes the calendar's selection drawable; the shown text and
     * background change only when apply runs.
     */
    void reset(Drawable selection) {
        spans.clear();
        background = null;
        selectionDrawable = selection;
    }

    void apply(boolean inMonth) {
        SpannableString text = new SpannableString(String.valueOf(day.getDay()));
        for (Object span : spans) {
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        // Days of other months and disabled days are drawn at 40% opacity.
        setAlpha(inMonth && isEnabled() ? 1f : 0.4f);
        updateBackground();
    }

    /**
     * The selection drawable is shown only while the day is checked and a selection drawable
     * exists; otherwise the decorator background, which may be null.
     */
    private void updateBackground() {
        super.setBackgroundDrawable(isChecked() && selectionDrawable != null ? selectionDrawable : background);
    }
}
