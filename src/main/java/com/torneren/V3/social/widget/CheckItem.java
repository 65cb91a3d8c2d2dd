/*
 * A report row whose check mark is the platform checkbox drawable. It starts unchecked, and
 * setCheck changes the checked state and the drawn mark together.
 */
package com.torneren.V3.social.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * A reason row of the report screen with a check mark.
 */
public class CheckItem extends CheckedTextView {

    public CheckItem(Context context) {
        this(context, null);
    }

    public CheckItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
    }

    public void setCheck(boolean checked) {
        setChecked(checked);
        // The mark drawable is swapped along with the state, so setCheck, not setChecked alone, is
        // the call that changes both.
        setCheckMarkDrawable(checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
    }
}
